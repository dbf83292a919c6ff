/*
 * Runs the full-screen, ringing screen for incoming questions, where the signed-in user can
 * accept, mute or reject the questions that AnAManager holds, one question per ViewPager page. On
 * creation it asks the server whether the first active question is already assigned. The
 * HAS_QUESTION_ASSIGNED reply in onAPIResponse then either closes the screen or renders the pager
 * and starts a count-down timer that keeps the ringtone going. Accepting runs three asynchronous
 * steps through onAPIResponse: ACCEPT_STUDENT_CHAT, then creation of a two-person chat group, then
 * CONNECT_TO_STUDENT, which ends in the chat screen. A broadcast receiver feeds pull-backs and new
 * questions into the shared newQuestionAskedDataList. Removals from pull-back, expiry and
 * rejection go through refreshAdapter, which closes the screen once that list is empty.
 */
package com.quavodor.chat.modules.doubts.controller.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.applozic.mobicomkit.api.people.ChannelInfo;
import com.applozic.mobicommons.people.channel.Channel;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.controller.HomeWatcher;
import com.quavodor.chat.application.controller.OnHomePressedListener;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.application.widgets.bounce_button.CustomBounceButton;
import com.quavodor.chat.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.chat.modules.doubts.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.chat.modules.doubts.controller.NewQuestionListener;
import com.quavodor.chat.modules.doubts.controller.NotificationIntentService;
import com.quavodor.chat.modules.doubts.controller.QuestionPullBackListener;
import com.quavodor.chat.modules.doubts.controller.adapters.NewQuestionViewPagerAdapter;
import com.quavodor.chat.modules.doubts.model.data.AssignData;
import com.quavodor.chat.modules.doubts.model.data.NewQuestionAskedData;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.modules.doubts.model.manager.CreateGroupOfTwoTask;
import com.quavodor.chat.modules.doubts.model.parser.AnAParser;
import com.quavodor.chat.modules.user.model.manager.PushNotificationManager;
import com.quavodor.chat.modules.user.model.parser.PushNotificationParser;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Button presses arrive through the overridden setResult with the pressed view's id, and server
 * replies arrive through the OnAPIResponseListener methods.
 */
public class NewQuestionAskedActivity extends BaseActivity implements OnAPIResponseListener, QuestionPullBackListener, NewQuestionListener, NewQuestionAskedFragment.OnFinishQuestionTimeListener, CustomBounceButton.ITouchCallbacks {

    private ViewPager questionViewPager;
    private View pleaseWaitView;
    /**
     * Ringtone in use; playRingtone replaces it with a fresh instance whenever it has stopped, and
     * finish, onDestroy and every button action stop it.
     */
    private Ringtone currentRingtone;
    /**
     * Questions in page order; the pager's current item is used directly as an index into this
     * list, so the adapter must get refreshList after every change.
     */
    private List<NewQuestionAskedData> newQuestionAskedDataList;
    private NewQuestionViewPagerAdapter newQuestionViewPagerAdapter;
    /**
     * Chat group returned by CreateGroupOfTwoTask; onAPIResponse opens the chat for
     * CONNECT_TO_STUDENT only once this is set.
     */
    Channel channel;
    /**
     * Question being acted on, shared across the asynchronous accept steps;
     * postAcknowledgementToServer, trackActionButtons and onRejectQuestion overwrite it with the
     * current page, while createGroupOfTwo and connectToStudent fill it only when it is null.
     */
    NewQuestionAskedData newQuestionAskedData;
    /**
     * Drives the ringing loop: each one-second tick restarts the ringtone if it has ended.
     */
    CountDownTimer ringToneCountDownTimer;
    /**
     * Created only when the assignment check starts, which is why onDestroy checks it for null.
     */
    HomeWatcher mHomeWatcher;
    // Ui buttons
    private CustomBounceButton acceptButton;
    private CustomBounceButton silentButton;
    private CustomBounceButton rejectButton;
    /**
     * Set by the first button callback and never cleared, so from then on playRingtone no longer
     * restarts the tone on this screen.
     */
    boolean isMutePressed = false;
    private AppNotificationBridgeBroadcastReceiver appNotificationBridgeBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_question_asked);
        //to show over the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Paired with unRegisterReceiverForNotification in onDestroy, so the receiver lives
        // exactly as long as the activity.
        registerReceiverForNotification();
        // Reports the launching push notification, if the intent carried one.
        trackNotification(getIntent().getExtras());

        initUi();
        // True here means no active question was stored at all; otherwise a HAS_QUESTION_ASSIGNED
        // request is in flight, and rendering waits for its reply in onAPIResponse.
        boolean isAssigned = checkIfQuestionIsAlreadyAssigned();
        if (isAssigned) {
            stopRingtone();
            finish();
        } else {
            startWatchingHomeButtonPress();
            Utils.trackWebEngageEvent("CHAT_QUESTION_CALL_SCREEN_RENDERED");
        }

    }

    private void showPleaseWaitScreen(boolean isShow) {
        if (isShow) {
            pleaseWaitView.setVisibility(View.VISIBLE);
        } else {
            pleaseWaitView.setVisibility(View.GONE);
        }
    }

    /**
     * Prefetches the first question's image and asks the server whether that question is already
     * taken; the reply arrives in onAPIResponse under HAS_QUESTION_ASSIGNED. Returns true only
     * when nothing is stored to show, in which case the caller finishes at once. The progress
     * dialog opened here is hidden by the response callbacks.
     */
    private boolean checkIfQuestionIsAlreadyAssigned() {
        showProgressDialog(this);
        AnAManager manager = new AnAManager(new AnAParser(), this);
        List<NewQuestionAskedData> newQuestionAskedDataList = manager.getActiveQuestions();
        if (newQuestionAskedDataList != null && !newQuestionAskedDataList.isEmpty()) {
            Utils.fetchImageFromNetwork(getQuestionImage(newQuestionAskedDataList.get(0).getWebUrl()));
            manager.isQuestionAlreadyAssigned(newQuestionAskedDataList.get(0).getQuestionId(), "HAS_QUESTION_ASSIGNED");
            return false;
        }
        return true;
    }

    /**
     * Reads the e_image_url query parameter from the question's web URL, decoded and trimmed, and
     * returns null when the parameter is absent; for example a URL ending in
     * ?e_image_url=%20pic.png%20 yields pic.png.
     */
    private String getQuestionImage(String webUrl) {
        String imageUrl = Uri.parse(webUrl).getQueryParameter("e_image_url");
        if (imageUrl != null)
            return imageUrl.trim();
        return imageUrl;
    }

    private void delayQuestionRendering(final int delayInMins) {
        showQuestionAndPlayRingtone();
    }

    /**
     * When setUpViewPager leaves nothing to show, the screen stops ringing and closes. Otherwise
     * the ringing loop runs for 120000 ms, two minutes of one-second ticks. An acceptQuestion
     * extra in the launching intent then starts the accept path at once, as if the accept button
     * had been pressed.
     */
    private void showQuestionAndPlayRingtone() {
        if (setUpViewPager()) {
            stopRingtone();
            finish();
        } else {
            startRingToneTimer(120000L);
            if (getIntent().getBooleanExtra("acceptQuestion", false)) {
                setResult(R.id.accept_button, true);
            }
        }
    }

    //show questions in ViewPager
    private boolean setUpViewPager() {
        // Reloads from storage and replaces any list built earlier, including entries added by
        // onNewQuestionReceived.
        newQuestionAskedDataList = new AnAManager().getActiveQuestions();
        if (newQuestionAskedDataList == null || newQuestionAskedDataList.isEmpty()) {
            return true;
        }


        // Runs before the validity filter, so the notifications of invalid questions are cleared
        // as well.
        removeNotifications();

        //remove invalid questions
        for (int i = 0; i < newQuestionAskedDataList.size(); i++) {
            NewQuestionAskedData data = newQuestionAskedDataList.get(i);
            if (!Utils.isValidNewQuestion(data)) {
                newQuestionAskedDataList.remove(i);
                new AnAManager().deleteNewQuestionDataById(data.getQuestionId());
                i--;
            }
        }
        if (newQuestionAskedDataList.isEmpty()) {
            return true;
        } else {
            // The adapter and the page indicator work on this same list instance, which later
            // methods change before calling refreshList.
            newQuestionViewPagerAdapter = new NewQuestionViewPagerAdapter(getSupportFragmentManager(), newQuestionAskedDataList);
            questionViewPager.setAdapter(newQuestionViewPagerAdapter);
            PageIndicatorView pageIndicatorView = findViewById(R.id.pageIndicatorView);
            pageIndicatorView.setViewPager(questionViewPager);
        }
        return false;
    }

    //remove question from notification bar
    private void removeNotifications() {
        if (newQuestionAskedDataList != null) {
            for (NewQuestionAskedData data : newQuestionAskedDataList) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Each notification is cancelled under an id equal to the question id parsed
                    // as an int.
                    notificationManager.cancel(Utils.parseInt(data.getQuestionId() + ""));
                }
            }
        }
    }


    // To track home button is pressed when new question is rendered
    private void startWatchingHomeButtonPress() {
        // A home press counts as a mute for tracking, hands pending work to
        // NotificationIntentService and relaunches the app from SplashActivity on a cleared task.
        // A long press only records the mute. onDestroy stops the watcher.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                try {
                    muteButtonTrack("home_key");
                    NotificationIntentService.enqueueWork(NewQuestionAskedActivity.this);
                    openActivityClearTask(SplashActivity.class,null);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onHomeLongPressed() {
                muteButtonTrack("recent_key");
            }
        });
        mHomeWatcher.startWatch();
    }

    private void registerReceiverForNotification() {
        // Routes pull-back and new-question broadcasts to this activity's onQuestionPullBack and
        // onNewQuestionReceived.
        appNotificationBridgeBroadcastReceiver = new AppNotificationBridgeBroadcastReceiver()
                .addQuestionPullBackListener(this);
        appNotificationBridgeBroadcastReceiver.addNewQuestionListener(this);
        IntentFilter intentFilter = new IntentFilter("com.quavodor.mn_expert.ACTION_QUESTION_PULLBACK");
        intentFilter.addAction("com.quavodor.mn_expert.ACTION_NEW_QUESTION_ASKED");
        registerReceiver(appNotificationBridgeBroadcastReceiver, intentFilter);
    }

    private void unRegisterReceiverForNotification() {
        // The null check covers a receiver that was never created; the listeners are detached
        // before the receiver itself is unregistered.
        if (appNotificationBridgeBroadcastReceiver != null) {
            appNotificationBridgeBroadcastReceiver.removeQuestionPullBackListener(this);
            appNotificationBridgeBroadcastReceiver.removeNewQuestionListener(this);
            unregisterReceiver(appNotificationBridgeBroadcastReceiver);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onCreate: the ringtone, receiver, timer and home watcher are all
        // released, however the screen was closed.
        stopRingtone();
        unRegisterReceiverForNotification();
        stopRingToneTimer();
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }

        Utils.trackWebEngageEvent("CHAT_QUESTION_CALL_SCREEN_DISMISSED");
    }

    /**
     * Cancelling the timer does not silence a tone that is already playing, so the ringtone is
     * stopped too.
     */
    private void stopRingToneTimer() {
        if (ringToneCountDownTimer != null) {
            ringToneCountDownTimer.cancel();
        }
        stopRingtone();
    }

    @Override
    public void onFinishQuestionTime(NewQuestionAskedData data, int position) {
        if (newQuestionAskedDataList != null && newQuestionAskedDataList.get(position).getQuestionId() == data.getQuestionId()) {
            newQuestionAskedDataList.remove(position);
            refreshAdapter(data.getQuestionId());
        }

    }

    @Override
    public void onQuestionPullBack(String questionId) {
        // Tracking errors are caught so they cannot prevent the removal below.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("QuestionId", Utils.parseInt(questionId + ""));
            Utils.trackWebEngageEvent("Chat_pull_back_notification_received", map);
            AnAManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId() + "", questionId + "", "22");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (newQuestionAskedDataList != null) {
            // Removal matches through NewQuestionAskedData equality against an object that carries
            // only the id. refreshAdapter deletes the stored copy whether or not a list entry
            // matched.
            newQuestionAskedDataList.remove(new NewQuestionAskedData().setQuestionId(Utils.parseLong(questionId, 0L)));
            refreshAdapter(Utils.parseLong(questionId, 0L));
        }
    }

    @Override
    public void setResult(int resultCode, boolean fromTaskBar) {
        // Set before the switch, so any button, accept and reject included, ends the ringing loop
        // for good.
        isMutePressed = true;
        switch (resultCode) {
            case R.id.accept_button:
                stopRingtone();
                // Accept starts the asynchronous steps; the tracking call that follows also
                // refreshes newQuestionAskedData from the current page.
                onAcceptQuestion();
                trackActionButtons("Chat_Picked", null);
                acceptButton.resetActionConsumed();
                break;

            case R.id.silent_button:
                stopRingtone();
                // Muting only silences the tone and hides its own button; the question stays on
                // screen.
                silentButton.setVisibility(View.GONE);
                muteButtonTrack("mute_button");
                silentButton.resetActionConsumed();
                break;

            case R.id.reject_button:
                stopRingtone();
                trackActionButtons("Chat_Declined",null);
                // Reject acts on whichever page is current, and onRejectQuestion checks the id
                // again against that page.
                newQuestionAskedData = getCurrentSelectedQuestionData();
                if (newQuestionAskedData != null)
                    onRejectQuestion(newQuestionAskedData.getQuestionId());
                rejectButton.resetActionConsumed();
                break;
        }
    }

    /**
     * Records a Chat_Mute event tagged with how the user silenced the call: mute_button, home_key
     * or recent_key.
     */
    private void muteButtonTrack(String silenceType) {
        Map<String, Object> muteTypeMap = new HashMap<>();
        muteTypeMap.put("mute_type", silenceType);
        trackActionButtons("Chat_Mute", muteTypeMap);
    }

    /**
     * Sends an analytics event for the current page's question, carrying its id, the subject name
     * and the asking user id, and then the matching server event code. Returns without tracking
     * when no question is current. Exceptions are caught so a tracking error does not stop the
     * button action. As a side effect it overwrites newQuestionAskedData.
     */
    private void trackActionButtons(String button,Map<String,Object> map){
        try {
            newQuestionAskedData = getCurrentSelectedQuestionData();
            if(newQuestionAskedData == null){
                return;
            }
            if(map == null) {
                map = new HashMap<>();
            }
            map.put("QuestionId",Utils.parseInt(newQuestionAskedData.getQuestionId()+""));
            // A missing e_subject_name parameter becomes the text "null" through string
            // concatenation.
            map.put("SubjectName",Uri.parse(newQuestionAskedData.getWebUrl()).getQueryParameter("e_subject_name")+"");
            map.put("UserId",Utils.parseInt(newQuestionAskedData.getAskingUserId()));
            Utils.trackWebEngageEvent(button, map);
            trackAnAEvents(button,newQuestionAskedData.getQuestionId());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the three button event names to the codes passed to AnAManager.trackANAEvents; any
     * other name leaves the code empty, and nothing is sent.
     */
    private void trackAnAEvents(String button,long questionId){
        String anAEventCode = "";
        switch (button){
            case "Chat_Picked":
                anAEventCode = "4";
                break;
            case "Chat_Declined":
                anAEventCode = "6";
                break;
            case "Chat_Mute":
                anAEventCode = "5";
                break;
        }

        if(!TextUtils.isEmpty(anAEventCode))
        AnAManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId()+"",questionId+"",anAEventCode);

    }

    private void hideControlButtons() {
        acceptButton.setVisibility(View.GONE);
        silentButton.setVisibility(View.GONE);
        rejectButton.setVisibility(View.GONE);
    }

    /**
     * Callers have already checked the list for null. The question is deleted from storage even
     * when no adapter exists yet, and the screen closes once no questions remain.
     */
    private void refreshAdapter(long questionId) {
        if (newQuestionViewPagerAdapter != null) {
            newQuestionViewPagerAdapter.refreshList(newQuestionAskedDataList);
        }
        new AnAManager().deleteNewQuestionDataById(questionId);

        if (newQuestionAskedDataList.isEmpty()) {
            finish();
        }
    }


    /**
     * Reports a notification open only when the bundle carries a non-empty messageId and a
     * non-zero action; Bundle.getInt returns 0 for a missing key, so bundles without an action are
     * skipped. Action 2 is reported as 3 and action 4 as 5, and other values pass through
     * unchanged.
     */
    private void trackNotification(Bundle bundle) {
        if (bundle == null)
            return;

        String messageId = bundle.getString("messageId");
        int action = bundle.getInt("action");
        if (!TextUtils.isEmpty(messageId) && action != 0) {
            if (action == 2) {
                action = 3;
            }

            if (action == 4) {
                action = 5;
            }

            new PushNotificationManager(new PushNotificationParser(), this).postNotificationTracking("track_notifications", "NE", messageId, action);
        }
    }

    @Override
    public void onNewQuestionReceived(NewQuestionAskedData data, Bundle bundle) {
        if (data == null) {
            return;
        }
        trackNotification(bundle);
        if (newQuestionAskedDataList == null) {
            newQuestionAskedDataList = new ArrayList<>();
        }
        if (!newQuestionAskedDataList.contains(data)) {
            newQuestionAskedDataList.add(data);
        }

        if (newQuestionViewPagerAdapter != null) {
            newQuestionViewPagerAdapter.refreshList(newQuestionAskedDataList);
        }
    }


    private void initUi() {
        questionViewPager = findViewById(R.id.questionViewPager);
        pleaseWaitView = findViewById(R.id.pleaseWaitView);

        acceptButton = findViewById(R.id.accept_button);
        silentButton = findViewById(R.id.silent_button);
        rejectButton = findViewById(R.id.reject_button);
        acceptButton.initAnimation(acceptButton, true);
        silentButton.initAnimation(silentButton, false);
        rejectButton.initAnimation(rejectButton, false);


        // Routes audio to the speaker and points the hardware volume keys at the ring stream, so
        // those keys adjust the ringtone while this screen is shown.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);
        setVolumeControlStream(AudioManager.STREAM_RING);

    }

    /**
     * Called on every timer tick. It creates and starts a new Ringtone from the device's default
     * ringtone only when none is playing and no button has been pressed, so the tone repeats for
     * the timer's duration. Any exception while getting or playing the tone is caught and logged.
     */
    private void playRingtone() {
        try {
            if ((currentRingtone == null || !currentRingtone.isPlaying()) && !isMutePressed  ) {
                currentRingtone = RingtoneManager.getRingtone(this, RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE));
                currentRingtone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRingtone() {
        // Does nothing when no tone exists or it has already ended, so the many callers can invoke
        // it repeatedly.
        if (currentRingtone != null && currentRingtone.isPlaying()) {
            currentRingtone.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // back press is ignored on this screen
    }


    /**
     * Returns the list entry at the pager's current index. It returns null for a missing or empty
     * list, and also when that index is out of range, which the caught exception covers.
     */
    private NewQuestionAskedData getCurrentSelectedQuestionData() {
        if (newQuestionAskedDataList != null && !newQuestionAskedDataList.isEmpty()) {
            try {
                return newQuestionAskedDataList.get(questionViewPager.getCurrentItem());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Ignores the request unless questionId matches the question on the current page; both the
     * reject button and the error popup in onAPIResponse come through here.
     */
    public void onRejectQuestion(long questionId) {
        try {
            newQuestionAskedData = getCurrentSelectedQuestionData();
            if (newQuestionAskedData == null) {
                return;
            }
            if (questionId != newQuestionAskedData.getQuestionId()) {
                return;
            }
            onFinishQuestionTime(newQuestionAskedData, questionViewPager.getCurrentItem());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the two-person chat group keyed by the question id, with the asking user as its
     * member. On success the channel is stored and connectToStudent runs. On failure the error is
     * recorded and a retry is offered that reruns this method with the same newQuestionAskedData.
     */
    private void createGroupOfTwo() {
        if (newQuestionAskedData == null) {
            newQuestionAskedData = getCurrentSelectedQuestionData();
        }
        if (newQuestionAskedData == null) {
            return;
        }
        List<String> activeMemberList = new ArrayList<>();
        activeMemberList.add(newQuestionAskedData.getAskingUserId() + "@chatapp.example");
        ChannelInfo channelInfo = new ChannelInfo(newQuestionAskedData.getQuestionId() + "", activeMemberList);
        channelInfo.setClientGroupId(newQuestionAskedData.getQuestionId() + "");
        channelInfo.setType(Channel.GroupType.GROUPOFTWO.getValue().shortValue());

        CreateGroupOfTwoTask createGroupOfTwoTask = new CreateGroupOfTwoTask(this, channelInfo, new CreateGroupOfTwoTask.TaskListenerInterface() {
            @Override
            public void onSuccess(Channel channel, Context context) {
                NewQuestionAskedActivity.this.channel = channel;
                connectToStudent();
            }

            @Override
            public void onFailure(String error, Context context) {
                hideProgressDialog();
                Map<String, Object> map = new HashMap<>();
                map.put("ApplozicError", error);
                Utils.trackWebEngageEvent("Applozic Error while creating group", map);
                showPopupMessage("Hey, Something went wrong!", "Heads Up!", "Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createGroupOfTwo();
                    }
                });
            }
        });
        // On success the dialog stays up until the CONNECT_TO_STUDENT reply hides it.
        showProgressDialog(this);
        createGroupOfTwoTask.execute();
    }

    /**
     * Last server step of accepting: it sends the group, expert, student and question ids under
     * CONNECT_TO_STUDENT. A successful reply opens the chat, and an internal server error offers a
     * retry of this step.
     */
    private void connectToStudent() {
        if (newQuestionAskedData == null) {
            newQuestionAskedData = getCurrentSelectedQuestionData();
        }
        if (newQuestionAskedData == null) {
            return;
        }
        AnAManager manager = new AnAManager(new AnAParser(), this);
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("groupId", newQuestionAskedData.getQuestionId() + "");
        paramMap.put("expertId", QuavodorApplication.getInstance().getLoggedInUserId() + "");
        paramMap.put("studentId", newQuestionAskedData.getAskingUserId() + "");
        paramMap.put("questionId", newQuestionAskedData.getQuestionId() + "");
        manager.connectStudentChat("CONNECT_TO_STUDENT", paramMap);

    }

    /**
     * Entry point of the accept steps; it posts ACCEPT_STUDENT_CHAT for the current page's
     * question.
     */
    public void onAcceptQuestion() {
        postAcknowledgementToServer();
    }

    private void postAcknowledgementToServer() {
        newQuestionAskedData = getCurrentSelectedQuestionData();
        if (newQuestionAskedData == null) {
            return;
        }
        showProgressDialog(this);
        AnAManager manager = new AnAManager(new AnAParser().setQuestionId(newQuestionAskedData.getQuestionId()), this);
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("groupId", newQuestionAskedData.getQuestionId() + "");
        paramMap.put("studentId", newQuestionAskedData.getAskingUserId() + "");
        paramMap.put("questionId", newQuestionAskedData.getQuestionId() + "");
        manager.acceptStudentChat("ACCEPT_STUDENT_CHAT", paramMap);
    }

    /**
     * Opens the expert chat for newQuestionAskedData, deletes that question from storage and tells
     * the application to pull new questions. The notification service work and finish run even
     * when channel is null.
     */
    private void openChatScreen(Channel channel) {
        if (channel != null) {
            final Bundle bundle = new Bundle();
            bundle.putInt("chatEndTime", newQuestionAskedData.getChatTime());
            bundle.putString("userId", newQuestionAskedData.getAskingUserId());
            bundle.putString("questionId", newQuestionAskedData.getQuestionId() + "");
            openActivity(ExpertChatActivity.class, bundle);
            new AnAManager().deleteNewQuestionDataById(newQuestionAskedData.getQuestionId());
            QuavodorApplication.getInstance().setPullNewQuestions(true);
        }
        NotificationIntentService.enqueueWork(this);
        finish();
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "CONNECT_TO_STUDENT":
                    // Without a created group the chat is not opened, and the screen stays as it
                    // is.
                    if (channel != null) {
                        openChatScreen(channel);
                    }
                    break;

                case "ACCEPT_STUDENT_CHAT":
                    createGroupOfTwo();
                    break;

                case "HAS_QUESTION_ASSIGNED":
                    // When the first question is already assigned it is deleted. Any remaining
                    // questions are still shown; otherwise, for a non-zero id, an auto-dismiss
                    // event is recorded, and the screen closes either way.
                    AssignData assignData = (AssignData) appData;
                    if (assignData.isAssigned()) {
                        new AnAManager().deleteNewQuestionDataById(assignData.getQuestionId());
                        List<NewQuestionAskedData> newQuestionAskedData = new AnAManager().getActiveQuestions();
                        if (newQuestionAskedData != null && !newQuestionAskedData.isEmpty()) {
                            delayQuestionRendering(assignData.getWaitUntilInSeconds());
                        } else {
                            if(assignData.getQuestionId() != 0){
                                Map<String,Object> map = new HashMap<>();
                                map.put("QuestionId",Utils.parseInt(assignData.getQuestionId()+""));
                                map.put("assignedTo",assignData.getAssignedTo()+"");
                                Utils.trackWebEngageEvent("Chat call auto-dismissed",map);
                                AnAManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId()+"",assignData.getQuestionId()+"","8");
                            }
                            finish();
                        }
                    } else {
                        // Not assigned, so the pager is rendered and the ringing starts.
                        delayQuestionRendering(assignData.getWaitUntilInSeconds());
                    }
                    break;
                default:
            }
        } else if (appData != null) {
            switch (requestTag) {
                case "ACCEPT_STUDENT_CHAT":
                    // For this error code the server message is shown, and on OK the question id
                    // carried in the response data is passed to onRejectQuestion, which removes it
                    // only if it is still the current page.
                    if (appData.getErrorCode() == 140009) {
                        showPopupMessage(appData.getErrorMessage(), "Heads Up!", "Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                long questionId = (long) appData.getData();
                                onRejectQuestion(questionId);
                            }
                        });
                    } else {
                        handleCommonErrors(appData);
                    }
                    break;
                default:
                    handleCommonErrors(appData);
            }
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        hideProgressDialog();
        showLongToast(errorMessage);
        switch (requestTag) {
            case "CONNECT_TO_STUDENT":
                showPopupMessage("Something went wrong!", "Heads Up!", "Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        connectToStudent();
                    }
                });
                break;
        }
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        hideProgressDialog();
        showLongToast(exception.getMessage());
    }

    /**
     * The timer calls onTick every 1000 ms until the given duration elapses; with 120000 ms that
     * is about 120 ticks, each re-arming the ringtone, and onFinish then stops it. The field's
     * previous timer reference is replaced by the new one.
     */
    public void startRingToneTimer(long timeStampToShowDialogOnResume) {
        ringToneCountDownTimer = null;

        ringToneCountDownTimer = new CountDownTimer(timeStampToShowDialogOnResume, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                playRingtone();
            }

            @Override
            public void onFinish() {
                stopRingtone();
            }
        };
        ringToneCountDownTimer.start();
    }

    @Override
    public void finish() {
        stopRingtone();
        stopRingToneTimer();
        super.finish();
    }
}
