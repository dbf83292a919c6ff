package com.quavodor.chat.modules.dashboard.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.chat.R;
import com.quavodor.chat.modules.dashboard.model.data.ProfileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link com.quavodor.chat.modules.dashboard.controller.ProfileFragment.ProfileFragmentCallback}
 * interface.
 */
public class ProfileFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. The adapter keeps its own reference from view
     * creation.
     */
    private ProfileFragmentCallback mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProfileFragment() {
    }

    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profileitem_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(linearLayoutManager);
            List<ProfileItem> profileItems = getProfileItems();
            // The adapter casts this activity to BaseActivity to show toasts.
            recyclerView.setAdapter(new MyProfileItemRecyclerViewAdapter(getActivity(), profileItems, mListener));
        }
        return view;
    }

    private List<ProfileItem> getProfileItems() {
        // List order is the display order. Each id selects both the view type in the adapter and
        // the action in DashboardActivity, so ids must match both switches.
        List<ProfileItem> items = new ArrayList<>();
        items.add(new ProfileItem(0, "Profile", "Logged in user details", R.drawable.profile));
        items.add(new ProfileItem(3, "Chat Requests", "Check, if there are any unassigned questions?", R.drawable.ic_chat_request));
        items.add(new ProfileItem(4, "Notification Testing", "Check, if your device is compatible for push notifications", R.drawable.ic_diagnostic));
        items.add(new ProfileItem(1, "Report an Error", "Tell us if you are facing any problem in the App", R.drawable.ic_bug_report_24dp));
        // A null detail text makes the adapter hide the subtitle.
        items.add(new ProfileItem(2, "Logout", null, R.drawable.ic_logout_24dp));
        return items;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback, or attaching this fragment throws.
        if (context instanceof ProfileFragmentCallback) {
            mListener = (ProfileFragmentCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ProfileFragmentCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface ProfileFragmentCallback {
        void onProfileItemClick(ProfileItem profileItem);
    }

}
