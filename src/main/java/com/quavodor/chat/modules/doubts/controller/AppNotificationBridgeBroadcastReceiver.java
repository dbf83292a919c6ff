/*
 * Dispatches app broadcasts to in-app listeners according to the intent action. The listener lists
 * are static, so every instance of this receiver, including one the system creates itself, reads
 * the same registrations. The add and remove methods change those shared lists and return the
 * receiver, so calls can be chained. Question pull-back and chat-ended actions read ids from query
 * parameters of the intent's data Uri. A new question opens an activity when no listener is
 * registered, and the dismiss action cancels a notification and records a tracking event.
 */
package com.quavodor.chat.modules.doubts.controller;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.modules.diagnostic.model.TestNotificationListener;
import com.quavodor.chat.modules.doubts.controller.activities.NewQuestionAskedActivity;
import com.quavodor.chat.modules.doubts.model.data.NewQuestionAskedData;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;

import java.util.ArrayList;
import java.util.List;

public class AppNotificationBridgeBroadcastReceiver extends BroadcastReceiver {
    public static final String DISMISS_CALL_NOTIFICATION = "DISMISS_CALL_NOTIFICATION";
    public static final String PERMISSION = "com.quavodor.mn_expert.permission.NOTIFICATION_CALL_BACK";
    /**
     * A listener stays referenced from this static list until it is removed, even after the object
     * that registered it is gone.
     */
    private static List<QuestionPullBackListener> questionPullBackListeners = new ArrayList<>();
    private static List<EndChatListener> endChatListeners = new ArrayList<>();
    public static List<NewQuestionListener> newQuestionListeners = new ArrayList<>();
    private static List<TestNotificationListener> testNotificationListeners = new ArrayList<>();

    public AppNotificationBridgeBroadcastReceiver() {
    }

    /**
     * Duplicates are allowed. A listener added twice is called twice for each broadcast, and one
     * remove call drops only one of those entries.
     */
    public AppNotificationBridgeBroadcastReceiver addQuestionPullBackListener(QuestionPullBackListener questionPullBackListener) {
        questionPullBackListeners.add(questionPullBackListener);
        return this;
    }

    public AppNotificationBridgeBroadcastReceiver removeQuestionPullBackListener(QuestionPullBackListener questionPullBackListener) {
        questionPullBackListeners.remove(questionPullBackListener);
        return this;
    }

    public AppNotificationBridgeBroadcastReceiver addEndChatListener(EndChatListener endChatListener) {
        endChatListeners.add(endChatListener);
        return this;
    }

    public AppNotificationBridgeBroadcastReceiver removeEndChatListener(EndChatListener endChatListener) {
        endChatListeners.remove(endChatListener);
        return this;
    }

    public AppNotificationBridgeBroadcastReceiver addNewQuestionListener(NewQuestionListener newQuestionListener) {
        newQuestionListeners.add(newQuestionListener);
        return this;
    }

    public AppNotificationBridgeBroadcastReceiver removeNewQuestionListener(NewQuestionListener newQuestionListener) {
        newQuestionListeners.remove(newQuestionListener);
        return this;
    }

    public AppNotificationBridgeBroadcastReceiver addTestNotificationListener(TestNotificationListener testNotificationListener) {
        testNotificationListeners.add(testNotificationListener);
        return this;
    }

    public AppNotificationBridgeBroadcastReceiver removeTestNotificationListener(TestNotificationListener testNotificationListener) {
        testNotificationListeners.remove(testNotificationListener);
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception thrown while dispatching, including one from a listener, is caught and
        // printed. The listeners after it are skipped for that broadcast, but the app does not
        // crash.
        try {
            handleIntent(context, intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleIntent(Context context, Intent intent) {
        // A null action becomes "", which matches no case, so such an intent does nothing.
        switch (intent.getAction() != null ? intent.getAction() : "") {
            // 1) QuestionPullBackListeners
            case "com.quavodor.mn_expert.ACTION_QUESTION_PULLBACK": {
                // Without a data Uri, no listener is called. If the e_question_id parameter is
                // absent, each listener receives null.
                if (questionPullBackListeners != null && intent.getData() != null) {
                    for (QuestionPullBackListener qListener : questionPullBackListeners) {
                        String eQuestionId = intent.getData().getQueryParameter("e_question_id");
                        qListener.onQuestionPullBack(eQuestionId);
                    }
                }
                break;
            }
            // 2) ChatEndedListener
            case EndChatListener.ACTION_CHAT_ENDED: {
                if (endChatListeners != null && intent.getData() != null) {
                    for (EndChatListener pbListener : endChatListeners) {

                        // The query parameters map in order to questionId, toId, fromId and
                        // message. A parameter that is absent arrives as null.
                        pbListener.onChatEnded(intent.getData().getQueryParameter("e_question_id"),
                                intent.getData().getQueryParameter("e_user_id"),
                                intent.getData().getQueryParameter("e_chat_user_id"),
                                intent.getData().getQueryParameter("e_message"));
                    }
                }
                break;
            }
            // 3) NewQuestionListener
            case NewQuestionListener.ACTION_NEW_QUESTION_ASKED: {
                if (newQuestionListeners != null) {
                    // When no screen has registered, the question is shown in
                    // NewQuestionAskedActivity instead. When a listener is present, the activity
                    // is not started at all.
                    if (newQuestionListeners.isEmpty()) {
                        Intent activityIntent = new Intent(context, NewQuestionAskedActivity.class);
                        // NEW_TASK is needed because a receiver's context is not an activity, and
                        // CLEAR_TASK starts the activity in a cleared task.
                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (intent.getExtras() != null) {
                            // All extras are copied, so the activity reads the same data a
                            // registered listener would have received.
                            activityIntent.putExtras(intent.getExtras());
                        }
                        context.startActivity(activityIntent);
                    } else {
                        for (NewQuestionListener listener : newQuestionListeners) {
                            // If the newQuestionAskedData extra is missing, listeners receive null
                            // along with the full extras bundle.
                            listener.onNewQuestionReceived(
                                    (NewQuestionAskedData) intent.getParcelableExtra("newQuestionAskedData"),
                                    intent.getExtras()
                            );
                        }
                    }
                }
                break;
            }
            case TestNotificationListener.ACTION_TEST_NOTIFICATION: {
                if (testNotificationListeners != null) {
                    for (TestNotificationListener listener : testNotificationListeners) {
                        // Each test listener receives the whole intent unchanged and reads its own
                        // extras from it.
                        listener.onTestNotificationReceived(intent);
                    }
                }
                break;
            }
            case DISMISS_CALL_NOTIFICATION: {
                // A missing extra defaults to 0, which is treated as no notification: nothing is
                // cancelled and no event is tracked.
                int mNotificationId = intent.getIntExtra("notificationId", 0);
                if (mNotificationId != 0) {
                    // get NotificationManager
                    NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (mNotifyMgr != null) {
                        // remove notification
                        mNotifyMgr.cancel(mNotificationId);

                        // track the ANA event for the dismissed call
                        long questionId = intent.getLongExtra("questionId", 0);
                        // The event is recorded only when a non-zero questionId is present. Both
                        // ids are sent as strings, together with the fixed value "6".
                        if (questionId != 0) {
                            AnAManager.trackANAEvents(
                                    QuavodorApplication.getInstance().getLoggedInUserId()+"",
                                    questionId+"",
                                    "6"
                            );
                        }

                    }
                }
                break;
            }
        }
    }
}
