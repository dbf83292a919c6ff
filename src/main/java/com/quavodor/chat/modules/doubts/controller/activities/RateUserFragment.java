/*
 * Shows a bottom sheet where the user rates an answer with stars, picks a reason for that star
 * level, optionally writes a comment and submits it. onCreateView reads questionId, userId and
 * imageUrl from the arguments and asks AnAManager for rating options. onAPIResponse stores the
 * options in rateMap, keyed by category name such as "star3"; if the server list is empty it falls
 * back to AnAManager.getRateOptions(). Moving the rating bar shows the reasons for that star
 * level. Tapping a reason sets rateId, which the send button needs before it posts the rating and
 * records tracking events.
 */
package com.quavodor.chat.modules.doubts.controller.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.application.widgets.CircleImageView;
import com.quavodor.chat.modules.dashboard.controller.DashboardActivity;
import com.quavodor.chat.modules.dashboard.model.data.RateData;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.modules.doubts.model.parser.AnAParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The listener interface lets AnAManager call back into onAPIResponse, onInternalServerError or
 * onAPIParsingException with the request tag, which tells the two requests apart.
 */
public class RateUserFragment extends BottomSheetDialogFragment implements OnAPIResponseListener {

    private Context mContext;
    Button btnSend;
    RecyclerView horizontalRV;
    /**
     * Reason lists keyed by category name; stays null until the options response arrives, so
     * choosing stars before then shows no reasons.
     */
    HashMap<String, ArrayList<RateData>> rateMap;
    /**
     * An empty string means no reason has been chosen yet; the send button checks this, and the
     * adapter's click handler sets it.
     */
    String rateId = "";
    /**
     * The star count rounded to a whole number; it goes into the tracking payload as "Rating".
     */
    private int rating;
    private EditText etComment;
    private CardView cv_send;
    private TextView tv_oops, tv_wrongmsg;

    private CircleImageView ivUserProfileImage;
    private String userId;
    private String answerId;
    private String questionId;
    private TextView tv_tittle;
    private String displayName;
    private String imageUrl;
    /**
     * The "star" + rating key for the current star level. It is set before any reason list
     * appears, so it is non-null whenever rateId is non-empty.
     */
    private String choosenRate;


    /**
     * The bundle should carry "questionId", "userId" and "imageUrl", which onCreateView reads
     * through getArguments().
     */
    public static RateUserFragment create(Bundle bundle) {
        RateUserFragment fragment = new RateUserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is later cast to BaseActivity for toasts, progress dialogs and navigation,
        // so the host must be a BaseActivity or those casts throw ClassCastException.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rateFragmentView = inflater.inflate(R.layout.e_rating, container, false);

        ivUserProfileImage = rateFragmentView.findViewById(R.id.ivUserProfileImage);
        tv_oops = rateFragmentView.findViewById(R.id.tv_oops);
        tv_wrongmsg = rateFragmentView.findViewById(R.id.tv_wrongmsg);
        // The comment box, send card, reason list and message texts stay hidden until the user
        // first picks a star level in getRateOptions.
        tv_oops.setVisibility(View.GONE);
        tv_wrongmsg.setVisibility(View.GONE);
        tv_tittle = rateFragmentView.findViewById(R.id.tv_tittle);
        etComment = rateFragmentView.findViewById(R.id.etComment);
        etComment.setVisibility(View.GONE);
        cv_send = rateFragmentView.findViewById(R.id.cv_send);
        cv_send.setVisibility(View.GONE);
        btnSend = rateFragmentView.findViewById(R.id.btnSend);
        horizontalRV = rateFragmentView.findViewById(R.id.horizontalRV);


        horizontalRV.setHasFixedSize(true);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        horizontalRV.setLayoutManager(layoutManager);
        horizontalRV.setVisibility(View.GONE);
        ((RatingBar) rateFragmentView.findViewById(R.id.ratingBar)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rateValue, boolean fromUser) {
                // Math.round on a float rounds half up, so 3.5 becomes 4 and gives the key
                // "star4", while 2.4 becomes 2 and gives "star2".
                rating = Math.round(rateValue);
                getRateOptions("star" + rating);
            }
        });

        // getArguments() is non-null only when the fragment was built through create() or given a
        // bundle some other way.
        questionId = getArguments().getString("questionId");
        userId = getArguments().getString("userId");
        // Only questionId is checked; without it the host activity is closed and no options
        // request is made.
        if (TextUtils.isEmpty(questionId)) {
            ((BaseActivity) mContext).showShortToast("userId is Empty");
            ((BaseActivity) mContext).finish();
        } else
            getRatingOptions();

        imageUrl = getArguments().getString("imageUrl");
        if (!TextUtils.isEmpty(imageUrl))
            ivUserProfileImage.setImageUrl(imageUrl, QuavodorApplication.getInstance().getImageLoader());

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A reason must be picked first. After that, a comment is required only for
                // "star1" and "star2": "star2" with an empty comment shows a toast, while "star4"
                // with an empty comment is sent.
                if (!rateId.equals("")) {
                    // Low ratings (star1/star2) require a comment
                    if (!(choosenRate.equals("star1") || choosenRate.equals("star2"))
                            || !TextUtils.isEmpty(etComment.getText().toString())) {
                        ((BaseActivity) mContext).showProgressDialog(mContext);
                        // Each send builds a new manager with this fragment as listener, and the
                        // result comes back tagged "req_tag_send_rating".
                        AnAManager AnAManager = new AnAManager(new AnAParser(), RateUserFragment.this);
                        String comment = etComment.getText().toString();
                        AnAManager.putRating("req_tag_send_rating", questionId, rateId, comment);
                        // The tracking payload parses the id strings with Utils.parseInt and adds
                        // "Comment" only when it is non-empty.
                        Map<String, Object> hashMap = new HashMap();
                        hashMap.put("QuestionId", Utils.parseInt(questionId));
                        hashMap.put("UserId", Utils.parseInt(userId));
                        hashMap.put("Rating", rating);
                        hashMap.put("ReasonId", Utils.parseInt(rateId));
                        if (!TextUtils.isEmpty(comment)) {
                            hashMap.put("Comment", comment);
                        }
                        Utils.trackWebEngageEvent("Chat_Rating", hashMap);
                        AnAManager.trackANAEvents("" + QuavodorApplication.getInstance().getLoggedInUserId(), questionId + "", "12");

                    } else {
                        ((BaseActivity) mContext).showShortToast("Please write your comment");
                    }
                } else {
                    ((BaseActivity) mContext).showShortToast("Please select the reason");
                }

            }
        });
        return rateFragmentView;
    }

    private View.OnClickListener ratingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * Each call makes a new adapter for the chosen key. If rateMap has no list for that key, the
     * RecyclerView keeps the adapter it already had.
     */
    private void getRateOptions(String choosenRate) {
        etComment.setVisibility(View.VISIBLE);
        cv_send.setVisibility(View.VISIBLE);
        horizontalRV.setVisibility(View.VISIBLE);
        tv_oops.setVisibility(View.VISIBLE);
        tv_wrongmsg.setVisibility(View.VISIBLE);
        this.choosenRate = choosenRate;

        if (rateMap != null && rateMap.size() > 0) {
            ArrayList<RateData> rateOptionsList = rateMap.get(choosenRate);
            if (rateOptionsList != null && rateOptionsList.size() > 0) {
                HorizontalListAdapter horizontalListAdapter = new HorizontalListAdapter(mContext, rateOptionsList);
                horizontalRV.setAdapter(horizontalListAdapter);

            }
        }

    }

    /**
     * The response arrives in onAPIResponse with the tag "req_tag_get_rating_options".
     */
    public void getRatingOptions() {
        AnAManager AnAManager = new AnAManager(new AnAParser(), this);
        AnAManager.getQuestionRatingOptions("req_tag_get_rating_options");
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        ((BaseActivity) mContext).hideProgressDialog();

        // A null response is ignored and the sheet is left as it is.
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (tag) {

                    case "req_tag_get_rating_options": {
                        // Unchecked cast; this depends on AnAParser returning a map of category
                        // name to RateData lists for this tag.
                        rateMap = (HashMap<String, ArrayList<RateData>>) appData.getData();
                        // An empty or missing server map falls back to the list from
                        // AnAManager.getRateOptions(). If that list is also empty, the host
                        // activity is closed.
                        if (rateMap == null || rateMap.size() <= 0) {

                            AnAManager mAnAManager = new AnAManager();
                            List<RateData> rateDataList = mAnAManager.getRateOptions();

                            if (rateDataList != null && rateDataList.size() > 0) {
                                setRateMap(rateDataList);
                            } else {
                                ((BaseActivity) mContext).showShortToast("RateMap is null");
                                ((BaseActivity) mContext).finish();
                            }
                        }
                        break;
                    }
                    case "req_tag_send_rating": {
                        ((BaseActivity) mContext).openActivityClearTask(DashboardActivity.class, null);
                        break;
                    }

                }
            } else {
                ((BaseActivity) mContext).handleCommonErrors(appData);
            }
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        ((BaseActivity) mContext).hideProgressDialog();
        ((BaseActivity) mContext).showLongToast(message);
        // Only a failed send closes the host activity; a failed options request just shows the
        // message.
        if (tag.equals("req_tag_send_rating"))
            ((BaseActivity) mContext).finish();
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        ((BaseActivity) mContext).hideProgressDialog();
        ((BaseActivity) mContext).showLongToast(e.toString());
        if (tag.equals("req_tag_send_rating"))
            ((BaseActivity) mContext).finish();
    }


    /**
     * Inner, non-static class, so a tap on a reason writes the outer fragment's rateId directly.
     */
    public class HorizontalListAdapter extends RecyclerView.Adapter<HorizontalListAdapter.HorizontalListViewHolder> {

        ArrayList<RateData> rateOptionsList;
        /**
         * The last tapped reason view; its background is cleared on the next tap, so only one
         * reason is highlighted at a time.
         */
        View selectedView;
        Context context;


        public HorizontalListAdapter(Context context, ArrayList<RateData> rateOptionsList) {
            this.rateOptionsList = rateOptionsList;
            this.context = context;
        }

        @NonNull
        @Override
        public HorizontalListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View contactView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rate_options_adapter, parent, false);
            HorizontalListViewHolder viewHolder = new HorizontalListViewHolder(contactView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull HorizontalListViewHolder holder, int position) {
            final RateData rateData = rateOptionsList.get(position);

            holder.tvRateId.setText(rateData.getDescription());
            holder.tvRateId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The old highlight is removed before the new one is set; rateId and the
                    // highlight are updated together on each tap.
                    if (selectedView != null)
                        selectedView.setBackground(null);

                    selectedView = view;
                    rateId = rateData.getId();
                    holder.tvRateId.setBackground(context.getResources().getDrawable(R.drawable.cardview_selector));

                }
            });

        }

        @Override
        public int getItemCount() {
            return rateOptionsList.size();
        }

        public class HorizontalListViewHolder extends RecyclerView.ViewHolder {


            TextView tvRateId;

            public HorizontalListViewHolder(@NonNull View itemView) {
                super(itemView);
                tvRateId = itemView.findViewById(R.id.tvRateId);

            }
        }
    }


    /**
     * Groups reasons by getRateCategoryName and keeps their original order within each group. For
     * example, [A(star1), B(star2), C(star1)] becomes {star1:[A, C], star2:[B]}.
     */
    private void setRateMap(List<RateData> rateDataList) {
        // A fresh map replaces any earlier content, so repeated calls do not add duplicate
        // entries.
        rateMap = new HashMap();
        for (int i = 0; i < rateDataList.size(); i++) {
            String key = rateDataList.get(i).getRateCategoryName();
            if (rateMap != null && rateMap.containsKey(key)) {
                ArrayList<RateData> arrayList = rateMap.get(key);
                arrayList.add(rateDataList.get(i));

            } else {
                ArrayList<RateData> arrayList = new ArrayList<>();
                arrayList.add(rateDataList.get(i));
                rateMap.put(key, arrayList);
            }
        }
    }
}
