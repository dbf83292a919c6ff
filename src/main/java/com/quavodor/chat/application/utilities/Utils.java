/*
 * Stateless static helpers used across the app. They cover lenient parsing of server text, request
 * headers and session-error checks, dates and question timing, keyboard and unit helpers, and
 * reading countries, accounts and verification SMS. Other helpers build device metadata, start
 * mail and share intents, and provide thin pass-throughs to analytics, network, HTML and image
 * utilities. Most of the helpers that read server values return a default instead of throwing.
 */
package com.quavodor.chat.application.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.constants.CommonConstants;
import com.quavodor.chat.application.exception.AppErrorCodes;
import com.quavodor.chat.modules.account.model.data.CountryDetails;
import com.quavodor.chat.modules.doubts.model.data.NewQuestionAskedData;
import com.quavodor.chat.utils.CommonUtils;
import com.quavodor.chat.utils.FileUtils;
import com.quavodor.chat.utils.NetworkUtils;
import com.webengage.sdk.android.WebEngage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens, managers and parsers.
 */
public class Utils {
    /**
     * Error codes that isSessionExpired treats as a lost session; a code outside this list is
     * reported as not expired.
     */
    private static final List<Integer> SESSION_ERROR_CODES = Arrays.asList(
            AppErrorCodes.UNAUTHORIZED_ACCESS, AppErrorCodes.USER_NOT_LOGGED_IN, AppErrorCodes.USER_NOT_LOGGED_IN_2,
            AppErrorCodes.USER_SESSION_DOES_NOT_EXIST, AppErrorCodes.UNAUTHORIZED_ACCESS_USER_API,
            AppErrorCodes.USER_SESSION_EXPIRED, AppErrorCodes.UNAUTHORIZED_ACCESS_INVALID_USER_ID,
            AppErrorCodes.NOT_AUTHORIZED_MSG_ERROR_CODE);
    private static final String SUPPORT_EMAIL = "support@learnsite.example";

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    public static int parseInt(String value, int defaultValue) {
        try {
            // A null value, surrounding blanks, or text like "12abc" or "99999999999": null throws
            // and is caught, blanks are trimmed, and the last two fall back to defaultValue.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLong(String value, long defaultValue) {
        // Same fallback rules as parseInt, with the wider long range.
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String parseString(String value) {
        return parseString(value, "");
    }

    /**
     * Null and the text "null" become the default.
     */
    public static String parseString(String value, String defaultValue) {
        return value == null || value.equalsIgnoreCase("null") ? defaultValue : value;
    }

    public static void trackWebEngageEvent(String eventName) {
        WebEngage.get().analytics().track(eventName);
    }

    public static void trackWebEngageEvent(String eventName, Map<String, Object> attributes) {
        WebEngage.get().analytics().track(eventName, attributes);
    }

    public static boolean isInternetConnected(Context context) {
        return NetworkUtils.isConnected(context);
    }

    public static String getAvailableNetworkType(Context context) {
        // Wi-Fi gives the text "wifi", and any other connection gives the network type's value as
        // text.
        return NetworkUtils.getConnectionType(context) == NetworkUtils.CONNECTION_TYPE.WIFI ? "wifi"
                : String.valueOf(NetworkUtils.getNetworkType(context));
    }

    /**
     * Headers sent with every request unless the caller gives its own; a new map each time, so the
     * caller may add to it.
     */
    public static Map<String, String> getApiRequestHeader(Context context) {
        Map<String, String> headers = new HashMap<>();
        // Each call builds a fresh map, so a caller's changes never reach other requests.
        headers.put("Accept", "application/json");
        headers.put(CommonConstants.API_PARAM_APP_ID, context.getPackageName());
        headers.put(CommonConstants.API_PARAM_USER_APP_VERSION, CommonUtils.getVersion(context));
        headers.put(CommonConstants.API_PARAM_USER_INFO_DEVICE_ID, CommonUtils.getUniqueDeviceId(context));
        return headers;
    }

    /**
     * True when the response is an error whose code says the session is gone.
     */
    public static boolean isSessionExpired(String response) {
        try {
            // Non-JSON text, a missing "error" object, or a missing code (read as 0) all give
            // false. No exception escapes.
            JSONObject error = new JSONObject(response).optJSONObject("error");
            return error != null && SESSION_ERROR_CODES.contains(error.optInt("code"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss"; null when the text is missing or malformed.
     */
    public static Date convertyyyyMMdd_HHMMSSintoDate(String date) {
        try {
            // Locale.US keeps parsing of the digits independent of the device language, and the
            // time is read in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Midnight of today, in milliseconds.
     */
    public static long getTodayMillis() {
        Calendar calendar = Calendar.getInstance();
        // Clearing every field below the day gives the start of today in the device's time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Time left for the expert to take the question: its wait time, in minutes, counted from when
     * the device received it.
     */
    public static long getLeftTimeMSForWaiting(NewQuestionAskedData question) {
        // Wait time is in minutes. Asked at 1,000,000 ms with a 2-minute wait and now at 1,100,000
        // ms gives 20,000 ms left. The result goes negative once the time has passed.
        return question.getAskedTimeStamp() + question.getWaitTime() * 60000L - System.currentTimeMillis();
    }

    public static boolean isValidNewQuestion(NewQuestionAskedData question) {
        // The null check comes first, so a null question never reaches the getters.
        return question != null && question.getQuestionId() > 0 && question.isActive()
                && getLeftTimeMSForWaiting(question) > 0;
    }

    public static String makeFirstCharCapital(String text) {
        // Null and empty text are returned unchanged.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static int convertDpToPixel(float dp, Context context) {
        // The pixel value is truncated toward zero when cast to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String getUserId() {
        return String.valueOf(QuavodorApplication.getInstance().getLoggedInUserId());
    }

    public static void hideKeyboardOnLoadingScreen(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public static void hideKeyboardOnLeavingScreen(Activity activity, View view) {
        // The view is needed only for its window token.
        hideKeyboardOnLeavingScreen(activity, view.getWindowToken());
    }

    public static void hideKeyboardOnLeavingScreen(Activity activity, IBinder windowToken) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The input manager can be null, and then nothing happens.
        if (manager != null) {
            manager.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * The countries with their dial and ISO codes, from the bundled countries.json.
     */
    public static List<CountryDetails> getCountryDetails(Context context) {
        List<CountryDetails> countries = new ArrayList<>();
        try {
            // Each entry needs name, dial_code and code. A bad entry stops the loop and is logged,
            // and the countries read before it are still returned.
            JSONArray array = new JSONArray(FileUtils.getAssetFileAsString(context, "countries.json"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject country = array.getJSONObject(i);
                countries.add(new CountryDetails(country.getString("name"), country.getString("dial_code"),
                        country.getString("code")));
            }
        } catch (Exception e) {
            MLog.e("Utils", e.getMessage());
        }
        return countries;
    }

    public static ArrayList<String> getGoogleAccountEmails(Context context) {
        ArrayList<String> emails = new ArrayList<>();
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            // Keeps only names shaped like e-mail addresses and drops duplicates, keeping the
            // first occurrence.
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !emails.contains(account.name)) {
                emails.add(account.name);
            }
        }
        return emails;
    }

    /**
     * The verification code of an SMS from the app's sender, or null for any other message.
     */
    public static String parseSMS(Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return null;
        }
        for (SmsMessage message : messages) {
            String sender = message.getDisplayOriginatingAddress();
            // The sender is upper-cased before the check, so the match ignores case as long as the
            // constant is upper-case.
            if (sender != null && sender.toUpperCase(Locale.US).contains(CommonConstants.SMS_VERIFICATION_SENDER_NUMBER)) {
                // Takes the first standalone run of 4 to 6 digits. "Your code is 48213" gives
                // "48213", while "1234567" gives nothing because its seven digits are not bounded
                // after the sixth.
                Matcher matcher = Pattern.compile("\\b(\\d{4,6})\\b").matcher(message.getMessageBody());
                if (matcher.find()) {
                    // The first matching message wins.
                    return matcher.group(1);
                }
            }
        }
        return null;
    }

    /**
     * The app's and device's details, for bug reports and the notification test.
     */
    public static Map<String, String> getMetaData(Context context) {
        // A LinkedHashMap keeps this insertion order when the details are printed.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("userId", getUserId());
        map.put("appId", context.getPackageName());
        map.put("appVersion", CommonUtils.getVersion(context));
        map.put("deviceId", CommonUtils.getUniqueDeviceId(context));
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("model", Build.MODEL);
        map.put("osVersion", "Android " + Build.VERSION.RELEASE);
        map.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        map.put("networkType", getAvailableNetworkType(context));
        map.put("carrier", NetworkUtils.getCarrierName(context));
        return map;
    }

    public static void sendMail(Activity activity, String body) {
        // ACTION_SENDTO with a mailto address limits the chooser to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Error report");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, "Send e-mail"));
    }

    public static void shareQuestionUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static ArrayList<String> parseImageTag(String html) {
        return CommonUtils.parseImageTag(html);
    }

    public static String removeHTMLTags(String html) {
        return CommonUtils.removeHTMLTags(html);
    }

    /**
     * Loads the picture into the shared image cache ahead of its screen.
     */
    public static void fetchImageFromNetwork(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The listener is empty because the request is made only to fill the image loader's cache.
        QuavodorApplication.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    public static void compressImage(Context context, File file, ImageCompresssion.OnCompressListener listener) {
        ImageCompresssion.compress(context, file, listener);
    }
}
