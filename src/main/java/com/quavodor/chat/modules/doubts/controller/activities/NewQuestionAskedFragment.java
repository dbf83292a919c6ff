/*
 * Shows one newly asked question with a countdown for accepting it. The title, subtitle, text and
 * image come from query parameters on the question's web URL, or from a question-thread API call
 * when that URL has no question text. newInstance packs the data and position into arguments;
 * onCreateView reads them, binds the views, renders the question and starts the timer. While the
 * timer runs, every third one-second tick asks the server whether the question is already
 * assigned, and isPreviousReqFinished keeps these checks from overlapping. A positive answer, the
 * timer finishing, or the page becoming visible after the wait has already run out all end in the
 * host activity's onFinishQuestionTime callback.
 */
package com.quavodor.chat.modules.doubts.controller.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.controller.ImageViewerActivity;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.application.widgets.FeedImageView;
import com.quavodor.chat.modules.doubts.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.chat.modules.doubts.model.data.AskandAnswerInitData;
import com.quavodor.chat.modules.doubts.model.data.AskandAnswerUserData;
import com.quavodor.chat.modules.doubts.model.data.AssignData;
import com.quavodor.chat.modules.doubts.model.data.NewQuestionAskedData;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.modules.doubts.model.parser.AnAParser;
import com.quavodor.chat.utils.CommonUtils;
import com.quavodor.chat.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class NewQuestionAskedFragment extends Fragment implements OnAPIResponseListener {

    private TextView tvTitle;
    private TextView tvSubtitle;
    private TextView tvQuestion;
    private ImageView ivSource;
    private Toolbar toolbar;
    private FeedImageView questionImage;
    private ProgressBar progressBar;
    private ProgressBar reqProgressBar;


    /**
     * Set in onAttach, which throws unless the host implements the interface, so the callback
     * always goes to the host activity.
     */
    private OnFinishQuestionTimeListener onFinishQuestionTimeListener;
    private NewQuestionAskedData newQuestionAskedData;
    private int position;
    /**
     * Holds the running countdown; stopTimer cancels it and sets it back to null.
     */
    CountDownTimer countDownTimer;
    /**
     * Set by initTimer when no waiting time is left at creation, so removal waits until
     * setUserVisibleHint reports that the page is visible.
     */
    boolean eligibleForRemove = false;
    /**
     * Counts timer ticks across the fragment's life and is never reset; only its value modulo 3
     * matters.
     */
    private int assignApiCounter;
    /**
     * Cleared when an assignment check is sent and set again by whichever response callback
     * handles the HAS_QUESTION_ASSIGNED tag, so at most one check is pending.
     */
    private boolean isPreviousReqFinished = true;

    // Container Activity must implement this interface
    public interface OnFinishQuestionTimeListener {
        /**
         * Receives the same data and position this fragment was created with, so the host can find
         * and remove this page.
         */
        public void onFinishQuestionTime(NewQuestionAskedData newQuestionAskedData, int position);
    }

    @Override
    public void onAttach(Context context) {
        if (context instanceof OnFinishQuestionTimeListener) {
            onFinishQuestionTimeListener = (OnFinishQuestionTimeListener) context;
        } else {
            throw new RuntimeException("Please implement OnFinishQuestionTime in calling activity");
        }
        super.onAttach(context);
    }

    /**
     * The argument keys "newQuestionAskedData" and "position" must match those read in
     * onCreateView.
     */
    public static NewQuestionAskedFragment newInstance(NewQuestionAskedData newQuestionAskedData, int position) {
        NewQuestionAskedFragment newQuestionAskedFragment = new NewQuestionAskedFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("newQuestionAskedData", newQuestionAskedData);
        bundle.putInt("position", position);

        newQuestionAskedFragment.setArguments(bundle);

        return newQuestionAskedFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_question_asked, container, false);
        Bundle arguments = getArguments();
        // Without arguments the inflated layout is returned with nothing bound and no timer
        // started.
        if (arguments != null) {
            newQuestionAskedData = arguments.getParcelable("newQuestionAskedData");
            position = arguments.getInt("position");
            initUi(view);

            // renderQuestion returns true only when the web URL carried question text; the API
            // fetch is the fallback for every other case.
            boolean previouslyDisplayed = renderQuestion();
            if (!previouslyDisplayed) {
                getQuestionAnswerApiResponse(newQuestionAskedData.getQuestionId() + "");
            }
            // The timer starts in either case, even while the thread request is still pending.
            initTimer();
        }

        return view;
    }

    /**
     * Returns whether the question could be shown from URL parameters alone. Its analytics calls
     * match the ones in the API path, so whichever path renders the question records the same
     * Chat_Received event.
     */
    private boolean renderQuestion() {
        boolean previouslyDisplayed = false;
        if (!TextUtils.isEmpty(newQuestionAskedData.getWebUrl())) {

            Uri uri = Uri.parse(newQuestionAskedData.getWebUrl());
            String questionText = uri.getQueryParameter("e_question_text");
            if (!TextUtils.isEmpty(questionText)) {
                previouslyDisplayed = true;
                String eImageUrl = uri.getQueryParameter("e_image_url");
                // getQueryParameter returns null for an absent parameter, so trim is guarded.
                if (eImageUrl != null) {
                    eImageUrl = eImageUrl.trim();
                }
                // Tags are stripped first, then Html.fromHtml decodes entities to plain text, then
                // the first character is capitalised.
                questionText = CommonUtils.removeHTMLTags(questionText).trim();
                questionText = Html.fromHtml(questionText).toString();
                questionText = Utils.makeFirstCharCapital(questionText);

                String imageUrl = null;
                if (!TextUtils.isEmpty(eImageUrl)) {
                    if (eImageUrl.contains("http")) {
                        imageUrl = eImageUrl.replace("http:", "https:");
                    } else {
                        imageUrl = "https:" + eImageUrl;
                    }
                }

                showQuestion(questionText, imageUrl);
                String gradeName = uri.getQueryParameter("e_grade_name");
                String subjectName = uri.getQueryParameter("e_subject_name");
                String chapterName = uri.getQueryParameter("e_chapter_name");
                tvTitle.setText("Class " + gradeName);
                String subtitleString = "";
                // The literal string "null" counts as missing. The chapter is appended only after
                // a subject: subject "Physics" with chapter "Optics" gives "Physics, Optics",
                // while an empty subject gives "" even when a chapter is present.
                if (!TextUtils.isEmpty(subjectName) && !subjectName.equalsIgnoreCase("null")) {
                    subtitleString = subjectName;
                }
                if (!TextUtils.isEmpty(chapterName) && !chapterName.equalsIgnoreCase("null")
                        && !TextUtils.isEmpty(subtitleString)) {
                    subtitleString += ", " + chapterName;
                }
                tvSubtitle.setText(subtitleString);
                Map<String, Object> mp = new HashMap<>();
                mp.put("QuestionId", Utils.parseInt(newQuestionAskedData.getQuestionId() + ""));
                mp.put("SubjectName", subjectName + "");
                mp.put("UserId", Utils.parseInt(newQuestionAskedData.getAskingUserId()));
                Utils.trackWebEngageEvent("Chat_Received", mp);
                AnAManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId() + "",
                        newQuestionAskedData.getQuestionId() + "", "3");
            }
        }
        return previouslyDisplayed;
    }

    private void initUi(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvSubtitle = (TextView) view.findViewById(R.id.tvSubtitle);
        ivSource = (ImageView) view.findViewById(R.id.ivSource);
        tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
        questionImage = (FeedImageView) view.findViewById(R.id.questionImage);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("New Question");
        // Dividing the pixel dimension by density gives its dp value, which Utils.convertDpToPixel
        // turns into the image's maximum height.
        final float heightDP = getResources().getDimension(R.dimen.mn_192dp) / getResources().getDisplayMetrics().density;
        questionImage.applyCustomMaxHeight(Utils.convertDpToPixel(heightDP, getActivity()));
        // A centred placeholder image stays in place until showQuestion loads a URL or hides the
        // view.
        questionImage.setScaleType(ImageView.ScaleType.CENTER);
        questionImage.setImageResource(R.drawable.ic_panorama_48dp);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        reqProgressBar = (ProgressBar) view.findViewById(R.id.reqProgressBar);

        // INVISIBLE rather than GONE keeps the icon's space in the layout for questions that are
        // not lightning questions.
        if (newQuestionAskedData != null) {
            if (newQuestionAskedData.isLightning()) {
                ivSource.setVisibility(View.VISIBLE);
            } else {
                ivSource.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Controls only the request spinner; the countdown uses progressBar.
     */
    private void showProgressBar(boolean show) {
        if (show) {
            reqProgressBar.setVisibility(View.VISIBLE);
        } else {
            reqProgressBar.setVisibility(View.GONE);
        }
    }

    private void getQuestionAnswerApiResponse(String questionId) {
        // When offline, only a toast appears, no request is sent, and the question text stays
        // empty for this fragment.
        if (NetworkUtils.isConnected(getActivity())) {
            showProgressBar(true);
            new AnAManager(new AnAParser(), NewQuestionAskedFragment.this)
                    .getQuestionThread("ASKANSWER_QUESTION_THREAD_TAG", questionId);
        } else {
            CommonUtils.showToast(getActivity(), "No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * Responses are routed by tag. The request spinner is hidden for every tag, including
     * assignment checks that never showed it, which has no visible effect.
     */
    @Override
    public void onAPIResponse(AppData data, String tag) {
        showProgressBar(false);
        if (data == null || !data.isSucceeded()) {
            // A failed assignment check must clear the flag, or the timer would never send another
            // check.
            if ("HAS_QUESTION_ASSIGNED".equals(tag)) {
                isPreviousReqFinished = true;
            }
            // getActivity is null once the fragment is detached, so errors are dropped then.
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).handleCommonErrors(data);
            }
        } else {
            switch (tag) {
                case "ASKANSWER_QUESTION_THREAD_TAG":
                    // The cast relies on the parser returning AskandAnswerInitData for this tag.
                    AskandAnswerInitData askandAnswerInitData = (AskandAnswerInitData) data;
                    AskandAnswerExpertQuestionData askandAnswerExpertQuestionData = askandAnswerInitData.getAskandAnswerExpertQuestionData();
                    // The asker is looked up by the question's userId. The raw grade id is used
                    // when that user is missing or has an empty or "null" grade name.
                    AskandAnswerUserData askandAnswerUserData = askandAnswerInitData.getUsersMap().get(askandAnswerExpertQuestionData.getUserId());
                    if (askandAnswerUserData != null) {
                        String gradeName = askandAnswerUserData.getGradeName();
                        if (!TextUtils.isEmpty(gradeName) && !gradeName.equalsIgnoreCase("null")) {
                            tvTitle.setText("Class " + gradeName);
                        } else {
                            tvTitle.setText("Class " + askandAnswerExpertQuestionData.getGradeId());
                        }
                    } else {
                        tvTitle.setText("Class " + askandAnswerExpertQuestionData.getGradeId());
                    }
                    String subtitleString = "";
                    if (!TextUtils.isEmpty(askandAnswerExpertQuestionData.getSubjectName()) && !askandAnswerExpertQuestionData.getSubjectName().equalsIgnoreCase("null")) {
                        subtitleString = askandAnswerExpertQuestionData.getSubjectName();
                    }
                    // Same subtitle rule as renderQuestion: a chapter appears only after a valid
                    // subject.
                    if (!TextUtils.isEmpty(askandAnswerExpertQuestionData.getChapterName()) && !askandAnswerExpertQuestionData.getChapterName().equalsIgnoreCase("null")
                            && !TextUtils.isEmpty(subtitleString)) {
                        subtitleString += ", " + askandAnswerExpertQuestionData.getChapterName();
                    }
                    tvSubtitle.setText(subtitleString);
                    // Stored for getQuestionData; this is the only place it is set.
                    questionData = askandAnswerExpertQuestionData;
                    String questionHTML = askandAnswerExpertQuestionData.getHtml();
                    displayAskedQuestion(questionHTML);
                    Map<String, Object> mp = new HashMap<>();
                    mp.put("QuestionId", Utils.parseInt(newQuestionAskedData.getQuestionId() + ""));
                    mp.put("SubjectId", Utils.parseInt(askandAnswerExpertQuestionData.getSubjectId()));
                    mp.put("SubjectName", askandAnswerExpertQuestionData.getSubjectName() + "");
                    mp.put("UserId", Utils.parseInt(askandAnswerExpertQuestionData.getUserId()));
                    Utils.trackWebEngageEvent("Chat_Received", mp);
                    AnAManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId() + "",
                            newQuestionAskedData.getQuestionId() + "", "3");
                    break;
                case "HAS_QUESTION_ASSIGNED":
                    isPreviousReqFinished = true;
                    AssignData assignData = (AssignData) data;
                    // When the question is not yet assigned nothing happens, and the timer keeps
                    // checking every third tick.
                    if (assignData.isAssigned()) {
                        // The locally stored copy of the question is deleted before the host is
                        // asked to remove the page.
                        new AnAManager().deleteNewQuestionDataById(assignData.getQuestionId());
                        Map<String, Object> mpData = new HashMap<>();
                        mpData.put("QuestionId", Utils.parseInt(newQuestionAskedData.getQuestionId() + ""));
                        mpData.put("assignedTo", assignData.getAssignedTo() + "");
                        Utils.trackWebEngageEvent("Chat call auto-dismissed", mpData);
                        AnAManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId() + "",
                                newQuestionAskedData.getQuestionId() + "", "8");
                        removeThisFragment();
                    }
                    break;
            }
        }
    }

    @Override
    public void onInternalServerError(String error, String tag) {
        showProgressBar(false);
        switch (tag) {
            case "HAS_QUESTION_ASSIGNED":
                isPreviousReqFinished = true;
                break;
        }
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLongToast(error);
        }
    }

    @Override
    public void onAPIParsingException(JSONException exception, String tag) {
        showProgressBar(false);
        switch (tag) {
            case "HAS_QUESTION_ASSIGNED":
                isPreviousReqFinished = true;
                break;
        }
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLongToast(exception.getMessage());
        }
    }

    /**
     * Only notifies the host; it does not stop the timer or remove the fragment itself.
     */
    private void removeThisFragment() {
        if (onFinishQuestionTimeListener != null) {
            onFinishQuestionTimeListener.onFinishQuestionTime(newQuestionAskedData, position);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (eligibleForRemove) {
                removeThisFragment();
            }
        }
    }

    private void initTimer() {
        // Example: a wait time of 5 minutes gives a total of 300000 ms; with 120000 ms left, the
        // bar starts at 40 percent.
        long leftTimeMS = Utils.getLeftTimeMSForWaiting(newQuestionAskedData);
        if (leftTimeMS > 0) {
            startTimer(leftTimeMS, (newQuestionAskedData.getWaitTime() * 1000) * 60);
        } else {
            eligibleForRemove = true;
        }
    }

    /**
     * Setting the field to null makes repeated calls harmless.
     */
    public void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * totalAllowedTimeForWait is the full wait in milliseconds and scales the progress bar;
     * timeLeftMS is how long this countdown actually runs.
     */
    public void startTimer(long timeLeftMS, final long totalAllowedTimeForWait) {
        countDownTimer = null;
        countDownTimer = new CountDownTimer(timeLeftMS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Percentage of the full wait that remains: 90000 ms left of 300000 gives 30.
                long progress = (100 * millisUntilFinished) / totalAllowedTimeForWait;
                progressBar.setProgress((int) progress);
                // Example: 3725000 ms gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05".
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) (millisUntilFinished / (1000 * 60 * 60));
                String timerStr = getPaddedString(hours) + ":" + getPaddedString(minutes) + ":" + getPaddedString(seconds);
                toolbar.setSubtitle("You have " + timerStr + " to accept this question");
                // Poll the assignment status on every third tick
                assignApiCounter++;
                // If a check is still pending at a third tick, that check is skipped and the next
                // one waits for the next multiple of 3 after the response arrives.
                if (assignApiCounter % 3 == 0 && isPreviousReqFinished) {
                    isPreviousReqFinished = false;
                    new AnAManager(new AnAParser(), NewQuestionAskedFragment.this)
                            .isQuestionAlreadyAssigned(newQuestionAskedData.getQuestionId(), "HAS_QUESTION_ASSIGNED");
                }
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
                removeThisFragment();
            }
        };
        countDownTimer.start();
    }

    /**
     * Pads single digits to two places, so 7 becomes "07" and 12 stays "12".
     */
    private synchronized String getPaddedString(int n) {
        if (n < 10) {
            return "0" + n;
        } else {
            return n + "";
        }
    }

    /**
     * When the HTML has an image, the text comes only from the part before the first "<img", and
     * is kept only if that part contains no src=". The image is the first entry from
     * CommonUtils.parseImageTag, moved to https.
     */
    private void displayAskedQuestion(String questionHTML) {
        String questionText = null;
        String imageUrl = null;
        if (questionHTML.contains("<img")) {
            String[] spiltArray = questionHTML.split("<img");
            String questionTextFromHTML = "";
            if (!spiltArray[0].contains("src=\"")) {
                questionTextFromHTML = CommonUtils.removeHTMLTags(spiltArray[0]);
            }
            ArrayList<String> list = CommonUtils.parseImageTag(questionHTML);
            // If no image entry is found, both values stay null, so showQuestion hides the text
            // and the image.
            if (list.size() > 0) {
                imageUrl = list.get(0);
                imageUrl = imageUrl.replace("http:", "https:");
                questionText = Html.fromHtml(questionTextFromHTML.trim()).toString();
                questionText = Utils.makeFirstCharCapital(questionText);
            }
        } else {
            questionText = CommonUtils.removeHTMLTags(questionHTML).trim();
            questionText = Html.fromHtml(questionText).toString();
            questionText = Utils.makeFirstCharCapital(questionText);
        }
        showQuestion(questionText, imageUrl);
    }

    /**
     * A null or empty URL hides the image. Otherwise a tap opens ImageViewerActivity with a
     * one-element "imageUrls" list.
     */
    private void showQuestion(String questionText, final String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            questionImage.setVisibility(View.VISIBLE);
            questionImage.setImageUrl(imageUrl, QuavodorApplication.getInstance().getImageLoader());
            questionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    ArrayList<String> list = new ArrayList<>();
                    list.add(imageUrl);
                    bundle.putStringArrayList("imageUrls", list);
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).openActivity(ImageViewerActivity.class, bundle);
                    }
                }
            });
        } else {
            questionImage.setVisibility(View.GONE);
        }
        // Only null hides the text view; an empty string is still set on it.
        if (questionText != null) {
            tvQuestion.setText(questionText);
        } else {
            tvQuestion.setVisibility(View.GONE);
        }
    }

    /* package */ AskandAnswerExpertQuestionData questionData;

    /**
     * Returns null when the question was rendered from the web URL, or before the thread response
     * arrives.
     */
    public AskandAnswerExpertQuestionData getQuestionData() {
        return questionData;
    }

    //region|| Life-cycle
    @Override
    public void onDestroy() {
        // Cancelling the timer here and in onDetach stops ticks from touching views or sending
        // assignment checks after the fragment is gone.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        stopTimer();
        super.onDetach();
    }
    //endregion
}
