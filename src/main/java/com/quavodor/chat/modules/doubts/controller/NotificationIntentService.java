/*
 * Posts a high-priority notification for each still-valid active question stored by AnAManager,
 * and removes each one again when its waiting time runs out. Work arrives through enqueueWork,
 * which queues this job id with an intent that carries no extras, so onHandleWork reads everything
 * from AnAManager. Questions that fail validation are deleted from storage; each other question
 * gets a notification that opens NewQuestionAskedActivity, with the question id as the
 * notification id. Two expiries run for each question: the notification's own timeout, and a
 * main-looper CountDownTimer whose finish deletes the stored question and cancels the notification
 * by that same id.
 */
package com.quavodor.chat.modules.doubts.controller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.quavodor.chat.R;
import com.quavodor.chat.application.fcm_push.FCMNotificationHandling;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.modules.doubts.controller.activities.NewQuestionAskedActivity;
import com.quavodor.chat.modules.doubts.model.data.NewQuestionAskedData;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;

import java.util.List;

public class NotificationIntentService extends JobIntentService {


  String TAG = "NotificationIntentService";
  static final int JOB_ID = 2537;

  public static void enqueueWork(Context context) {
    enqueueWork(context, NotificationIntentService.class, JOB_ID, new Intent(context, NotificationIntentService.class));
  }

  final Handler mHandler = new Handler();

  @Override
  protected void onHandleWork(Intent intent) {
    // A null list is skipped entirely, so nothing is shown or deleted.
    List<NewQuestionAskedData> activeQuestionList = new AnAManager().getActiveQuestions();

    if(activeQuestionList!=null) {
      for (NewQuestionAskedData eachActiveQuestion : activeQuestionList) {

        if(Utils.isValidNewQuestion(eachActiveQuestion)) {
          String msg = eachActiveQuestion.getMessage();
          String questionText = eachActiveQuestion.getQuestionText();
          // When question text exists it replaces the stored message. For example, text "What is
          // 2+2?" becomes "Question - What is 2+2?".
          if (!TextUtils.isEmpty(questionText))
            msg = "Question - " + questionText;

          // The question id passes through its string form to become an int, and that same int is
          // the cancel id in startPullBackTimer. The remaining wait time becomes the notification
          // timeout, and the next line reuses it as the timer length, so both expire together.
          sendNotification(getNotificationIntent(), msg, eachActiveQuestion.getTitle(), Utils.parseInt("" + eachActiveQuestion.getQuestionId()), Utils.getLeftTimeMSForWaiting(eachActiveQuestion));
          startPullBackTimer(Utils.getLeftTimeMSForWaiting(eachActiveQuestion), Utils.parseInt("" + eachActiveQuestion.getQuestionId()));
        }
        else{
          new AnAManager().deleteNewQuestionDataById(eachActiveQuestion.getQuestionId());
        }
      }
    }
  }

  private Intent getNotificationIntent(){

    Intent notificationIntent = new Intent(this, NewQuestionAskedActivity.class);
    // NEW_TASK with CLEAR_TASK starts the activity as the root of a cleared task, which is needed
    // when launching from a service context.
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

    return notificationIntent;
  }

  private void sendNotification(Intent intent, String message, String title, int notificationId, long timeOutInMilliSecond){
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Intents with different actions never match as the same PendingIntent. The time-based action,
    // together with the time-based request code, keeps FLAG_UPDATE_CURRENT from overwriting an
    // earlier question's PendingIntent.
    if(intent.getAction() == null){
      intent.setAction(Long.toString(System.currentTimeMillis()));
    }

    // The cast keeps only the low 32 bits of the millisecond clock; the value serves only as a
    // request code.
    PendingIntent contentIntent =  PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

    Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    // A question with no title falls back to the app name.
    if(title == null) {
      title = getString(R.string.app_name);
    }

      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,
              "com.quavodor.school.notification_normal");
      // setTimeoutAfter dismisses the notification after the remaining wait time, and BigTextStyle
      // shows the whole message when the notification is expanded.
      mBuilder.setSmallIcon(getNotificationIcon(mBuilder)).setContentTitle(title).setContentText(message)
              .setAutoCancel(true)
              .setSound(defaultSound).setPriority(NotificationCompat.PRIORITY_HIGH).setTimeoutAfter(timeOutInMilliSecond)
              .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
              .setContentIntent(contentIntent);

      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        mBuilder.setColor(getResources().getColor(R.color.color_primary_dark));
      }

      NotificationManager notificationManager =
              (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

      // This runs before notify, so whatever channel setup it performs is in place when the
      // notification is posted.
      FCMNotificationHandling.setSoundNotificationChannel(notificationManager, defaultSound);

      notificationManager.notify(notificationId, mBuilder.build());
  }


  /**
   * Picks the small icon by API level: on 21 and above it returns R.drawable.notification and also
   * puts an accent colour on the builder; below 21 it returns a separate drawable.
   */
  private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
    if(Build.VERSION.SDK_INT >= 21) {
      notificationBuilder.setColor(0xFF159F85);
      return R.drawable.notification;
    }
    return R.drawable.app_icon_lollipop_below;
  }

  /**
   * CountDownTimer needs a Looper thread, and onHandleWork runs on a worker thread, so the timer
   * is created inside a Runnable posted to the main looper. Ticks arrive every second but are
   * ignored; only onFinish acts.
   */
  private void startPullBackTimer(final long waitTime, final int notificationId){
    try{
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          new CountDownTimer(waitTime, 1000) {
            public void onTick(long millisUntilFinished) {
              // not using
            }

            public void onFinish() {
              NotificationManager myNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

              if(myNotificationManager != null) {
                // The id is turned back into a long through its string form, with 0 as the
                // fallback. The stored question is deleted first and the notification cancelled
                // second, and both happen only when the NotificationManager service is available.
                new AnAManager().deleteNewQuestionDataById(Utils.parseLong(""+notificationId, 0));
                myNotificationManager.cancel(notificationId);
              }
            }
          }.start();        }
      });
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * The Toast is made inside a Runnable posted through mHandler, so callers on the worker thread
   * can use this method.
   */
  void toast(final CharSequence text) {
    mHandler.post(new Runnable() {
      @Override public void run() {
        Toast.makeText(NotificationIntentService.this, text, Toast.LENGTH_SHORT).show();
      }
    });
  }

}
