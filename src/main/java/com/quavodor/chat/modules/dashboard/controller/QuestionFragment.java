/*
 * Loads one tab's list of doubts from the server 10 at a time into a RecyclerView; the
 * "AnATabType" argument picks open or closed. offset starts at -10, and getMyQuesAndAns adds 10
 * before each request, so the first request asks for offset 0. Pull-to-refresh and the
 * application's pull flag in onResume put offset back to -10 and reload. Load-more appends a null
 * loader row and asks for the next page; the reply replaces that row with the new items, or
 * replaces the whole list when offset is 0. A failed page removes the loader and either rolls
 * offset back or stops further load-more.
 */
package com.quavodor.chat.modules.dashboard.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.modules.doubts.controller.OnLoadMoreListener;
import com.quavodor.chat.modules.doubts.controller.adapters.AnADashboardRecyclerViewAdapter;
import com.quavodor.chat.modules.doubts.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.chat.modules.doubts.model.data.AskandAnswerInitData;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.modules.doubts.model.parser.AnAParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class QuestionFragment extends Fragment
		implements AnADashboardRecyclerViewAdapter.AddAnswerClickListener, OnAPIResponseListener {


	/**
	 * OPEN and CLOSE are the values stored under "AnATabType" by newInstance and the pager
	 * positions that create each tab.
	 */
	public interface ANA_TAB_TYPE {
		int OPEN = 0;
		int CLOSE= 1;
		String CACHE_FILE = "ana_expert_questions_cache_file";
	}

	private final int LIMIT_VALUE = 10;
	/**
	 * Starting one page below zero lets every request, the first included, add LIMIT_VALUE before
	 * sending, which gives 0, 10, 20 and so on.
	 */
	private int offset = 0 - LIMIT_VALUE;
	private RecyclerView recyclerViewQuesList;
	private List<AskandAnswerExpertQuestionList> questionsList;
	private AnADashboardRecyclerViewAdapter quesAdapter;
	private TextView tvEmptyView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ProgressBar progressBar;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
		initUi(view);
		getAnAQuestionList(false);
		return view;
	}

	private void initUi(View view)
	{
		progressBar = view.findViewById(R.id.progressBar);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		if(getActivity() != null)
			swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.color_primary));
		recyclerViewQuesList = view.findViewById(R.id.rvQuestionsList);
		tvEmptyView = view.findViewById(R.id.empty_view);
		questionsList = new ArrayList<>();
		initRecyclerView();
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadRecyclerView();
			}
		});
	}

	private void reloadRecyclerView() {
		// The offset reset must come before the request so that the reply lands in the offset == 0
		// branch and replaces the list.
		offset = 0 - LIMIT_VALUE ;
		quesAdapter.setIsLoading();
		quesAdapter.resetLoadMoreRequirement();
		getAnAQuestionList(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only once per raised flag, because the flag is cleared right after.
		if(QuavodorApplication.getInstance().getPullNewQuestions()) {
			reloadRecyclerView();
			QuavodorApplication.getInstance().setPullNewQuestions(false);
		}
	}

	private void getAnAQuestionList(boolean isLoadMore) {
		// The full-screen progress bar appears only for a first load or a refresh; a load-more
		// shows the loader row in the list.
		showProgressBar(!isLoadMore);
		Bundle bundle = getArguments();
		// With no arguments no request is sent, and the progress bar shown above stays visible.
		if(bundle != null) {
			switch (bundle.getInt("AnATabType")) {
				case ANA_TAB_TYPE.OPEN:
					getMyQuesAndAns(true);
					break;
				case ANA_TAB_TYPE.CLOSE:
					getMyQuesAndAns(false);
					break;
			}
		}
	}

	private void getMyQuesAndAns(boolean isOpen) {
		// For example, after the first page offset is 0, and the next load-more asks for offset
		// 10.
		offset = offset + LIMIT_VALUE ;
		AnAManager anAManager = new AnAManager(new AnAParser(), this);
		// Open and closed tabs differ only in the last two arguments, which are swapped: 1, 0
		// versus 0, 1.
		if(isOpen)
			anAManager.getMyAnswers("GET_QUESTION_LIST", offset, LIMIT_VALUE, 1, 0);
		else anAManager.getMyAnswers("GET_QUESTION_LIST", offset, LIMIT_VALUE, 0, 1);
	}

	@Override
	public void onAPIResponse(AppData data, String mRequestTag) {
		showProgressBar(false);
		swipeRefreshLayout.setRefreshing(false);
		if(data != null && data.isSucceeded()) {
			switch (mRequestTag) {
				case "GET_QUESTION_LIST":
					AskandAnswerInitData anaInitData = (AskandAnswerInitData) data;
					// Sorts the page with the items' own natural ordering before it is added to
					// the list.
					Collections.sort(anaInitData.getQuestionList());
					addQuestionsInList(anaInitData);
					break;
			}
		} else {
			// offset > 0 means a load-more failed: its loader row is dropped and further load-more
			// is switched off, without rolling offset back. A failed first page only updates the
			// empty view.
			if(offset > 0) {
				removeLoadMoreLoader();
				quesAdapter.loadMoreNotNeededAnyMore();
			} else {
				refreshViewOnListSizeChange();
			}
			if(getActivity() != null)
				((BaseActivity) getActivity()).handleCommonErrors(data);
		}
	}

	@Override
	public void onInternalServerError(String errorMessage, String requestTag) {
		showProgressBar(false);
		swipeRefreshLayout.setRefreshing(false);
		// Server and parsing errors roll the page back so that a later load-more can retry it,
		// unlike failures reported through onAPIResponse.
		undoLoadMore();
		quesAdapter.setLoaded();
		if(getActivity() != null)
			((BaseActivity) getActivity()).showLongToast(errorMessage);
	}

	@Override
	public void onAPIParsingException(JSONException exception, String requestTag) {
		showProgressBar(false);
		swipeRefreshLayout.setRefreshing(false);
		undoLoadMore();
		quesAdapter.setLoaded();
		if(getActivity() != null)
			((BaseActivity) getActivity()).showLongToast(exception.getMessage());
	}

	/**
	 * A page that never came drops its loader row and gives its offset back, so the next load-more
	 * asks for the same page.
	 */
	private void undoLoadMore() {
		if(offset > 0) {
			removeLoadMoreLoader();
			offset = offset - LIMIT_VALUE;
		}
	}

	private void addQuestionsInList(AskandAnswerInitData anaInitData) {
        quesAdapter.setAnAInitData(anaInitData);
		// Offset 0 means a first load or a refresh, so the list is replaced and the empty view is
		// updated.
		if(offset == 0) {
			questionsList.clear();
			questionsList.addAll(anaInitData.getQuestionList());
			refreshViewOnListSizeChange();
			quesAdapter.notifyDataSetChanged();
			cacheFirstLotOfQuestions(anaInitData);
		} else {
			// Removes the null loader row that onLoadMore appended last; after removal its index
			// equals the new size.
			questionsList.remove(questionsList.size() - 1);
			quesAdapter.notifyItemRemoved(questionsList.size());
			for(int i =0; i < anaInitData.getQuestionList().size(); i++) {
				questionsList.add(anaInitData.getQuestionList().get(i));
				// Notifies each new item at its own index so that only the appended rows are
				// bound.
				quesAdapter.notifyItemInserted(questionsList.size() - 1);
			}
		}
		quesAdapter.setLoaded();
	}

	private void removeLoadMoreLoader() {
		try {
			// On an empty list, remove(-1) throws IndexOutOfBoundsException, and the catch below
			// swallows it.
			questionsList.remove(questionsList.size() - 1);
			quesAdapter.notifyItemRemoved(questionsList.size());
			quesAdapter.setLoaded();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void cacheFirstLotOfQuestions(AskandAnswerInitData anaInitData) {
		if(getActivity() != null) {
			Bundle bundle = getArguments();
			if(bundle != null)
				if (bundle.getInt("AnATabType") == ANA_TAB_TYPE.CLOSE) {
					try {
						new AnAManager().saveSerializedBeanObject(getActivity(), ANA_TAB_TYPE.CACHE_FILE, new AppData().setData(anaInitData));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}

	private void refreshViewOnListSizeChange(){
		if (questionsList.isEmpty()) {
			recyclerViewQuesList.setVisibility(View.GONE);
			tvEmptyView.setVisibility(View.VISIBLE);
		}else {
			recyclerViewQuesList.setVisibility(View.VISIBLE);
			tvEmptyView.setVisibility(View.GONE);
		}
	}

	private void showProgressBar(boolean isLoadingQuestions) {
		try {
			if(isLoadingQuestions) {
				progressBar.setVisibility(View.VISIBLE);
			}
			else {
				progressBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initRecyclerView(){
		recyclerViewQuesList.setHasFixedSize(false);
		LinearLayoutManager llmCategory = new LinearLayoutManager(getActivity());
		recyclerViewQuesList.setLayoutManager(llmCategory);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
		dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_view_devider));
		recyclerViewQuesList.addItemDecoration(dividerItemDecoration);
		quesAdapter = new AnADashboardRecyclerViewAdapter(getActivity(), questionsList, recyclerViewQuesList, this);
		recyclerViewQuesList.setAdapter(quesAdapter);

		quesAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// A refresh in progress will reset offset and replace the list, so adding a loader
				// row and requesting a page would clash with it.
				if(swipeRefreshLayout.isRefreshing())
					return;
				// The null entry is the loader row that addQuestionsInList or removeLoadMoreLoader
				// later removes as the last item.
				questionsList.add(null);
				quesAdapter.notifyItemInserted(questionsList.size() - 1);
				getAnAQuestionList(true);
			}
		});
	}

	@Override
	public void onClickAddAnswer(Intent intent) {
	}

	public static QuestionFragment newInstance(int index) {
		QuestionFragment fragment = new QuestionFragment();
		Bundle b = new Bundle();
		b.putInt("AnATabType", index);
		fragment.setArguments(b);
		return fragment;
	}
}
