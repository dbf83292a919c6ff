/*
 * Shows a paged list of questions in a RecyclerView, where a null entry in the list is drawn as a
 * spinner row and every other entry as a question card. The constructor adds a scroll listener
 * that asks the OnLoadMoreListener for more items near the end of the list, then blocks further
 * requests until the host calls setLoaded. Binding a card runs showUserDetail for the avatar, name
 * and time line, then showQuestion for the text and first image. Author names for the avatars come
 * from the map filled by setAnAInitData. Tapping a question opens a chat screen through the host,
 * which must be a BaseActivity.
 */
package com.quavodor.chat.modules.doubts.controller.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.application.widgets.CircleImageView;
import com.quavodor.chat.application.widgets.ColorGenerator;
import com.quavodor.chat.application.widgets.FeedImageView;
import com.quavodor.chat.application.widgets.TextDrawable;
import com.quavodor.chat.modules.doubts.controller.OnLoadMoreListener;
import com.quavodor.chat.modules.doubts.controller.activities.ClosedChatActivity;
import com.quavodor.chat.modules.doubts.controller.activities.ExpertChatActivity;
import com.quavodor.chat.modules.doubts.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.chat.modules.doubts.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.chat.modules.doubts.model.data.AskandAnswerInitData;
import com.quavodor.chat.modules.doubts.model.data.AskandAnswerUserData;
import com.quavodor.chat.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnADashboardRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int VIEW_QUES_ITEM = 1;
    private final int VIEW_PROGRESS_BAR = 0;
    private AddAnswerClickListener addAnswerClickListener;
    private Activity activity;
    private List<AskandAnswerExpertQuestionList> questionsList;
    /**
     * How many rows from the end of the list a further page is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set while a page request is pending, so each approach to the end triggers only one
     * onLoadMore call.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Author data keyed by user id, merged in by setAnAInitData and read by showUserDetail.
     */
    private Map<String, AskandAnswerUserData> userDataMap = new HashMap<>();
    private ColorGenerator generator = ColorGenerator.MATERIAL;
    private TextDrawable.IShapeBuilder builder;
    /**
     * When false, scrolling to the end no longer requests pages.
     */
    boolean loadMoreRequired = true;

    public AnADashboardRecyclerViewAdapter(final Activity activity, List<AskandAnswerExpertQuestionList> questionsNearLoc, RecyclerView recyclerView, AddAnswerClickListener addAnswerClickListener) {
        super();
        this.questionsList = questionsNearLoc;
        this.addAnswerClickListener = addAnswerClickListener;
        this.activity = activity;
        // Shared builder for the 36dp bold letter tiles used as avatars.
        builder = TextDrawable.builder()
                .beginConfig()
                .width(Utils.convertDpToPixel(36, activity))
                .height(Utils.convertDpToPixel(36, activity))
                .bold()
                .endConfig();

        // Paging works only with a LinearLayoutManager; with any other manager no scroll listener
        // is added and onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With 20 items and the last visible position at 15, 20 <= 15 + 5 holds and a
                    // page is requested; at position 14, 20 <= 19 fails and nothing happens.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold) && loadMoreRequired) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is attached, so the host must call setLoaded
                        // to allow another request.
                        loading = true;
                    }
                }
            });
        }

    }

    private AskandAnswerExpertQuestionList getItem(int position) {
        return questionsList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null placeholder, which the host puts in the list while a page loads, selects the
        // spinner row.
        return questionsList.get(position) != null ? VIEW_QUES_ITEM : VIEW_PROGRESS_BAR;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_PROGRESS_BAR:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.progressbar, parent, false);
                holder = new ProgressViewHolder(view);
                break;
            case VIEW_QUES_ITEM:
                View questionView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.e_dashboard_ana_question_list_item, parent, false);
                holder = new QuestionItemViewHolder(questionView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof QuestionItemViewHolder) {
            QuestionItemViewHolder questionItemViewHolder = (QuestionItemViewHolder) holder;

            // The dimension resource is in pixels, so dividing by density gives dp. For example,
            // 384px at density 2 gives 192dp, which is passed to convertDpToPixel to set the
            // image's maximum height.
            float imageHeightDp = activity.getResources().getDimension(R.dimen.mn_192dp) / activity.getResources().getDisplayMetrics().density;
            questionItemViewHolder.questionImage.applyCustomMaxHeight(Utils.convertDpToPixel(imageHeightDp, activity));
            // Safe to dereference, because only non-null entries get a QuestionItemViewHolder.
            final AskandAnswerExpertQuestionData singleQuestion = getItem(position).getQuestion();
            showUserDetail(questionItemViewHolder, singleQuestion);
            showQuestion(questionItemViewHolder, singleQuestion);
        } else {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Both screens get the same "userId" and "questionId" extras; only an expert seal of exactly
     * "1" picks the closed chat.
     */
    private void openQuestionDetailScreen(AskandAnswerExpertQuestionData singleQuestion) {
        if (singleQuestion.getExpertSeal().equals("1")) {
            Bundle bundle = new Bundle();
            bundle.putString("userId", singleQuestion.getUserId());
            bundle.putString("questionId", singleQuestion.getId());
            ((BaseActivity) activity).openActivity(ClosedChatActivity.class, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("userId", singleQuestion.getUserId());
            bundle.putString("questionId", singleQuestion.getId());
            ((BaseActivity) activity).openActivity(ExpertChatActivity.class, bundle);
        }
    }

    private void showQuestionMeta(QuestionItemViewHolder holder, final AskandAnswerExpertQuestionData singleQuestion, final int position) {

        // The count is parsed with 0 as the fallback. 1 gives "1 Answer" and 3 gives "3 Answers",
        // while 0 leaves the text empty, which also clears text left from a recycled row.
        int noOfComments = Utils.parseInt(singleQuestion.getNoOfComments(), 0);
        String metaData = "";
        if (noOfComments > 0) {
            if (noOfComments == 1) {
                metaData = noOfComments + " Answer";
            } else {
                metaData = noOfComments + " Answers";
            }
        }

        holder.tvQuestionMeta.setText(metaData);


        // Because && binds tighter than ||, the expert layout is used when either isExpert or
        // hasExpertUp is "1".
        if ((!TextUtils.isEmpty(singleQuestion.getIsExpert())) && singleQuestion.getIsExpert().equals("1") || (!TextUtils.isEmpty(singleQuestion.getHasExpertUp())) && singleQuestion.getHasExpertUp().equals("1")) {
            //show expert view
            holder.write_answer_layout.setVisibility(View.GONE);
            holder.ivExpertSeal.setVisibility(View.VISIBLE);
            holder.expert_indicator.setVisibility(View.VISIBLE);
            holder.btnAnswerNow.setText("View Answer");
            holder.btnAnswerNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openQuestionDetailScreen(singleQuestion);
                }
            });
        } else {
            //show non expert view
            holder.write_answer_layout.setVisibility(View.VISIBLE);
            holder.ivExpertSeal.setVisibility(View.GONE);
            holder.expert_indicator.setVisibility(View.GONE);
            holder.btnAnswerNow.setText("Answer Now");
            holder.btnAnswerNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAnswerScreen(singleQuestion, false, position);
                }
            });
        }

        // Listeners are set again on every bind because holders are recycled, and each one must
        // capture the current question and position.
        holder.write_answer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAnswerScreen(singleQuestion, false, position);
            }
        });
        holder.camera_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAnswerScreen(singleQuestion, true, position);
            }
        });
        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = singleQuestion.getUrl();
                Utils.shareQuestionUrl(activity, url);
            }
        });
    }

    private void openAnswerScreen(AskandAnswerExpertQuestionData singleQuestion, boolean isImageIntent, int adapterPosition) {
    }

    private void openOtherUsersProfile(int id) {
    }

    private void showUserDetail(QuestionItemViewHolder holder, final AskandAnswerExpertQuestionData singleQuestion) {

        final String userId = singleQuestion.getUserId();
        AskandAnswerUserData userData = userDataMap.get(userId);
        // The name only feeds the avatar letter and colour. The visible label is the question id
        // set below.
        String name = "Mn User";
        if (userData != null && !TextUtils.isEmpty(userData.getUserFullName()))
            name = userData.getUserFullName();
        // For example, "john..." becomes "John".
        name = Utils.makeFirstCharCapital(name.replace("...", ""));

        holder.tvName.setText("Student #" + singleQuestion.getId());
        // The photo view is always cleared and hidden, and the letter tile always shown, so a
        // recycled row never keeps another user's picture.
        holder.ivProfilePic.setImageDrawable(null);
        holder.ivProfilePic.setVisibility(View.GONE);
        holder.ivNameInitial.setVisibility(View.VISIBLE);

        // If stripping "..." leaves an empty name, no new letter drawable is set.
        if (!TextUtils.isEmpty(name)) {
            // The colour is derived from the name, so the same name gets the same tile colour on
            // every row.
            int color = generator.getColor(name);
            TextDrawable initialDrawable = builder.buildRect("" + name.charAt(0), color);
            holder.ivNameInitial.setImageDrawable(initialDrawable);
        }

        holder.ivProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user id is parsed with 0 as the fallback.
                openOtherUsersProfile(Utils.parseInt(userId, 0));
            }
        });
        holder.ivNameInitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOtherUsersProfile(Utils.parseInt(userId, 0));
            }
        });
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOtherUsersProfile(Utils.parseInt(userId, 0));
            }
        });

        holder.tvTimeStamp.setText(singleQuestion.getSubjectName() + ", " + CommonUtils.getAskedQuestionTimeInteval(singleQuestion.getLastAsked()));

    }

    private void showQuestion(QuestionItemViewHolder holder, final AskandAnswerExpertQuestionData singleQuestion) {

        String question = singleQuestion.getHtml();
        // For HTML with images, only the part before the first "<img" is shown as text. For "what
        // is x?<img src=\"a.png\">" that part is "what is x?". If the text before the first "<img"
        // itself contains src=", the text view is left blank.
        if (question.contains("<img")) {
            String[] questionArr = question.split("<img");
            if (!(questionArr[0].contains("src=\""))) {
                String str = Utils.removeHTMLTags(questionArr[0]);
                Spanned spanned = Html.fromHtml(str.trim());
                holder.tvQuestion.setText(Utils.makeFirstCharCapital(spanned.toString()));
            } else {
                holder.tvQuestion.setText("");
            }

            ArrayList<String> imgUrlArr = Utils.parseImageTag(question);
            if (imgUrlArr.size() > 0) {
                // The placeholder is centred and shown until the first image URL found by
                // parseImageTag loads through the app's shared image loader.
                holder.questionImage.setScaleType(ImageView.ScaleType.CENTER);
                holder.questionImage.setImageResource(R.drawable.ic_panorama_48dp);
                holder.questionImage.setVisibility(View.VISIBLE);
                holder.questionImage.setImageUrl(imgUrlArr.get(0), QuavodorApplication.getInstance().getImageLoader());
            } else {
                holder.questionImage.setVisibility(View.GONE);
            }

        } else {
            String str = Utils.removeHTMLTags(question);
            Spanned spanned = Html.fromHtml(str.trim());
            holder.tvQuestion.setText(Utils.makeFirstCharCapital(spanned.toString()));
            holder.questionImage.setVisibility(View.GONE);
        }


        holder.ll_question_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQuestionDetailScreen(singleQuestion);
            }
        });
    }

    /**
     * Called by the host after a page has been added, so the next approach to the end can request
     * again.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setIsLoading() {
        this.loading = true;
    }

    /**
     * Together with loadMoreNotNeededAnyMore, turns end-of-list paging back on or off, for example
     * when no pages remain.
     */
    public void resetLoadMoreRequirement() {
        this.loadMoreRequired = true;
    }

    public void loadMoreNotNeededAnyMore() {
        this.loadMoreRequired = false;
    }

    @Override
    public int getItemCount() {
        // Includes any null spinner placeholders.
        return questionsList.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setAnAInitData(AskandAnswerInitData askandAnswerInitData) {
        // A null argument is ignored; entries for an id already in the map are replaced.
        if (askandAnswerInitData != null)
            userDataMap.putAll(askandAnswerInitData.getUsersMap());
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            // Views are looked up once per inflated row and reused on every bind.
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    public static class QuestionItemViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName, tvTimeStamp, tvQuestion, tvQuestionMeta;
        public RelativeLayout write_answer_layout;
        public Button btnAnswerNow, btnShare;
        public FeedImageView questionImage;
        public CircleImageView ivProfilePic, ivNameInitial;
        public LinearLayout ll_question_container;
        public ImageView ivExpertSeal;
        public View expert_indicator;
        public ImageView camera_icon;
        public CardView mainCV;

        public QuestionItemViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvTimeStamp = (TextView) itemView.findViewById(R.id.tvTimeStamp);
            tvQuestion = (TextView) itemView.findViewById(R.id.tvQuestion);
            tvQuestionMeta = (TextView) itemView.findViewById(R.id.tvQuestionMeta);
            write_answer_layout = (RelativeLayout) itemView.findViewById(R.id.write_answer_layout);
            btnAnswerNow = (Button) itemView.findViewById(R.id.btnAnswerNow);
            btnShare = (Button) itemView.findViewById(R.id.btnShare);
            camera_icon = (ImageView) itemView.findViewById(R.id.camera_icon);
            questionImage = (FeedImageView) itemView.findViewById(R.id.questionImage);
            ivProfilePic = (CircleImageView) itemView.findViewById(R.id.ivProfilePic);
            ivNameInitial = (CircleImageView) itemView.findViewById(R.id.ivNameInitial);
            ll_question_container = (LinearLayout) itemView.findViewById(R.id.ll_question_container);
            expert_indicator = itemView.findViewById(R.id.expert_indicator);
            ivExpertSeal = (ImageView) itemView.findViewById(R.id.ivExpertSeal);
            mainCV = (CardView) itemView.findViewById(R.id.mainCV);
        }
    }

    /**
     * Callback interface that receives an Intent.
     */
    public interface AddAnswerClickListener {
        void onClickAddAnswer(Intent intent);
    }
}
