/*
 * Renders the profile screen's list: a row with id 0 becomes a header showing the logged-in user's
 * details and a socket switch, and every other row becomes an icon, a title and an optional
 * subtitle. The item's id doubles as its view type, which decides both the layout inflated and how
 * the row is bound. Row taps go to the ProfileFragmentCallback given at construction. Switch
 * changes are turned into synthetic items with ids 5 and 6 and sent the same way, after the user's
 * choice is written to shared preferences.
 */
package com.quavodor.chat.modules.dashboard.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.widgets.CircleImageView;
import com.quavodor.chat.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.chat.modules.dashboard.model.data.ProfileItem;
import com.quavodor.chat.utils.SharedPrefUtils;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link  ProfileItem}
 */
public class MyProfileItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This list is shared with the fragment that built it. Adapter positions index straight into
     * it, and its ids set the view types.
     */
    private final List<ProfileItem> mValues;
    /**
     * Every use checks this for null before calling it.
     */
    private final ProfileFragment.ProfileFragmentCallback mListener;
    /**
     * Used to build dialogs and, cast to BaseActivity, to show toasts, so the host must be a
     * BaseActivity.
     */
    private Activity activity;

    public MyProfileItemRecyclerViewAdapter(Activity activity, List<ProfileItem> items, ProfileFragment.ProfileFragmentCallback listener) {
        mValues = items;
        mListener = listener;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Id 0 gets the header layout. Any other id gets the plain row layout, including ids that
        // the bind switch does not handle.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_profile, parent, false);
            return new ProfileViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_profileitem, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, int position) {
        // Holders are cast using the same id-based type, so each cast matches the layout chosen in
        // onCreateViewHolder.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                ProfileViewHolder holder = (ProfileViewHolder) baseHolder;
                holder.mItem = mValues.get(position);
                NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
                // With no profile loaded, nothing in the header is bound, and the views keep their
                // default or recycled content.
                if (data != null) {
                    // A missing field shows as an empty line.
                    holder.tvName.setText(data.getFullName() == null ? "" : data.getFullName());
                    holder.tvMobile.setText(data.getMobileNumber() == null ? "" : data.getMobileNumber());
                    holder.tvEmail.setText(data.getEmail() == null ? "" : data.getEmail());
                    if (!TextUtils.isEmpty(data.getUserImageUrlOriginal())) {
                        String url = data.getUserImageUrlOriginal().replace("http:", "https:");
                        holder.ivProfilePic.setImageUrl(url, QuavodorApplication.getInstance().getImageLoader());
                    }
                    // Availability is read once per bind and captured by both listeners, so a
                    // change made elsewhere shows only after the next bind.
                    final boolean isAvailableForChat = SharedPrefUtils.isAvailableForChat(QuavodorApplication.getInstance().getLoggedInUserId());
                    holder.switchContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isAvailableForChat) {
                                // Clicking the container toggles the switch through performClick,
                                // which fires the checked-change listener below just like a direct
                                // tap.
                                holder.socketSwitch.performClick();
                            } else {
                                if (activity != null) {
                                    ((BaseActivity) activity).showLongToast("Oops! your notification is off from dashboard");
                                }
                            }
                        }
                    });
                    if (isAvailableForChat) {
                        // The opt-in is stored under the user id from the profile data, while
                        // availability above is keyed by the application's logged-in user id.
                        boolean isUserOptedSocketConnection = SharedPrefUtils.isUserOptedSocketConnection(data.getUserId());
                        // The saved choice is applied with no listener attached (an earlier bind's
                        // included), so restoring it does not trigger the dialog.
                        holder.socketSwitch.setEnabled(true);
                        holder.socketSwitch.setOnCheckedChangeListener(null);
                        holder.socketSwitch.setChecked(isUserOptedSocketConnection);
                        holder.socketSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // If the callback or the activity is missing, the switch still
                                // flips on screen, but nothing is saved or sent.
                                if (mListener != null && activity != null) {
                                    if (isChecked) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setIcon(R.drawable.ic_lightning_on_black_24dp);
                                        builder.setTitle("Heads UP");
                                        // The dialog cannot be dismissed without a choice, so a
                                        // switch turned on is either confirmed and saved or turned
                                        // back off.
                                        builder.setCancelable(false);
                                        builder.setMessage("Switching on Lighting Notification may result in faster battery drainage.\nAre you sure you want to continue?");
                                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override public void onClick(DialogInterface dialog, int which) {
                                                // Only the Yes path saves true; id 5 then makes the
                                                // activity start the socket service. The synthetic
                                                // item's title, subtitle and icon are not read
                                                // there.
                                                SharedPrefUtils.updateSocketConnectionPreference(isChecked, data.getUserId());
                                                mListener.onProfileItemClick(new ProfileItem(5,
                                                        "---", "---", R.drawable.ic_sync_black_24dp));
                                            }
                                        });
                                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override public void onClick(DialogInterface dialog, int which) {
                                                // The listener is still attached, so this call
                                                // re-enters onCheckedChanged with false. That saves
                                                // false and sends id 6, which stops the service.
                                                holder.socketSwitch.setChecked(false);
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                    } else {
                                        // Turning the switch off needs no confirmation: the
                                        // preference is saved at once, and id 6 makes the activity
                                        // stop the socket service.
                                        SharedPrefUtils.updateSocketConnectionPreference(isChecked, data.getUserId());
                                        mListener.onProfileItemClick(new ProfileItem(6,
                                                "---", "---", R.drawable.ic_sync_black_24dp));
                                    }
                                }
                            }
                        });
                    } else {
                        // When chat availability is off, the switch keeps whatever checked state
                        // it already had and cannot be toggled; a container click shows the toast
                        // instead.
                        holder.socketSwitch.setEnabled(false);
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // Ids 1 to 4 are the plain rows. Other non-zero ids get a row holder but are left
                // unbound.
                final ViewHolder itemHolder = (ViewHolder) baseHolder;
                itemHolder.mItem = mValues.get(position);
                itemHolder.ivIcon.setImageResource(itemHolder.mItem.iconResId);
                itemHolder.tvTitle.setText(itemHolder.mItem.title);
                // Null or empty details hide the subtitle, as for the Logout row. The subtitle is
                // set visible again explicitly because holders are recycled.
                if (TextUtils.isEmpty(itemHolder.mItem.details)) {
                    itemHolder.tvSubTitle.setVisibility(View.GONE);
                } else {
                    itemHolder.tvSubTitle.setVisibility(View.VISIBLE);
                    itemHolder.tvSubTitle.setText(itemHolder.mItem.details);
                }
                // The item is read from the holder at tap time, so the tap reports whichever item
                // was last bound to this view.
                itemHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onProfileItemClick(itemHolder.mItem);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Because the id doubles as the view type, each distinct id gets its own recycled-view
        // pool.
        return mValues.get(position).id;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holder for a plain row; mItem is set at bind time and read by the click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView ivIcon;
        public final TextView tvTitle, tvSubTitle;
        public ProfileItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            ivIcon = view.findViewById(R.id.ivIcon);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvSubTitle = view.findViewById(R.id.tvSubTitle);
        }
    }

    /**
     * Holder for the header. mItem is set at bind time, but the header's text comes from the
     * application's profile data, not from the item.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final CircleImageView ivProfilePic;

        public final SwitchCompat socketSwitch;
        public final RelativeLayout switchContainer;
        public final TextView tvName, tvMobile, tvEmail;
        public ProfileItem mItem;

        public ProfileViewHolder(View view) {
            super(view);
            mView = view;
            ivProfilePic = view.findViewById(R.id.ivProfilePic);
            tvName = view.findViewById(R.id.tvName);
            tvEmail = view.findViewById(R.id.tvEmail);
            tvMobile = view.findViewById(R.id.tvMobile);
            socketSwitch =  view.findViewById(R.id.socketSwitch);
            switchContainer = view.findViewById(R.id.switchContainer);
        }
    }
}
