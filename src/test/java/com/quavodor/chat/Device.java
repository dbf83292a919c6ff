package com.quavodor.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.app_init_auth.model.parser.AuthParser;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * What the tests need of the device and the stub server: the main looper kept running while the
 * app waits on the network, the activities the app starts, and a fresh server.
 */
public class Device {

    /**
     * Starts the stub server over from its seed data.
     */
    public static void resetServer() {
        post("https://www.studyportal.example/__reset", "");
    }

    /**
     * What the stub server holds now.
     */
    public static JSONObject server() {
        try {
            return new JSONObject(get("/__db"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String get(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://www.studyportal.example" + path).openConnection();
            return new String(connection.getInputStream().readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * How many entries of one of the stub server's lists have this value under this key.
     */
    public static int count(String list, String key, String value) {
        JSONArray entries = server().optJSONArray(list);
        int count = 0;
        for (int i = 0; i < entries.length(); i++) {
            count += value.equals(entries.optJSONObject(i).optString(key)) ? 1 : 0;
        }
        return count;
    }

    /**
     * A question as the stub server holds it.
     */
    public static JSONObject question(int id) {
        JSONArray questions = server().optJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            if (questions.optJSONObject(i).optInt("id") == id) {
                return questions.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Logs in as expert Asha and hands the app its push token as the device's push service does,
     * once the server has it; returns the token.
     */
    public static String loginWithPushToken() {
        loginAndFetchProfile("asha@tutors.example", "expert123");
        String token = token();
        messaging().onNewToken(token);
        waitFor(() -> token.equals(server().optJSONObject("tokens").optString("42")), 10);
        return token;
    }

    /**
     * This device's push token, as the app gets it.
     */
    public static String token() {
        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        waitFor(task::isComplete, 5);
        return task.getResult().getToken();
    }

    /**
     * The app's messaging service, found and created as the device's push service does.
     */
    public static FirebaseMessagingService messaging() {
        try {
            Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
            String name = RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0).serviceInfo.name;
            return (FirebaseMessagingService) Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Plays the device's push service: hands the app each push the server kept for its token, through
     * the app's messaging service; returns how many.
     */
    public static int deliverPushes(String token) {
        try {
            JSONArray pushes = new JSONArray(get("/__pushes?token=" + token));
            FirebaseMessagingService service = messaging();
            for (int i = 0; i < pushes.length(); i++) {
                Map<String, String> data = new HashMap<>();
                for (Iterator<String> keys = pushes.getJSONObject(i).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, pushes.getJSONObject(i).getString(key));
                }
                service.onMessageReceived(new RemoteMessage.Builder(token).setData(data).build());
            }
            return pushes.length();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Posts a form to the stub server, playing someone else (a student, the push service).
     */
    public static String post(String url, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            return new String(connection.getInputStream().readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper in real time until the condition holds; fails after the given seconds.
     */
    public static void waitFor(BooleanSupplier condition, double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Lets the app run for the given seconds.
     */
    public static void run(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        waitFor(() -> System.currentTimeMillis() >= end, seconds + 1);
    }

    /**
     * Lays a view out at a phone's size, as the next frame would.
     */
    public static <T extends View> T layout(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    /**
     * The next activity the app starts, waited for.
     */
    public static Intent nextStarted(double seconds) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, seconds);
        return started[0];
    }

    public static String nextStartedClass(double seconds) {
        return nextStarted(seconds).getComponent().getClassName();
    }

    /**
     * An SMS as the phone's radio hands it to the app: an SMS_RECEIVED broadcast carrying a GSM
     * deliver PDU from an alphanumeric sender, text in the 7-bit alphabet (letters, digits, spaces).
     */
    public static Intent sms(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        byte[] address = pack(sender);
        pdu.write((sender.length() * 7 + 3) / 4);
        pdu.write(0xD0);
        pdu.write(address, 0, address.length);
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[]{0x12, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00}, 0, 7);
        byte[] body = pack(text);
        pdu.write(text.length());
        pdu.write(body, 0, body.length);
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    private static byte[] pack(String text) {
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bits = text.charAt(i) & 0x7F;
            int bit = i * 7;
            packed[bit / 8] |= (byte) (bits << (bit % 8));
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (bits >> (8 - bit % 8));
            }
        }
        return packed;
    }

    /**
     * Logs in and lets the post-auth screen fetch the profile and log into chat, as after the
     * login screen; returns the screen it leads to.
     */
    public static String loginAndFetchProfile(String login, String password) {
        login(login, password);
        org.robolectric.Robolectric.buildActivity(NewPostAuthActivity.class).setup();
        return nextStartedClass(10);
    }

    /**
     * Makes a call through one of the app's managers, given the listener to hand it, and waits for
     * the answer.
     */
    public static AppData call(Consumer<OnAPIResponseListener> call) {
        Object[] answer = new Object[1];
        call.accept(new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData data, String tag) {
                answer[0] = data == null ? new AppData() : data;
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                answer[0] = e;
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                answer[0] = message;
            }
        });
        waitFor(() -> answer[0] != null, 10);
        assertTrue("call failed: " + answer[0], answer[0] instanceof AppData);
        return (AppData) answer[0];
    }

    /**
     * Logs in through the app's own login call, as its login screen does.
     */
    public static void login(String login, String password) {
        call(listener -> new AuthManager(new AuthParser(), listener)
                .doLogin(RuntimeEnvironment.getApplication(), "LOGIN", login, password, "device-token"));
    }
}
