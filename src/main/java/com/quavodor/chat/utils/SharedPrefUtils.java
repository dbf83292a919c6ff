/*
 * Keeps small pieces of app state in Android SharedPreferences: flags, timestamps, ids, checksums,
 * cache orderings and per-user chat availability. It also stores one serialized byte array in a
 * private app directory. Most methods open a named preference file through the QuavodorApplication
 * singleton's application context, so callers need no Context; a few take a Context instead. Each
 * getter pairs with a setter on the same file name and key, and the getter's default is what
 * callers see before the first write or after removeSharedPref wipes the file. Writes use apply(),
 * which updates the in-memory copy at once and saves to disk in the background, so a read right
 * after a write in the same process sees the new value.
 */
package com.quavodor.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.constants.CommonConstants;
import com.quavodor.chat.application.utilities.MLog;
import com.quavodor.chat.application.utilities.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members, and every field is a constant name; all state lives in the preference
 * files and the cookie file, not in the class.
 */
public class SharedPrefUtils {

    /**
     * One-way flag: putBoardGradeDataFetched only ever writes true, nothing here sets it back to
     * false, and removeSharedPref does not clear this file.
     */
    private static final String IS_BOARD_DATA_FETCHED = "board_data_fetched";
    private static final String BOARD_GRADE_DATA = "board_grade_data";
    
    /**
     * File and key names are public so other code can reach the same preference entries directly.
     */
    public static final String OFFLINE_PRODUCT_ACTIVATION_PREFS = "OFFLINE_PRODUCT_ACTIVATION_PREFS";
    public static final String OFFLINE_PRODUCT_ACTIVATION_PREFS_KEY = "OFFLINE_PRODUCT_ACTIVATION_PREFS_KEY";
    public static final String OFFLINE_SWITCH_MODE = "OFFLINE_SWITCH_MODE";
    /**
     * setSwitchMode and getSwitchMode both go through this constant, so they agree on the key
     * inside the OFFLINE_SWITCH_MODE file whatever string it holds.
     */
    public static final String OFFLINE_SWITCH_MODE_PREFS_KEY = "NORMAL_PAINT_MODE_PREFS_KEY";
    public static final String OFFLINE_MUTII_GRADE_ACTIVATION_PREFS = "OFFLINE_MUTII_GRADE_ACTIVATION_PREFS";
    /**
     * Holds the same key string as OFFLINE_PRODUCT_ACTIVATION_PREFS_KEY, but it is used inside a
     * separate file, so the two activation flags do not overwrite each other.
     */
    public static final String OFFLINE_MUTII_GRADE_ACTIVATION_PREFS_KEY = "OFFLINE_PRODUCT_ACTIVATION_PREFS_KEY";
    private static final String PREFS_NAME_CHPATER_UNLOCK_COUNT = "PREFS_NAME_CHPATER_UNLOCK_COUNT";
    private static final String PREFS_KEY_CHPATER_UNLOCK_COUNT = "PREFS_KEY_CHPATER_UNLOCK_COUNT";
    public static final String ONBOARDING = "ONBOARDING";
    public static final String ONBOARDING_KEY = "ONBOARDING_KEY";
    /**
     * getReferrerString returns null until setReferrerString has stored a value under this file
     * and key.
     */
    public static final String REFERRER_FILE_NAME = "install_referrer";
    public static final String REFERRER_KEY = "install_referrer_key";
    private static final String OTP_STATUS = "OTP_STATUS";
    private static final String DEVICE_INFO_FILE = "DEVICE_INFO_FILE";
    private static final String IS_INFO_SEND = "IS_INFO_SEND";

    /**
     * TAG is null, so the debug tag built in writeCookieObject comes out as "DEBUG123-null"
     * through string concatenation.
     */
    private static final String TAG = null;

    /**
     * Shares the lesson-data file with the lesson-updated flag, so removeInstallationTime and
     * removeSharedPref, which clear that whole file, reset both values together.
     */
    public static void putInstallationtime(long currenttime) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert.lession_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("current_time", currenttime);
        editor.apply(); // This line is IMPORTANT !!!
    }

    /**
     * Session time lives in a file of its own, so clearing the lesson-data file through
     * removeInstallationTime leaves it untouched; only removeSharedPref clears it.
     */
    public static void putCurrentTime(long currenttime) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert.currentTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("session_currenttime", currenttime);
        editor.apply(); // This line is IMPORTANT !!!
    }

    /**
     * Returns 0 before the first putCurrentTime and after removeSharedPref clears the file.
     */
    public static long getCurrentTime() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert.currentTime", Context.MODE_PRIVATE);
        return settings.getLong("session_currenttime", 0);
    }

    /**
     * Both coordinates go through one editor and one apply(), so they are applied together; they
     * are stored as strings exactly as given, with no parsing.
     */
    public static void putLatitudeLongitude(String latitude, String longitude) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("location_reminder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("location_latitude", latitude);
        editor.putString("location_longitude", longitude);
        editor.apply();
    }

    /**
     * The update timer shares the "location_reminder" file with the coordinates, so
     * removeSharedPref clears all three together.
     */
    public static void putLocationUpdateTimer(String currenttime) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("location_reminder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("location_updated_time", currenttime);
        editor.apply();
    }

    public static String getLocationUpdateTimer() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("location_reminder", Context.MODE_PRIVATE);
        // An empty string means no timer has been stored yet.
        return settings.getString("location_updated_time", "");
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws; callers must pass a value.
     */
    public static void putIsUpdatedLession(Boolean isUpdated) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert.lession_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("received", isUpdated);
        editor.apply(); // This line is IMPORTANT !!!
    }

    /**
     * Returns 0 when no installation time was stored or when the file has been cleared.
     */
    public static long getInstallationtime() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert.lession_data", Context.MODE_PRIVATE);
        return settings.getLong("current_time", 0);
    }

    public static boolean getIsUpdatedLession() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert.lession_data", Context.MODE_PRIVATE);
        return settings.getBoolean("received", false);
    }

    /**
     * Uses CommonConstants.MYANSWERS as both the file name and the key; it defaults to false.
     */
    public static boolean getOpenQuestionTabstatus() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(CommonConstants.MYANSWERS, Context.MODE_PRIVATE);
        return settings.getBoolean(CommonConstants.MYANSWERS, false);
    }

    public static void putOpenQuestionTabstatus(boolean val) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(CommonConstants.MYANSWERS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(CommonConstants.MYANSWERS, val);
        editor.apply();
    }

    /**
     * Defaults to true, so push counts as supported until false is stored; removeSharedPref clears
     * the file and brings that default back.
     */
    public static boolean getIsPushSupported() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert.isPushSupported", Context.MODE_PRIVATE);
        return settings.getBoolean("push_supported", true);
    }

    /**
     * The boxed Boolean is unboxed for putBoolean, so null throws here as well.
     */
    public static void putPushSupportedStatus(Boolean val) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert.isPushSupported", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("push_supported", val);
        editor.apply();
    }

    /**
     * Returns an int status rather than a boolean, 0 when nothing is stored; clearPurchaseDetails
     * and removeSharedPref both reset it to that default.
     */
    public static int getIsCourseisPaid() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert.coursePurchaseStatus", Context.MODE_PRIVATE);
        return settings.getInt("coursepurchase", 0);
    }

    public static void putCoursePurchaseStatus(int val) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert.coursePurchaseStatus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("coursepurchase", val);
        editor.apply();
    }

    /**
     * Returns -1 when no user id is stored. The same file also holds the three cache orderings,
     * and removeSharedPref clears all of it.
     */
    public static int getLoggedInUser() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert..quavodor-user", Context.MODE_PRIVATE);
        int mnuserid = settings.getInt("mnUserId", -1);
        return mnuserid;
    }

    /**
     * Both checksums are strings that default to "0" and share one file; removeSharedPref clears
     * that file, so after a reset both read as "0".
     */
    public static String getProfileChecksum() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert..quavodor-checksum", Context.MODE_PRIVATE);
        String mnuserid = settings.getString("mn_profilechecksum", "0");
        return mnuserid;
    }

    public static String getContentChecksum() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert..quavodor-checksum", Context.MODE_PRIVATE);
        String mnuserid = settings.getString("mn_contentchecksum", "0");
        return mnuserid;
    }

    /**
     * Stored in "app_upgraded", a file that removeSharedPref does not clear.
     */
    public static void putAppupdated(boolean appupdate) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("app_upgraded", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("app_upgraded_data", appupdate);
        editor.apply();
    }

    /**
     * Rebuilds the list from an index-keyed layout: cacheSizeSM holds the count, and
     * cacheOrderSM0, cacheOrderSM1 and so on hold the entries in order. Only indexes below the
     * stored size are read, and a missing entry comes back as an empty string.
     */
    public static List<String> getStudyMaterialCacheOrder() {
        List<String> setupcachegradel = new ArrayList<String>();
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert..quavodor-user", Context.MODE_PRIVATE);
        int size = settings.getInt("cacheSizeSM", 0);
        for (int i = 0; i < size; i++) {
            setupcachegradel.add(settings.getString("cacheOrderSM" + i, ""));
        }
        return setupcachegradel;
    }

    /**
     * Same layout as the study-material order, using cacheSizeRN and cacheOrderRN plus the index
     * in the same user file.
     */
    public static List<String> getRevNoteCacheOrder() {
        List<String> setupcachegradel = new ArrayList<String>();
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert..quavodor-user", Context.MODE_PRIVATE);
        int size = settings.getInt("cacheSizeRN", 0);
        for (int i = 0; i < size; i++) {
            setupcachegradel.add(settings.getString("cacheOrderRN" + i, ""));
        }
        return setupcachegradel;
    }

    /**
     * Same layout with the Ncert prefix; an empty list comes back when cacheSizeNcert was never
     * written or the file was cleared.
     */
    public static List<String> getNcertCacheOrder() {
        List<String> setupcachegradel = new ArrayList<String>();
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert..quavodor-user", Context.MODE_PRIVATE);
        int size = settings.getInt("cacheSizeNcert", 0);
        for (int i = 0; i < size; i++) {
            String lessonId = settings.getString("cacheOrderNcert" + i, "");
            setupcachegradel.add(lessonId);
        }
        return setupcachegradel;
    }

    /**
     * Writes each entry under its index and then the count, all in one apply(). Keys at or above
     * the new size are not removed, but readers stop at the size, so those keys are ignored. For
     * example, writing [a, b, c] and then [x] leaves cacheOrderNcert1 and cacheOrderNcert2 in the
     * file, while getNcertCacheOrder returns just [x]. A null list throws on size(), and a null
     * element removes its key, so it reads back as an empty string.
     */
    public static void putNcertCacheOrder(List<String> lessonIds) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert..quavodor-user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        for (int i = 0; i < lessonIds.size(); i++) {
            editor.putString("cacheOrderNcert" + i, lessonIds.get(i));
        }
        editor.putInt("cacheSizeNcert", lessonIds.size());
        editor.apply();
    }

    /**
     * Same index-keyed write as putNcertCacheOrder with the SM prefix; stale higher indexes stay
     * in the file but fall outside cacheSizeSM.
     */
    public static void putStudyMaterialCacheOrder(List<String> lessonIds) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert..quavodor-user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        for (int i = 0; i < lessonIds.size(); i++) {
            editor.putString("cacheOrderSM" + i, lessonIds.get(i));
        }
        editor.putInt("cacheSizeSM", lessonIds.size());
        editor.apply();
    }

    /**
     * Same index-keyed write with the RN prefix, paired with getRevNoteCacheOrder.
     */
    public static void putRevNoteCacheOrder(List<String> lessonIds) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert..quavodor-user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        for (int i = 0; i < lessonIds.size(); i++) {
            editor.putString("cacheOrderRN" + i, lessonIds.get(i));
        }
        editor.putInt("cacheSizeRN", lessonIds.size());
        editor.apply();
    }

    /**
     * Read back by getInstallationNumber, which defaults to false; removeSharedPref clears this
     * file.
     */
    public static void putInstallationNumber(boolean val) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("quavodorInstallation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("userinfo_call", val);
        editor.apply();
    }

    /**
     * Clears the whole lesson-data file, so the lesson-updated flag from putIsUpdatedLession goes
     * back to false along with the installation time.
     */
    public static void removeInstallationTime() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert.lession_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear().apply();
    }

    /**
     * Defaults to false; putIsUserOld writes it and removeSharedPref clears it.
     */
    public static boolean getIsOldUser() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert..quavodor-user_type", Context.MODE_PRIVATE);
        return settings.getBoolean("isOlduser", false);
    }

    public static void putIsUserOld(boolean val) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert..quavodor-user_type", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isOlduser", val);
        editor.apply(); // This line is IMPORTANT !!!
    }

    /**
     * Clears the whole purchase-status file, so getIsCourseisPaid returns 0 afterwards.
     */
    public static void clearPurchaseDetails() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert.coursePurchaseStatus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear().apply();
    }


    /**
     * Resets local state by clearing most of the preference files this class writes, then seeding
     * a theme color default. Files not named here keep their values, among them the app-version,
     * course-id, onboarding, chat-availability, sync-time, device-info and offline-activation
     * files.
     */
    public static void removeSharedPref() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert.lession_data", Context.MODE_PRIVATE);
        SharedPreferences pushSupport = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert.isPushSupported", Context.MODE_PRIVATE);
        SharedPreferences settingsdata = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("received", Context.MODE_PRIVATE);
        SharedPreferences settingsuser = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert..quavodor-user", Context.MODE_PRIVATE);
        SharedPreferences settingschecksum = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert..quavodor-checksum", Context.MODE_PRIVATE);
        SharedPreferences settingsthemecolor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("user_profile_theme_color_key", Context.MODE_PRIVATE);
        SharedPreferences settingsthemecolorKey = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("user_profile_theme_color", Context.MODE_PRIVATE);
        SharedPreferences installationtimedata = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("quavodorInstallation", Context.MODE_PRIVATE);
        SharedPreferences appDashboardChoice = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("app_dashboard_choice", Context.MODE_PRIVATE);
        SharedPreferences feedTimestamp = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert.feed_timestamp", Context.MODE_PRIVATE);
        SharedPreferences location = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("location_reminder", Context.MODE_PRIVATE);
        SharedPreferences userType = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert..quavodor-user_type", Context.MODE_PRIVATE);
        SharedPreferences currentTime = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert.currentTime", Context.MODE_PRIVATE);
        SharedPreferences coursePurchase = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.mn_expert.coursePurchaseStatus", Context.MODE_PRIVATE);
        SharedPreferences subscriptionAlert = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("subscription_alert", Context.MODE_PRIVATE);
        SharedPreferences FCMAccessToken = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("FCMAccessToken", Context.MODE_PRIVATE);

        subscriptionAlert.edit().clear().apply();
        // Clearing this file drops every stored FCM token. Afterwards isFCMTokenValid returns true
        // for any token except the literal string "null".
        FCMAccessToken.edit().clear().apply();
        userType.edit().clear().apply();
        feedTimestamp.edit().clear().apply();
        settings.edit().clear().apply();
        pushSupport.edit().clear().apply();
        settingsdata.edit().clear().apply();
        settingsuser.edit().clear().apply();
        settingschecksum.edit().clear().apply();
        // Only the "user_profile_theme_color" file, the one putUserProfileThemeColor writes, is
        // cleared here; the similarly named "user_profile_theme_color_key" file gets a default
        // below instead.
        settingsthemecolorKey.edit().clear().apply();
        installationtimedata.edit().clear().apply();
        location.edit().clear().apply();
        currentTime.edit().clear().apply();
        appDashboardChoice.edit().clear().apply();

        // Writes "#CDCDCD" into the "user_profile_theme_color_key" file, not the file that
        // putUserProfileThemeColor uses.
        settingsthemecolor.edit().putString("user_profile_theme_color_key", "#CDCDCD").apply();
        settingsthemecolor.edit().apply();

        // Clears purchase status the same way clearPurchaseDetails does, so getIsCourseisPaid
        // returns 0 afterwards.
        coursePurchase.edit().clear().apply();

        // The cache-update time written by putCacheUpdationtime is cleared last.
        SharedPreferences cacheUpdate = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("cache_update", Context.MODE_PRIVATE);
        cacheUpdate.edit().clear().apply();
    }

    /**
     * Defaults to false until putInstallationNumber stores a value.
     */
    public static boolean getInstallationNumber() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("quavodorInstallation", Context.MODE_PRIVATE);
        return settings.getBoolean("userinfo_call", false);
    }

    /**
     * Reads the installed versionCode from PackageManager, stores it, and then raises the
     * version-updated flag. If the package lookup fails, the version stays 0, yet 0 is still
     * stored and the flag is still set.
     */
    public static void putAppVersionData() {
        Context context = QuavodorApplication.getInstance().getApplicationContext();
        SharedPreferences settings = context.getSharedPreferences("save_app_version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        int version = 0;
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pkg.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MLog.e(TAG, "version code" + version);
        editor.putInt("appVersion_data", version);
        editor.apply();
        // Runs after the version is stored, so isAppVersionUpdated becomes true once any version
        // has been saved; nothing here resets that flag, and removeSharedPref does not clear its
        // file.
        putAppVersionUpdated();
    }

    private static void putAppVersionUpdated() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("is_app_version_updated", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("app_version_updated_value", true);
        editor.apply();
    }

    public static boolean isAppVersionUpdated() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("is_app_version_updated", Context.MODE_PRIVATE);
        return settings.getBoolean("app_version_updated_value", false);
    }

    public static void putFeedDashboardChoice(boolean val) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("app_dashboard_choice", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("app_dashboard_choice_data", val);
        editor.apply();
    }

    /**
     * Defaults to true, so the feed dashboard is chosen until false is stored; removeSharedPref
     * clears the file and brings that default back.
     */
    public static boolean isFeedBoardDashboard() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("app_dashboard_choice", Context.MODE_PRIVATE);
        return settings.getBoolean("app_dashboard_choice_data", true);
    }

    /**
     * Integer.MIN_VALUE marks that no version was ever saved, which keeps it apart from a stored 0
     * written when the package lookup failed.
     */
    public static int getAppVersion() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("save_app_version", Context.MODE_PRIVATE);
        return settings.getInt("appVersion_data", Integer.MIN_VALUE);
    }

    /**
     * Replaces the single cookie file. It deletes the direct children of the cookie folder,
     * creates the folder if needed, and writes the array with Java serialization. The file
     * therefore holds a serialized byte[] object rather than the raw bytes, and it must be read
     * back through getCookieObject. Errors are printed and swallowed, so the caller is not told
     * when a write fails.
     */
    public static void writeCookieObject(byte[] infoData, Context context) {

        File chapterDir = context.getDir("cookieedir", Context.MODE_PRIVATE);
        File folder = new File(chapterDir, "cookie");
        MLog.e("DEBUG123-" + TAG, "check file exists" + folder.exists());
        if (folder.exists()) {
            if (folder.isDirectory()) {
                String[] children = folder.list();
                for (int i = 0; i < children.length; i++) {
                    // File.delete does not remove a non-empty directory, so only plain files and
                    // empty subfolders are removed by this loop.
                    new File(folder, children[i]).delete();
                }
            }
        }

        // mkdir returns false and changes nothing when the folder already exists, so it only
        // matters when the folder was missing.
        folder.mkdir();

        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        try {
            File cookie = new File(folder, "cookiefile");
            fos = new FileOutputStream(cookie);
            oos = new ObjectOutputStream(fos);
            // Closing the ObjectOutputStream also closes the FileOutputStream beneath it.
            oos.writeObject(infoData);
            oos.close();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    /**
     * Reads back what writeCookieObject stored. It returns null when the file is missing,
     * unreadable or holds something other than a byte array, because the catch below takes
     * FileNotFoundException, IO errors and ClassCastException alike.
     */
    public static byte[] getCookieObject(Context context) {

        File chapterDir = context.getDir("cookieedir", Context.MODE_PRIVATE);
        File folder = new File(chapterDir, "cookie");
        // Creates the folder if it is absent, but a missing cookiefile still ends in the catch and
        // a null result.
        folder.mkdir();
        File cookie = new File(folder, "cookiefile");
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        byte[] cookieData = null;
        try {
            fis = new FileInputStream(cookie);
            ois = new ObjectInputStream(fis);
            Object object = ois.readObject();
            cookieData = (byte[]) object;
            ois.close();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return cookieData;
    }

    /**
     * Uses the same key name "current_time" as putInstallationtime but in the "cache_update" file,
     * so the two timestamps stay separate; removeSharedPref clears this one.
     */
    public static void putCacheUpdationtime(long currenttime) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("cache_update", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("current_time", currenttime);
        editor.apply(); // This line is IMPORTANT !!!
    }

    /**
     * Takes the caller's Context rather than the application singleton, but preference files are
     * per app by name, so this writes the same file either way.
     */
    public static void putUserProfileThemeColor(Context context, String color) {
        SharedPreferences settings = context.getSharedPreferences("user_profile_theme_color", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("user_profile_theme_color_key", color);
        editor.apply(); // This line is IMPORTANT !!!
    }

    /**
     * ContextCompat.getColor returns a packed ARGB int, so Integer.toHexString gives up to eight
     * hex digits with alpha first: an opaque 0xFF2196F3 becomes "#ff2196f3". Leading zeros are
     * dropped, so a color whose alpha is below 0x10 yields fewer than eight digits.
     */
    public static String getUserProfileThemeColor(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user_profile_theme_color", Context.MODE_PRIVATE);
        // The stored color is ignored; the app's primary color is always returned
        return "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_primary));
    }

    /**
     * The file name and the key both carry the current profile's user id, so each user keeps a
     * separate flag: user 42 writes isProfileThemeSelected_42 in a file of that same name.
     * removeSharedPref does not clear these files.
     */
    public static void putIsProfileThemeSelected(Context context, boolean isProfileThemeSelected) {
        int userID = QuavodorApplication.getInstance().getNewProfileData().getUserId();
        SharedPreferences settings = context.getSharedPreferences("isProfileThemeSelected_" + userID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isProfileThemeSelected_" + userID, isProfileThemeSelected);
        editor.apply(); // This line is IMPORTANT !!!
    }

    /**
     * Same per-user naming as putIsProfileThemeSelected, giving isOnboardingSkipped plus an
     * underscore and the user id as both file and key.
     */
    public static void putIsOnboardingSkipped(Context context, boolean isOnboardingSkipped) {
        int userID = QuavodorApplication.getInstance().getNewProfileData().getUserId();
        SharedPreferences settings = context.getSharedPreferences("isOnboardingSkipped_" + userID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isOnboardingSkipped_" + userID, isOnboardingSkipped);
        editor.apply();
    }

    /**
     * Stores the string as given; a null value removes the key, so getReferrerString goes back to
     * returning null.
     */
    public static void setReferrerString(Context context, String referrerStrig) {
        SharedPreferences settings = context.getSharedPreferences(REFERRER_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(REFERRER_KEY, referrerStrig);
        editor.apply();
    }

    public static String getReferrerString(Context context) {
        SharedPreferences settings = context.getSharedPreferences(REFERRER_FILE_NAME, Context.MODE_PRIVATE);
        return settings.getString(REFERRER_KEY, null);
    }
    
    /**
     * Defaults to false; once putBoardGradeDataFetched runs, this stays true because no method
     * here resets it.
     */
    public static boolean isBoardGradeDataFetched() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(BOARD_GRADE_DATA, Context.MODE_PRIVATE);
        return settings.getBoolean(IS_BOARD_DATA_FETCHED, false);
    }

    public static void putBoardGradeDataFetched() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(BOARD_GRADE_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_BOARD_DATA_FETCHED, true);
        editor.apply();

    }

    /**
     * Read back through getSwitchMode, which defaults to false.
     */
    public static void setSwitchMode(boolean isSwitchMood) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(OFFLINE_SWITCH_MODE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(OFFLINE_SWITCH_MODE_PREFS_KEY, isSwitchMood);
        editor.apply();
    }

    public static boolean getSwitchMode() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(OFFLINE_SWITCH_MODE, Context.MODE_PRIVATE);
        return settings.getBoolean(OFFLINE_SWITCH_MODE_PREFS_KEY, false);
    }
    
    /**
     * Offline activation flag, false by default; removeSharedPref does not clear it.
     */
    public static void setProductActivated(boolean status) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(OFFLINE_PRODUCT_ACTIVATION_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(OFFLINE_PRODUCT_ACTIVATION_PREFS_KEY, status);
        editor.apply();
    }

    public static boolean isProductActivated() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(OFFLINE_PRODUCT_ACTIVATION_PREFS, Context.MODE_PRIVATE);
        return settings.getBoolean(OFFLINE_PRODUCT_ACTIVATION_PREFS_KEY, false);
    }   

    /**
     * Takes a Context; the file and the key share the name "isTgShown", and the flag defaults to
     * false.
     */
    public static void putIsTgShown(Context context, boolean isTgShown) {
        SharedPreferences settings = context.getSharedPreferences("isTgShown", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isTgShown", isTgShown);
        editor.apply(); // This line is IMPORTANT !!!
    }

    public static boolean getIsTgShown(Context context) {
        SharedPreferences settings = context.getSharedPreferences("isTgShown", Context.MODE_PRIVATE);
        return settings.getBoolean("isTgShown", false);
    }
    /**
     * Selected and default course ids share the "CourseId" file under the keys "Selected" and
     * "Default", each defaulting to the string "0"; removeSharedPref leaves this file alone.
     */
    public static String getSelectedCourseId() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("CourseId", Context.MODE_PRIVATE);
        return settings.getString("Selected", "0");
    }

    public static void setSelectedCourseId(String courseId) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("CourseId", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Selected", courseId);
        editor.apply(); // This line is IMPORTANT !!!
    }
    public static String getDefaultCourseId() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("CourseId", Context.MODE_PRIVATE);
        return settings.getString("Default", "0");
    }

    public static void setDefaultCourseId(String courseId) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("CourseId", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Default", courseId);
        editor.apply(); // This line is IMPORTANT !!!
    }

    /**
     * Package-private name of the file that holds the ping interval and the last sync time used by
     * shouldSendUserInsight.
     */
    static final String USER_INSIGHT_CONFIG = "user_insight_config";
    public static void setUserDataPingInterval(int intervalInDay){
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_INSIGHT_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("intervalInDays", intervalInDay);
        editor.apply(); // This line is IMPORTANT !!!
    }
    /**
     * Defaults to 1 day when no interval has been set.
     */
    public static int getUserDataPingInterval(){
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_INSIGHT_CONFIG, Context.MODE_PRIVATE);
        return  settings.getInt("intervalInDays",1);
    }
    /**
     * Decides whether user insight data is due. A stored lastSyncDate of 0 means it was never
     * sent, so the method returns true at once. Otherwise it compares the gap since
     * reSetLastSyncDate with the interval in milliseconds. With the default of 1 day the threshold
     * is 86,400,000, and a gap of exactly that length already counts as due.
     */
    public static boolean shouldSendUserInsight(){
    	SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_INSIGHT_CONFIG, Context.MODE_PRIVATE);
    	long lastSentMillis = settings.getLong("lastSyncDate",0);
        if(lastSentMillis == 0)
            return  true;

        long difference = Utils.getTodayMillis()-lastSentMillis;
        // The 24L makes the product long arithmetic. In int, a 30-day interval of 2,592,000,000 ms
        // would overflow Integer.MAX_VALUE. An interval of 0 or less makes every non-negative gap
        // count as due.
        long interval = getUserDataPingInterval() * 24L * 60 * 60 * 1000;
    	if(difference >= interval){
    		return  true;
    	}
    	
    	return false;
    }
    /**
     * Stores Utils.getTodayMillis() as the baseline, the same clock that shouldSendUserInsight
     * subtracts from, so both sides use one source of time.
     */
    public static void reSetLastSyncDate(){
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_INSIGHT_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastSyncDate",Utils.getTodayMillis());
        editor.apply(); // This line is IMPORTANT !!!
    }

    /**
     * False until setOnBoardingStatus(true) runs; removeSharedPref does not clear this file.
     */
    public static boolean isUserOnBoarded() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(ONBOARDING, Context.MODE_PRIVATE);
        return settings.getBoolean(ONBOARDING_KEY, false);
    }

    public static void setOnBoardingStatus(boolean isOnBoarded) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(ONBOARDING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ONBOARDING_KEY, isOnBoarded);
        editor.apply();
    }

    /**
     * isOtpSent reads this flag back from the same file and key, with a default of false.
     */
    public static void otpSentOnce(boolean otpSent) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(OTP_STATUS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("otp_status_key", otpSent);
        editor.apply();
    }

    public static boolean isOtpSent() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(OTP_STATUS, Context.MODE_PRIVATE);
        return settings.getBoolean("otp_status_key", false);
    }

    /**
     * Returns 0 until a count is stored. setChapterUnlockCount overwrites rather than increments,
     * so callers read, change and write the count themselves.
     */
    public static int getChapterUnlockCount() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(PREFS_NAME_CHPATER_UNLOCK_COUNT, Context.MODE_PRIVATE);
        return settings.getInt(PREFS_KEY_CHPATER_UNLOCK_COUNT, 0);
    }
    
    public static void setChapterUnlockCount(int unlockCount) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(PREFS_NAME_CHPATER_UNLOCK_COUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_KEY_CHPATER_UNLOCK_COUNT, unlockCount);
        editor.apply();	
    }

    // Profile details are synced at most once an hour
    public static boolean shouldSyncProfileDetail() {
        // With no stored time the baseline is 0, so the first check always passes. Because the
        // comparison is strict, a gap of exactly 3,600,000 ms (60 × 60 × 1000) is not yet due.
        return System.currentTimeMillis() - getLastProfileSyncTime() > 3600000L;
    }

    /**
     * shouldSyncProfileDetail keeps returning true until this runs; removeSharedPref does not
     * clear the "profileSync" file.
     */
    public static void updateProfileSyncTime() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("profileSync", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("profileSyncTime", System.currentTimeMillis());
        editor.apply();
    }

    private static long getLastProfileSyncTime() {
        return QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("profileSync", Context.MODE_PRIVATE).getLong("profileSyncTime",0);
    }

    /**
     * Returns true when the token stored for the logged-in user differs from the given one, that
     * is, when it has not been saved yet or has changed. With nothing stored, the fallback is the
     * four-letter string "null", so any real token compares as different, and a null argument also
     * returns true. Tokens are keyed "TId" plus the user id, so a different user starts with no
     * stored token.
     */
    public static boolean isFCMTokenValid(String currentFCMToken) {
        String token = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences("FCMAccessToken", Context.MODE_PRIVATE)
                .getString("TId"+ QuavodorApplication.getInstance().getLoggedInUserId(), "null");
        return !token.equals(currentFCMToken);
    }
    /**
     * Saves the token under the same per-user key that isFCMTokenValid reads, so a later check
     * with this token returns false.
     */
    public static void updateFCMAccessToken(String currentFCMToken) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("FCMAccessToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("TId"+ QuavodorApplication.getInstance().getLoggedInUserId(), currentFCMToken);
        editor.apply();
    }
    
    // Subscribe event is synced at most once every four days
    public static boolean shouldSyncWESubscribeEvent() {
        // 345,600,000 ms is 4 × 24 × 60 × 60 × 1000. With no stored time the baseline is 0, so the
        // first check passes.
        return System.currentTimeMillis() - getLastWESubscribeEventSyncTime() > 345600000L;
    }

    /**
     * shouldSyncWESubscribeEvent keeps returning true until this runs; removeSharedPref does not
     * clear this file.
     */
    public static void updateWESubscribeEventSyncTime() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("WESubscribeEventConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("eventSyncTime", System.currentTimeMillis());
        editor.apply();
    }

    private static long getLastWESubscribeEventSyncTime() {
        return QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("WESubscribeEventConfig", Context.MODE_PRIVATE).getLong("eventSyncTime",0);
    }
    
 //-------Offline product activation--------------------------------------   
    
    public static void setSimultaenousActivated(boolean status) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(OFFLINE_MUTII_GRADE_ACTIVATION_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(OFFLINE_MUTII_GRADE_ACTIVATION_PREFS_KEY, status);
        editor.apply();
    }

    /**
     * False until setSimultaenousActivated(true) runs; removeSharedPref does not clear this file.
     */
    public static boolean getIsSimultaenous() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(OFFLINE_MUTII_GRADE_ACTIVATION_PREFS, Context.MODE_PRIVATE);
        return settings.getBoolean(OFFLINE_MUTII_GRADE_ACTIVATION_PREFS_KEY, false);
    }
    
// ------------------------------ message info if it shown or not-------------------
    public static boolean isHintForNavigationDrawerShown(){
        // False until the hint is marked shown; removeSharedPref does not reset it, so it stays
        // marked shown after a reset.
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("navigationDrawerHint", Context.MODE_PRIVATE);
        return settings.getBoolean("isShown",false);
    }
    public static void setHintForNavigationDrawerShown(boolean isShown){
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("navigationDrawerHint", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isShown", isShown);
        editor.apply();
    }

    /**
     * Ids of 0 or below return false at once; otherwise the method reads the per-user key
     * socketConnection plus the id in the shared Chat_Availability file, default false.
     */
    public static boolean isUserOptedSocketConnection(int userId){
        if(userId <= 0){
            return false;
        }
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("Chat_Availability", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("socketConnection"+userId, false);
    }
    
    /**
     * Only -1 is skipped here, while the reader rejects every id of 0 or below. A write for 0 or
     * another negative id is therefore stored but never read back as true.
     */
    public static void updateSocketConnectionPreference(boolean isUserOptedSocketConnection, int userId){
        if(userId == -1){
            return;
        }
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("Chat_Availability", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("socketConnection"+userId, isUserOptedSocketConnection);
        editor.apply();
    }

    /**
     * Reading can change state: once the current time passes the stored futureTimeStamp, an entry
     * marked unavailable is flipped back to available and an "Online" event is tracked. Example:
     * after updateTimeForAvailability(now + 1,800,000, id) and updateAvailability(false, id),
     * calls return false for thirty minutes, then the first later call writes true and returns
     * true. Ids of 0 or below always count as available.
     */
    public static boolean isAvailableForChat(int TIId){
        if(TIId <= 0){
            return true;
        }
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("Chat_Availability", Context.MODE_PRIVATE);
        boolean isAvailable = sharedPreferences.getBoolean("isAvailable"+TIId, true);
        if(isAvailable){
            return true;
        }
        else{
            // The timestamp defaults to 0, so an unavailable flag stored without a future time is
            // restored on the very next check. Set the time before marking the id unavailable, or
            // together with it.
            if(System.currentTimeMillis() > sharedPreferences.getLong("futureTimeStamp"+TIId, 0)){
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isAvailable"+TIId, true);
                Utils.trackWebEngageEvent("Online");
                editor.apply();
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the readers, this does no id check; the flag is written for any id, including 0 and
     * negatives.
     */
    public static void updateAvailability(boolean isAvailable, int TIId){
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("Chat_Availability", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isAvailable"+TIId, isAvailable);
        editor.apply();
    }

    /**
     * Only stores the time; the availability flag is set separately through updateAvailability.
     */
    public static void updateTimeForAvailability(long futureTimeStamp, int TIId){
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("Chat_Availability", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("futureTimeStamp"+TIId, futureTimeStamp);
        editor.apply();
    }

    /**
     * Device-info sent flag, false by default; removeSharedPref leaves DEVICE_INFO_FILE untouched.
     */
    public static void setDeviceInfoSendStatus(boolean b) {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(DEVICE_INFO_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_INFO_SEND, b);
        editor.apply();
    }

    public static boolean getDeviceInfoSendStatus() {
        SharedPreferences settings = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(DEVICE_INFO_FILE, Context.MODE_PRIVATE);
        return settings.getBoolean(IS_INFO_SEND, false);
    }
}
