/*
 * Supplies a ViewPager with one NewQuestionAskedFragment per NewQuestionAskedData. Each created
 * fragment is stored under its question id, so callers can reach a page's fragment, or its
 * AskandAnswerExpertQuestionData, by id. getItem adds map entries as pages are created, and
 * destroyItem drops them as pages are destroyed. Because getItemPosition answers POSITION_NONE, a
 * refresh rebuilds every page and so refills the map.
 */
package com.quavodor.chat.modules.doubts.controller.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavodor.chat.modules.doubts.controller.activities.NewQuestionAskedFragment;
import com.quavodor.chat.modules.doubts.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.chat.modules.doubts.model.data.NewQuestionAskedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewQuestionViewPagerAdapter extends FragmentStatePagerAdapter {

  private Map<String, NewQuestionAskedFragment> fragmentMap;
  private List<NewQuestionAskedData> newQuestionAskedDataList = new ArrayList<>();

  public NewQuestionViewPagerAdapter(FragmentManager fm, List<NewQuestionAskedData> newQuestionAskedDataList) {
    super(fm);
    this.newQuestionAskedDataList = newQuestionAskedDataList;
    this.fragmentMap = new HashMap<>();
  }

  @Override
  public Fragment getItem(int position) {
    NewQuestionAskedData item = getItemData(position);
    NewQuestionAskedFragment questionAskedFragment = NewQuestionAskedFragment.newInstance(item, position);
    // The key is the id's string form. A repeated id overwrites the earlier entry; destroyItem
    // removes the entry of a page the pager drops.
    fragmentMap.put(item.getQuestionId() + "", questionAskedFragment);
    return questionAskedFragment;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    // Removal is by value because, after refreshList, the position may point at a different item
    // than the one this fragment was made for.
    fragmentMap.values().remove(object);
    super.destroyItem(container, position, object);
  }

  private NewQuestionAskedData getItemData(int position) {
    return newQuestionAskedDataList.get(position);
  }

  @Override
  public int getCount() {
    return newQuestionAskedDataList.size();
  }

  /**
   * Stores the new list by reference and notifies the pager; since getItemPosition answers
   * POSITION_NONE, every current page is discarded and rebuilt through getItem.
   */
  public void refreshList(List<NewQuestionAskedData> newQuestionAskedDataList) {
    this.newQuestionAskedDataList = newQuestionAskedDataList;
    notifyDataSetChanged();
  }

  /**
   * Returns null when no live fragment is stored under the id. The id must match the string form
   * getItem used, e.g. a question id of 42 is looked up as "42".
   */
  public AskandAnswerExpertQuestionData getQuestionData(String questionId) {
    if (fragmentMap != null) {
      NewQuestionAskedFragment fragment = fragmentMap.get(questionId);
      if(fragment != null) {
        return fragment.getQuestionData();
      }
    }
    return null;
  }

  public NewQuestionAskedFragment getQuestionFragment(String questionId) {
    if (fragmentMap != null) {
      NewQuestionAskedFragment fragment = fragmentMap.get(questionId);
      if(fragment != null) {
        return fragment;
      }
    }
    return null;
  }

  @Override
  public int getItemPosition(@NonNull Object item) {
    return POSITION_NONE;
  }
}
