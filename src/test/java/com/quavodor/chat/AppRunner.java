/*
 * Drives the app inside one Robolectric test: main hands the steps over through a system property,
 * and run boots the launcher activity and then plays each step. Each step goes through perform
 * (the user's action), then settle (the device's part), then show (printing texts and saving a
 * PNG). Shared state ties these together. stack and requestCodes hold the activity back stack,
 * services holds the running services, requests holds the server calls in flight, and
 * notifications, sounds and lastToast remember what has been reported so each event is printed
 * once. settle drains Robolectric's queues of started activities and services, and open and
 * broadcast steps rely on it to act on what they queue.
 */
package com.quavodor.chat;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.TestQuavodorApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Starts the app as a device would (the manifest's Application, then its launcher), plays the
 * device's part (starting the activities and services the app asks for, handing back results,
 * drawing frames) and the user's (steps given as arguments; the step - reads further steps from
 * standard input, one a line), and after each step prints the screen's texts and writes it as a PNG
 * under target/screens.
 * Steps: type:ID=TEXT (into that field, or the one the view holds), click:ID (a tap on a view, or a
 * menu item or dialog button such as button1), tap:TEXT (the view showing that text),
 * rate:ID=STARS, item:N (the N-th row of the list on screen, scrolled to; item:N:ID a view in it),
 * pull:ID (pull to refresh), swipe:ID[:back] (the pager's next or previous page), back,
 * wait:SECONDS; and for the device: open:CLASS?KEY=VALUE&... (start an activity, as am start does),
 * broadcast:ACTION?KEY=VALUE&... (sent as another app with the receivers' permission),
 * sms:SENDER=TEXT (an incoming SMS), account:EMAIL (a Google account on the device),
 * notification:ID[:ACTION] (tap a notification or one of its actions), network:off|on, home (the
 * Home key). A step whose view, row, notification or action isn't there says so. The device grants
 * the permissions the app asks for, hands the app the pushes the server keeps for its token, shows
 * a full-screen notification at once, says when a sound plays or stops and, where no app answers
 * an intent, what the intent carries.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    /**
     * Activity controllers from bottom to top, where the last one is the visible activity.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Kept parallel to stack: the entry at each index is the request code that started the
     * activity at the same index, or -1 when no result was asked for. start and finishTop always
     * change both lists together.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * One controller per service class name, created on the first start and reused for later
     * starts until the service is stopped.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application application;
    /**
     * Numbers the PNG files, and it only advances when a screen was actually saved.
     */
    private int screen;
    /**
     * The toast already printed, so a toast that stays the latest one is not printed again after
     * every step.
     */
    private Toast lastToast;
    private String token;
    /**
     * Real time in milliseconds of the last push delivery, which keeps deliveries to at most one a
     * second.
     */
    private long lastPoll;
    /**
     * Notifications already reported, so each is printed and its full-screen intent sent only
     * once.
     */
    private final List<Notification> notifications = new ArrayList<>();
    /**
     * The network info saved by network:off so that network:on can put it back.
     */
    private NetworkInfo network;
    /**
     * Each MediaPlayer the app creates, mapped to whether it was playing when last checked; it
     * starts as false.
     */
    private final Map<MediaPlayer, Boolean> sounds = new HashMap<>();
    /**
     * Reused between frames and reallocated only when the window size changes.
     */
    private Bitmap frame;
    /**
     * A concurrent set, because Volley's dispatcher threads can finish requests while the test
     * thread reads the set.
     */
    private final Set<Request<?>> requests = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) {
        // JUnitCore cannot pass arguments to a test, so the steps travel as one newline-joined
        // property.
        System.setProperty("app.steps", String.join("\n", args));
        Result result = JUnitCore.runClasses(AppRunner.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when the test passed, after the failures' traces have been
        // printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // In-flight requests are tracked here so that settle keeps waiting while the server is
        // still answering.
        QuavodorApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                requests.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                requests.remove(request);
            }
        });
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
        // Resolves the launcher intent, limited to this package, to the activity the device would
        // open first.
        ActivityInfo info = application.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        // Checked before the token is fetched; onNewToken is called only when the preferences file
        // held no token.
        boolean newToken = !application.getSharedPreferences("firebase_instance_id", 0).contains("token");
        token = Device.token();
        if (newToken) {
            Device.messaging().onNewToken(token);
        }
        // Real view animations let the frames drawn in settle show animations moving on.
        ShadowView.setUseRealViewAnimations(true);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.put(player, false));
        // Request code -1 marks the launcher as not started for a result, so finishTop delivers
        // nothing from it.
        start(launcher.setClassName(info.packageName, info.name), -1);
        settle(3);
        show("start");
        String steps = System.getProperty("app.steps", "");
        // An empty property gives one empty step, which play skips.
        for (String step : steps.split("\n")) {
            // A "-" reads standard input to its end, and any steps given after it still run
            // afterwards.
            if (step.trim().equals("-")) {
                BufferedReader input = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                for (String line = input.readLine(); line != null; line = input.readLine()) {
                    play(line.trim());
                }
            } else {
                play(step.trim());
            }
        }
        String saved = System.getProperty("device.data");
        if (saved != null) {
            // Runs only when the device.data property names a path, after the last step.
            TestQuavodorApplication.copy(application.getDataDir().toPath(), new File(saved).toPath());
        }
    }

    private void play(String step) throws Exception {
        if (!step.isEmpty()) {
            perform(step);
            // A wait step already settled for its own time inside perform. settle(0) still runs
            // one 50 ms slice because of its do-while loop, and longer if requests are in flight.
            settle(step.startsWith("wait:") ? 0 : 1);
            show(step);
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void start(Intent intent, int requestCode) throws Exception {
        // The intent must name a component; settle only passes intents that do.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                // CLEAR_TASK finishes every activity without delivering any result.
                finishTop(false);
            }
        } else if (!stack.isEmpty()) {
            // The old top is paused and stopped but kept, so back or a finish can return to it.
            stack.get(stack.size() - 1).pause().stop();
        }
        // setup takes the new activity through create, start and resume.
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
    }

    /**
     * Ends the top activity; with deliver, its result goes to the one below, which comes back.
     */
    private void finishTop(boolean deliver) {
        ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
        // Removed together with the controller so the two lists stay the same length.
        int requestCode = requestCodes.remove(requestCodes.size() - 1);
        ShadowActivity finished = shadowOf(controller.get());
        controller.pause().stop().destroy();
        if (deliver && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            // Only an activity started for a result (code 0 or above) hands its result code and
            // intent back.
            if (requestCode >= 0) {
                shadowOf(below.get()).callOnActivityResult(requestCode, finished.getResultCode(), finished.getResultIntent());
            }
            // An activity below that finished itself, for example in onActivityResult, is not
            // restarted; settle's loop over finishing activities then ends it in turn.
            if (!below.get().isFinishing()) {
                below.restart().start().resume();
            }
        }
    }

    /**
     * Lets the app run for the given time in real time, the main looper's clock keeping pace, and
     * at least a second past its last server call (the request queue's) in flight, and plays the
     * device's part after each slice.
     */
    private void settle(double seconds) throws Exception {
        // The end is set by the requested time but can move later below.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            Thread.sleep(50);
            // Real sleep and main-looper time advance by the same 50 ms, so delayed posts run when
            // they would on a device while Volley's threads get real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (!requests.isEmpty()) {
                // Each slice with a request in flight moves the end to at least a second later.
                // For example, settle(1) with a request finishing at 1.8 s returns at about 2.8 s.
                end = Math.max(end, System.currentTimeMillis() + 1000);
            }
            View decor = top() == null ? null : top().getWindow().getDecorView();
            if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
                // A frame is drawn every slice only once the window has a size, so animations
                // advance between steps.
                frame(decor);
            }
            ShadowActivity.IntentForResult started;
            // Drains every activity start the app made during the slice, including ones made by a
            // step such as open.
            while ((started = shadowOf(application).getNextStartedActivityForResult()) != null) {
                if (started.intent.getComponent() != null) {
                    System.out.println("  (device) starts " + started.intent.getComponent().getShortClassName());
                    start(started.intent, started.requestCode);
                } else if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction())) {
                    String[] names = started.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                    System.out.println("  (device) grants " + String.join(", ", names));
                    // Every permission asked for is granted. The result array stays all zeros,
                    // which is PERMISSION_GRANTED for each name.
                    shadowOf(application).grantPermissions(names);
                    // The result goes to the current top activity as the permission dialog's
                    // answer.
                    shadowOf(top()).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
                } else if (DeviceFiles.answer(top(), started.intent, started.requestCode)) {
                    System.out.println("  (device) answers " + started.intent.getAction());
                } else {
                    System.out.println("  (device) no app here for " + carried(started.intent));
                }
            }
            // Clears anything left in the queue so later slices do not see it again.
            shadowOf(application).clearNextStartedActivities();
            // Loops because delivering a result can make the activity below finish too, which
            // unwinds several levels in one slice.
            while (top() != null && top().isFinishing()) {
                finishTop(true);
            }
            Intent service;
            while ((service = shadowOf(application).getNextStartedService()) != null) {
                // Implicit service intents cannot be resolved to a class, so they are reported and
                // skipped.
                if (service.getComponent() == null) {
                    System.out.println("  (device) no service here for " + service);
                    continue;
                }
                String name = service.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create());
                }
                // Every start runs onStartCommand with flags 0 and start id 1 on the single
                // controller for that class.
                services.get(name).withIntent(service).startCommand(0, 1);
            }
            // A stopService removes the controller, so a later start builds and creates a fresh
            // one.
            while ((service = shadowOf(application).getNextStoppedService()) != null) {
                ServiceController<? extends Service> controller = service.getComponent() == null ? null
                        : services.remove(service.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                }
            }
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
            for (String name : new ArrayList<>(services.keySet())) {
                // Services that stopped themselves are destroyed; the rest are listed as running
                // so the app's ActivityManager queries see them.
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                    services.remove(name).destroy();
                } else {
                    ActivityManager.RunningServiceInfo serviceInfo = new ActivityManager.RunningServiceInfo();
                    serviceInfo.service = new ComponentName(application, name);
                    running.add(serviceInfo);
                }
            }
            shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
            DeviceJobScheduler.runJobs();
            for (Map.Entry<MediaPlayer, Boolean> sound : sounds.entrySet()) {
                if (sound.getKey().isPlaying() != sound.getValue()) {
                    sound.setValue(!sound.getValue());
                    System.out.println("  (device) " + (sound.getValue() ? "sound plays" : "sound stops"));
                }
            }
            // Pushes are fetched for the token at most once per real second, whatever the slice
            // length.
            if (System.currentTimeMillis() - lastPoll > 1000) {
                lastPoll = System.currentTimeMillis();
                Device.deliverPushes(token);
            }
            for (Notification notification : shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                if (!notifications.contains(notification)) {
                    notifications.add(notification);
                    System.out.println("  (device) notification: " + describe(notification));
                    // A full-screen notification opens its intent at once, as a device does for an
                    // urgent one.
                    if (notification.fullScreenIntent != null) {
                        notification.fullScreenIntent.send();
                    }
                }
            }
        } while (System.currentTimeMillis() < end);
    }

    private void perform(String step) throws Exception {
        Activity activity = top();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed is ignored, so steps act on the activity again.
        if (dialog != null && !dialog.isShowing()) {
            dialog = null;
        }
        // Text lookups for tap and item steps search the dialog alone while one is showing.
        View screen = dialog != null ? dialog.getWindow().getDecorView() : activity == null ? null : activity.getWindow().getDecorView();
        if (step.equals("back")) {
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                activity.onBackPressed();
            }
        } else if (step.startsWith("wait:")) {
            settle(Double.parseDouble(step.substring(5)));
        } else if (step.startsWith("type:")) {
            String[] parts = step.substring(5).split("=", 2);
            View view = find(activity, dialog, parts[0]);
            // The first EditText inside the found view, or the view itself, is used, so the id may
            // name a wrapper such as a TextInputLayout.
            View field = view == null ? null : search(view, candidate -> candidate instanceof EditText);
            if (field instanceof EditText) {
                ((EditText) field).setText(parts[1]);
            } else {
                missing("text field " + parts[0]);
            }
        } else if (step.startsWith("click:")) {
            String name = step.substring(6);
            View view = find(activity, dialog, name);
            if (view != null) {
                tap(view);
            } else if (screen == null || !clickMenuItem(screen, id(name))) {
                missing("view or menu item " + name);
            }
        } else if (step.startsWith("rate:")) {
            String[] parts = step.substring(5).split("=", 2);
            View bar = find(activity, dialog, parts[0]);
            if (bar instanceof RatingBar) {
                ((RatingBar) bar).setRating(Float.parseFloat(parts[1]));
            } else {
                missing("rating bar " + parts[0]);
            }
        } else if (step.startsWith("tap:")) {
            // Only an exact, fully shown text matches, and the first one in tree order wins.
            View view = screen == null ? null : search(screen, candidate -> candidate instanceof TextView && candidate.isShown()
                    && ((TextView) candidate).getText().toString().equals(step.substring(4)));
            // Climbs to the nearest clickable ancestor, up to the decor view, since a label is
            // usually inside the clickable row.
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (view != null) {
                tap(view);
            } else {
                missing("text " + step.substring(4));
            }
        } else if (step.startsWith("open:")) {
            String[] parts = step.substring(5).split("\\?", 2);
            // The application context needs NEW_TASK to start an activity; the start itself waits
            // in the queue until the next settle.
            application.startActivity(extras(new Intent().setClassName(application, parts[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), parts));
        } else if (step.startsWith("broadcast:")) {
            String[] parts = step.substring(10).split("\\?", 2);
            Intent intent = extras(new Intent(parts[0]).setPackage(application.getPackageName()), parts);
            String permission = null;
            // The permission of the last receiver that resolves is required of the broadcast, and
            // null is used when none declares one, so it reaches that receiver as another app with
            // that permission would.
            for (ResolveInfo receiver : application.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                permission = receiver.activityInfo.permission;
            }
            application.sendBroadcast(intent, permission);
        } else if (step.startsWith("sms:")) {
            String[] parts = step.substring(4).split("=", 2);
            application.sendBroadcast(Device.sms(parts[0], parts[1]));
        } else if (step.startsWith("network:")) {
            boolean on = step.equals("network:on");
            ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The info is saved only while a network is up, so repeated off steps keep the first
            // saved network.
            if (!on && connectivity.getActiveNetworkInfo() != null) {
                network = connectivity.getActiveNetworkInfo();
            }
            shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
            application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
        } else if (step.startsWith("notification:")) {
            String[] parts = step.substring(13).split(":", 2);
            Notification notification = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(Integer.parseInt(parts[0]));
            // With an action part the content intent is not used; among actions, the last one
            // whose title matches wins.
            PendingIntent tap = notification == null || parts.length > 1 ? null : notification.contentIntent;
            for (Notification.Action action : notification == null || notification.actions == null ? new Notification.Action[0] : notification.actions) {
                if (parts.length > 1 && action.title.toString().equals(parts[1])) {
                    tap = action.actionIntent;
                }
            }
            if (tap != null) {
                tap.send();
            } else {
                missing(notification == null ? "notification " + parts[0] : "action " + parts[1] + " on notification " + parts[0]);
            }
        } else if (step.equals("home")) {
            // This is the broadcast the system sends on a Home key press, which apps listen for to
            // close their dialogs.
            application.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        } else if (step.startsWith("account:")) {
            shadowOf(AccountManager.get(application)).addAccount(new Account(step.substring(8), "com.google"));
        } else if (step.startsWith("item:")) {
            String[] parts = step.substring(5).split(":", 2);
            // Part id 0 means the whole row; a part name that resolves to no id also gives 0.
            if (screen == null || !clickItem(screen, Integer.parseInt(parts[0]), parts.length > 1 ? id(parts[1]) : 0)) {
                missing("row " + step.substring(5));
            }
        } else if (step.startsWith("pull:")) {
            View view = find(activity, dialog, step.substring(5));
            if (view instanceof SwipeRefreshLayout) {
                // Drags down by half the view's height, enough to pass a pull-to-refresh trigger
                // on most layouts.
                drag(view, view.getHeight() / 2f);
            } else {
                missing("pull-to-refresh layout " + step.substring(5));
            }
        } else if (step.startsWith("swipe:")) {
            String[] parts = step.substring(6).split(":", 2);
            View view = find(activity, dialog, parts[0]);
            if (view instanceof ViewPager) {
                ViewPager pager = (ViewPager) view;
                // The page changes without a smooth scroll, and ViewPager keeps the index within
                // its pages.
                pager.setCurrentItem(pager.getCurrentItem() + (parts.length > 1 && parts[1].equals("back") ? -1 : 1), false);
            } else {
                missing("pager " + parts[0]);
            }
        } else {
            System.out.println("  (device) unknown step " + step);
        }
    }

    private void missing(String what) {
        System.out.println("  (device) no " + what + " here");
    }

    /**
     * Adds the extras of a step's KEY=VALUE&... part (after a ?): true and false as booleans,
     * anything else as a string.
     */
    private static Intent extras(Intent intent, String[] parts) {
        // Pairs come from the part after the first "?", split on "&" and then on the first "=".
        // For example "?id=5&push=true" gives the string "5" and the boolean true.
        for (String pair : parts.length > 1 ? parts[1].split("&") : new String[0]) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue[1].equals("true") || keyValue[1].equals("false")) {
                intent.putExtra(keyValue[0], Boolean.parseBoolean(keyValue[1]));
            } else {
                intent.putExtra(keyValue[0], keyValue[1]);
            }
        }
        return intent;
    }

    /** A finger put on the view and lifted at once. */
    private static void tap(View view) {
        drag(view, 0);
    }

    /**
     * A finger put on the view, moved down by the given distance and lifted; 0 taps its middle, or
     * a check box's box.
     */
    private static void drag(View view, float distance) {
        long down = SystemClock.uptimeMillis();
        // A CompoundButton is touched in the middle of its left padding, where the box is drawn,
        // rather than on its label.
        float x = view instanceof CompoundButton ? ((CompoundButton) view).getCompoundPaddingLeft() / 2f : view.getWidth() / 2f;
        // A drag starts at a quarter of the height to leave room to move. With a height of 400 and
        // a distance of 200, it starts at y 100, moves in 20 px steps to 300 and lifts there.
        float y = distance > 0 ? view.getHeight() / 4f : view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; distance > 0 && step <= 10; step++) {
            // Ten move events 20 ms apart, then the lift at 250 ms, so the gesture reads as a drag
            // and not a fling.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y + distance * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, x, y + distance, 0));
    }

    /** The first view, the given one or one it holds, that is wanted. */
    private static View search(View view, Predicate<View> wanted) {
        // Depth-first in child order, so a parent is tested before its children.
        if (wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = search(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private int id(String name) {
        int id = application.getResources().getIdentifier(name, "id", application.getPackageName());
        // Returns 0 when neither the app nor android defines the name.
        return id != 0 ? id : application.getResources().getIdentifier(name, "id", "android");
    }

    /** The view with that id, one on the screen first (a dialog's before its activity's). */
    private View find(Activity activity, Dialog dialog, String name) {
        int id = id(name);
        // Visible views are preferred so that, of several views sharing an id (pages, rows,
        // fragments), the shown one is chosen; hidden views are the fallback, the dialog's before
        // the activity's.
        View view = dialog == null ? null : onScreen(dialog.getWindow().getDecorView(), id);
        view = view != null || activity == null ? view : onScreen(activity.getWindow().getDecorView(), id);
        view = view != null || dialog == null ? view : dialog.findViewById(id);
        return view != null || activity == null ? view : activity.findViewById(id);
    }

    private static View onScreen(View view, int id) {
        return search(view, candidate -> candidate.getId() == id && candidate.isShown() && candidate.getGlobalVisibleRect(new Rect()));
    }

    private boolean clickMenuItem(View view, int id) {
        if (view instanceof Toolbar && ((Toolbar) view).getMenu().findItem(id) != null) {
            // Runs the item's action as a menu tap would, and returns whether something handled
            // it.
            return ((Toolbar) view).getMenu().performIdentifierAction(id, 0);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickMenuItem(((ViewGroup) view).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean clickItem(View view, int position, int part) {
        if (view instanceof AdapterView && view.isShown()) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Rows past the end of the list fail at once without scrolling.
            if (position >= list.getCount()) {
                return false;
            }
            if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
                // An off-screen row is selected to bring it into view, and the looper runs 100 ms
                // so the list lays it out before the click.
                list.setSelection(position);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // The child index is relative to the first visible row; the part id is not used for
            // AdapterViews.
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
            return true;
        }
        if (view instanceof RecyclerView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            RecyclerView.ViewHolder row = ((RecyclerView) view).findViewHolderForAdapterPosition(position);
            if (row == null || !row.itemView.getGlobalVisibleRect(new Rect())) {
                ((RecyclerView) view).scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                row = ((RecyclerView) view).findViewHolderForAdapterPosition(position);
            }
            View target = row == null ? null : part == 0 ? row.itemView : row.itemView.findViewById(part);
            if (target != null) {
                target.performClick();
            }
            // A failure here lets the caller's loop go on to a later list in the tree.
            return target != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickItem(((ViewGroup) view).getChildAt(i), position, part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** What an intent (or the one a chooser offers) carries: its action, data and extras. */
    private static String carried(Intent intent) {
        // For a chooser, the intent it offers is described instead of the chooser itself.
        Intent offered = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Intent shown = offered != null ? offered : intent;
        StringBuilder text = new StringBuilder(shown.getAction() + (shown.getData() != null ? " " + shown.getData() : ""));
        Bundle extras = shown.getExtras();
        for (String key : extras == null ? new HashSet<String>() : extras.keySet()) {
            Object value = extras.get(key);
            // Array extras are spelled out element by element instead of as an object reference.
            text.append("\n    ").append(key).append(": ").append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return text.toString();
    }

    private String describe(Notification notification) {
        Bundle extras = notification.extras;
        StringBuilder text = new StringBuilder(extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + extras.getCharSequence(Notification.EXTRA_TEXT));
        for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
            text.append(" [").append(action.title).append("]");
        }
        for (StatusBarNotification posted : ((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            // The match is by identity, and the "#id" prefix is the id a notification step takes.
            if (posted.getNotification() == notification) {
                text.insert(0, "#" + posted.getId() + " ");
            }
        }
        return text.toString();
    }

    /**
     * Draws a frame of the screen at this time, as the device draws one: scrolls and animations
     * move on as it is drawn.
     */
    private Bitmap frame(View decor) throws Exception {
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
            frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // Sets the attach info's drawing time, read through reflection, to the current uptime, so
        // animations and scrolls computed while drawing move on to this moment.
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(decor);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        Canvas canvas = new Canvas(frame);
        // White first, so a transparent window background does not leave old pixels or
        // transparency in the PNG.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        return frame;
    }

    private void show(String step) throws Exception {
        Activity activity = top();
        System.out.println("== " + step + " -> " + (activity == null ? "(no activity)" : activity.getClass().getSimpleName()));
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        printTexts(decor, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogDecor = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogDecor != null) {
            System.out.println("  [dialog]");
            printTexts(dialogDecor, "    ");
        }
        Toast toast = ShadowToast.getLatestToast();
        // Prints a toast only when it differs from the last one printed.
        if (toast != null && toast != lastToast) {
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
            lastToast = toast;
        }
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = frame(decor);
            Canvas canvas = new Canvas(bitmap);
            if (dialogDecor != null && dialogDecor.getWidth() > 0) {
                // Dims the activity with 60% black and centres the dialog on it. This draws onto
                // the shared frame, which the next frame() redraws.
                canvas.drawColor(0x99000000);
                canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
                dialogDecor.draw(canvas);
            }
            // Two-digit index plus the step with each run of other characters turned into "_". For
            // example, the fourth saved screen for step click:login_button is
            // 03-click_login_button.png.
            File file = new File("target/screens", String.format("%02d-%s.png", screen++, step.replaceAll("[^A-Za-z0-9]+", "_")));
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("  [png] " + file.getPath());
        }
    }

    private void printTexts(View view, String indent) {
        // A view that is hidden or scrolled off skips its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String name = view.getId() > 0 ? application.getResources().getResourceEntryName(view.getId()) : "";
            CharSequence hint = text.getHint();
            // TextInputLayout holds the hint instead of its EditText, so the nearest such
            // ancestor's hint is used.
            for (View parent = view; hint == null && parent.getParent() instanceof View; parent = (View) parent.getParent()) {
                if (parent.getParent() instanceof TextInputLayout) {
                    hint = ((TextInputLayout) parent.getParent()).getHint();
                }
            }
            // An empty field prints its hint in brackets, and other empty texts print nothing.
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : "(" + hint + ")";
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
            // Check boxes and switches print even without text, with [x] or [ ] for their state.
            if (shown.length() > 0 || !state.isEmpty()) {
                System.out.println(indent + (name.isEmpty() ? "" : name + ": ") + shown + state);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
