/*
 * Supplies the intro pager with one fragment per row of a fixed table of texts. Each page fragment
 * stores only its index in its arguments. It looks up its title and subtitle in the static table
 * when its view is built, so the table alone decides both the page count and the text.
 */
package com.quavodor.chat.modules.app_init_auth.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavodor.chat.R;

/**
 * The pages of the app intro, each a title and a line about what the expert does in the app.
 */
public class AppIntroPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Row order is page order, and each row is a title followed by a subtitle.
     */
    private static final String[][] PAGES = {
            {"Solve doubts live", "Students ask their doubts and you get them as chat requests."},
            {"Chat with students", "Explain with text and pictures until the doubt is clear."},
            {"Track your work", "See the questions you closed, your earnings and your rating."}};

    public AppIntroPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The index goes into the arguments rather than a constructor, because the platform
        // re-creates fragments from their arguments after a restart.
        Bundle arguments = new Bundle();
        arguments.putInt("page", position);
        Fragment page = new IntroPageFragment();
        page.setArguments(arguments);
        return page;
    }

    @Override
    public int getCount() {
        // Adding a row to the table adds a page, with no other change needed.
        return PAGES.length;
    }

    /**
     * Must stay public and static with a no-argument constructor so that the platform can
     * re-create it.
     */
    public static class IntroPageFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_app_intro_page, container, false);
            // The index that getItem stored selects the row, with element 0 as the title and
            // element 1 as the subtitle.
            String[] page = PAGES[getArguments().getInt("page")];
            ((TextView) view.findViewById(R.id.tvTitle)).setText(page[0]);
            ((TextView) view.findViewById(R.id.tvSubTitle)).setText(page[1]);
            return view;
        }
    }
}
