/*
 * Gives the pager a new QuestionFragment for each position: 0 builds the open tab, 1 the closed
 * tab, and any other position returns null. The page count is the tab count passed in. Each
 * fragment it creates is also stored in the map under "open" or "close".
 */
package com.quavodor.chat.modules.dashboard.controller;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;

public class QuestionViewPagerAdapter extends FragmentStatePagerAdapter {

    int noofTabs;
    /**
     * Each getItem call for a position replaces the earlier entry under the same key.
     */
    HashMap<String, QuestionFragment> fragmentHashMap = new HashMap<>();

    public QuestionViewPagerAdapter(FragmentManager supportFragmentManager, int tabCount) {
        super(supportFragmentManager);
        noofTabs=tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                 QuestionFragment openQuestionFragment = QuestionFragment.newInstance(QuestionFragment.ANA_TAB_TYPE.OPEN);
                fragmentHashMap.put("open", openQuestionFragment);
                return openQuestionFragment;
            case 1:
                 QuestionFragment closedQuestionFragment=QuestionFragment.newInstance(QuestionFragment.ANA_TAB_TYPE.CLOSE);
                fragmentHashMap.put("close", closedQuestionFragment);
                return closedQuestionFragment;
            default:return null;
        }
    }

    @Override
    public int getCount() {
        return noofTabs;
    }
}
