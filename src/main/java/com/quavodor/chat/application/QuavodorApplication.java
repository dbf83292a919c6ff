/*
 * Sets up the app process and holds process-wide services that other code reaches through
 * getInstance(). onCreate wires analytics, crash reporting, Applozic chat, WebEngage push (with
 * the FCM token) and the database, then loads the board and grade list. That list comes from a
 * saved file once an earlier fetch finished, otherwise from the server, or from CommonUtils's
 * local lists when offline or on error. The server path chains two requests whose results come
 * back through onAPIResponse, keyed by tag. The Volley request queue with its cookie store, the
 * image loader, the tracker and the user profile are built on first use and then reused, while a
 * single background thread and a main-thread handler let callers move work between threads.
 */
package com.quavodor.chat.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.applozic.mobicomkit.Applozic;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quavodor.chat.R;
import com.quavodor.chat.application.analytics.mnAnalytics.MnActivityLifecycleCallbacks;
import com.quavodor.chat.application.controller.SaveBoardGradeData;
import com.quavodor.chat.application.cookies.PersistentCookieStore;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.database.FrameworkORMDatabaseHelper;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.ssl.TlsSniSocketFactory;
import com.quavodor.chat.application.utilities.LruBitmapCache;
import com.quavodor.chat.application.utilities.MLog;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.application.validator.FormValidatorBuilder;
import com.quavodor.chat.application.webengage.InAppNotificationCallbacksImpl;
import com.quavodor.chat.application.webengage.PushNotificationCallbacksImpl;
import com.quavodor.chat.modules.account.model.data.Board;
import com.quavodor.chat.modules.account.model.manager.AccountManager;
import com.quavodor.chat.modules.account.model.parser.UserApiParser;
import com.quavodor.chat.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.utils.CommonUtils;
import com.quavodor.chat.utils.FileUtils;
import com.quavodor.chat.utils.SharedPrefUtils;
import com.webengage.sdk.android.Channel;
import com.webengage.sdk.android.User;
import com.webengage.sdk.android.WebEngage;
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks;
import com.webengage.sdk.android.utils.Gender;

import io.fabric.sdk.android.Fabric;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

/**
 * Also the listener for its own board and grade requests: AccountManager is built with this
 * instance, so results and failures arrive in onAPIResponse, onInternalServerError and
 * onAPIParsingException.
 */
public class QuavodorApplication extends Application implements OnAPIResponseListener {
    public static final String TAG = "QuavodorApplication";
    /**
     * Set in onCreate only after the lifecycle callbacks, Crashlytics and Applozic are set up;
     * getInstance returns null before that point.
     */
    private static QuavodorApplication sInstance;
    Tracker mTracker = null;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private LruBitmapCache mLruBitmapCache;
    /**
     * Only assigned inside getRequestQueue, so it stays null until the first request queue is
     * built; getCooKie and getSessionToken rely on that having happened.
     */
    public PersistentCookieStore cookieStore;
    /**
     * Text of the asset index.html, read in onCreate and read again by getMathJx if that left it
     * null.
     */
    private String mathJx;
    private Bundle adBundle;
    private Boolean isDebuggingEnabled = false;
    /**
     * Request timeout in milliseconds, used by addToRequestQueue's retry policy.
     */
    private int ONE_MINUTE = 60000;
    /**
     * Filled from the saved file, the curriculum response or local data; it may still be null
     * while the network fetch is pending.
     */
    private List<Board> currentBoardList;
    private NewProfileData newProfileData;
    private boolean pullNewQuestions = false;
    private FrameworkORMDatabaseHelper databaseHelper = null;

    public Bundle getAdBundle() {
        return adBundle;
    }

    public void setAdBundle(Bundle adBundle) {
        this.adBundle = adBundle;
    }

    public void setPullNewQuestions(boolean pullNewQuestions) {
        this.pullNewQuestions = pullNewQuestions;
    }

    public boolean getPullNewQuestions() {
        return pullNewQuestions;
    }

    /**
     * The FCM token lookup is asynchronous, so initWebEngageUser runs at the end of onCreate and
     * again when the token arrives, both times pushing the same profile data.
     */
    public void onCreate() {
        super.onCreate();
        initFCMTokenInWebEngage();
        registerActivityLifecycleCallbacks(new WebEngageActivityLifeCycleCallbacks(this));
        registerActivityLifecycleCallbacks(new MnActivityLifecycleCallbacks());
        Fabric.with(this, new Crashlytics());
        initAppLozic();
        sInstance = this;
        FirebaseApp.initializeApp(this);
        MultiDex.install(QuavodorApplication.this);
        SharedPrefUtils.putFeedDashboardChoice(true);
        mathJx = FileUtils.getAssetFileAsString(QuavodorApplication.this, "index.html");
        MLog.e("DEBUG123-", "QuavoDor Application");
        // isDebuggable reads the application's debuggable flag; any failure leaves debugging
        // reported as off.
        try {
            isDebuggingEnabled = isDebuggable();
        } catch (Exception e) {
            isDebuggingEnabled = false;
        }
        // The fetched flag is set only after both network requests succeed, so a launch that
        // follows an offline or failed fetch asks the server again.
        if (!SharedPrefUtils.isBoardGradeDataFetched()) {
            getBoardGradeData();
        } else {
            // A null read leaves currentBoardList unset.
            if (SaveBoardGradeData.readBoardGradeData(this) != null) {
                setCurrentBoardList(SaveBoardGradeData.readBoardGradeData(this));
            }
        }
        FormValidatorBuilder.buildAppFormValidatorRulesFromNetwork(getApplicationContext());
        getHelper();
        logUserInCrashlytics();
        initWebEngageUser();
    }

    /**
     * On success, hands the FCM token to WebEngage as its push registration id, registers the push
     * and in-app callbacks and resends the profile; on failure nothing is done.
     */
    private void initFCMTokenInWebEngage() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        WebEngage.get().setRegistrationID(newToken);
                        WebEngage.registerPushNotificationCallback(new PushNotificationCallbacksImpl());
                        WebEngage.registerInAppNotificationCallback(new InAppNotificationCallbacksImpl());
                        initWebEngageUser();
                    }
                });
    }

    /**
     * Reads the key from the manifest meta-data entry com.applozic.application.key. If the entry
     * is missing, the meta-data bundle is null or the lookup throws, the default string is kept,
     * and Applozic.init runs either way.
     */
    private void initAppLozic() {
        String applicationKey = "YOUR_APPLOZIC_APPLICATION_KEY";
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            applicationKey = bundle.getString("com.applozic.application.key", "YOUR_APPLOZIC_APPLICATION_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (Exception e) {
            // for other any exception
            e.printStackTrace();
        }
        Applozic.init(this, applicationKey);
    }

    /**
     * Tags crash reports with the cached profile, with labels folded into the values, for example
     * "userId : 42"; does nothing when no profile is found.
     */
    private void logUserInCrashlytics() {
        NewProfileData newProfileData = getNewProfileData();
        if (newProfileData != null) {
            Crashlytics.setUserIdentifier("userId : " + newProfileData.getUserId());
            Crashlytics.setUserEmail("Email : " + newProfileData.getEmail() + " Mobile : " + newProfileData.getMobileNumber());
            Crashlytics.setUserName("" + newProfileData.getFullName());
        }
    }

    /**
     * Logs in with the user id and sends optional fields only when they are non-empty. With no
     * profile, only IsPaid_Int is set, to 0, and both channels are opted in either way.
     */
    public void initWebEngageUser() {
        NewProfileData newProfileData = getNewProfileData();
        User weUser = WebEngage.get().user();
        if (newProfileData != null) {
            weUser.login("" + newProfileData.getUserId());
            if (!TextUtils.isEmpty(newProfileData.getFirstName())) {
                weUser.setFirstName(newProfileData.getFirstName());
            }
            if (!TextUtils.isEmpty(newProfileData.getLastName())) {
                weUser.setLastName(newProfileData.getLastName());
            }
            if (!TextUtils.isEmpty(newProfileData.getEmail())) {
                weUser.setEmail(newProfileData.getEmail());
            }
            if (!TextUtils.isEmpty(newProfileData.getMobileNumber())) {
                weUser.setPhoneNumber(newProfileData.getMobileNumber());
            }
            String gender = newProfileData.getGender();
            if (!TextUtils.isEmpty(gender)) {
                // Compared without case: "m" maps to MALE, "f" to FEMALE, and any other non-empty
                // value such as "X" to OTHER.
                weUser.setGender(gender.equalsIgnoreCase("M") ? Gender.MALE : gender.equalsIgnoreCase("F") ? Gender.FEMALE : Gender.OTHER);
            }

            // custom attributes
            weUser.setAttribute("Board", newProfileData.getBoardId());
            weUser.setAttribute("City", newProfileData.getMnCityId());
            weUser.setAttribute("Class", newProfileData.getGradeId());
            weUser.setAttribute("Country", newProfileData.getMnCountryId());
            weUser.setAttribute("PinCode_Int", Utils.parseInt(newProfileData.getPinCode(), 0));
            // getUserPaidKeyValue gives "2" for subscription status 1 and "1" for anything else;
            // the string is then parsed with 0 as the fallback.
            weUser.setAttribute("IsPaid_Int", Utils.parseInt(getUserPaidKeyValue(newProfileData), 0));
            if (!TextUtils.isEmpty(newProfileData.getSchoolName())) {
                weUser.setAttribute("School", newProfileData.getSchoolName());
            }
            weUser.setAttribute("SchoolId", newProfileData.getSchoolId());
            // When the created timestamp cannot be turned into a Date, SignUpDate is left out.
            Date sdSignUpDate = Utils.convertyyyyMMdd_HHMMSSintoDate(newProfileData.getCreated());
            if (sdSignUpDate != null) {
                weUser.setAttribute("SignUpDate", sdSignUpDate);
            }
            if (!TextUtils.isEmpty(newProfileData.getStateName())) {
                weUser.setAttribute("State", newProfileData.getStateName());
            }
            weUser.setAttribute("UserId", newProfileData.getUserId());
            weUser.setAttribute("UserType_Int", newProfileData.getUserType());
            // Stored as ints; any non-zero value counts as verified.
            weUser.setAttribute("isMobileVerified", newProfileData.getIsMobileVerified() != 0);
            weUser.setAttribute("isEmailVerified", newProfileData.getIsEmailVerified() != 0);
            if (!TextUtils.isEmpty(newProfileData.getMotherMobileNumber())) {
                weUser.setAttribute("motherPhone", newProfileData.getMotherMobileNumber());
            }
            if (!TextUtils.isEmpty(newProfileData.getMotherEmail())) {
                weUser.setAttribute("motherEmail", newProfileData.getMotherEmail());
            }
            if (!TextUtils.isEmpty(newProfileData.getFatherMobileNumber())) {
                weUser.setAttribute("fatherPhone", newProfileData.getFatherMobileNumber());
            }
            if (!TextUtils.isEmpty(newProfileData.getFatherEmail())) {
                weUser.setAttribute("fatherEmail", newProfileData.getFatherEmail());
            }
            if (!TextUtils.isEmpty(newProfileData.getMotherName())) {
                weUser.setAttribute("motherName", newProfileData.getMotherName());
            }
            if (!TextUtils.isEmpty(newProfileData.getFatherName())) {
                weUser.setAttribute("fatherName", newProfileData.getFatherName());
            }
        } else {
            weUser.setAttribute("IsPaid_Int", 0);
        }

        weUser.setOptIn(Channel.IN_APP, true);
        weUser.setOptIn(Channel.PUSH, true);
    }

    private String getUserPaidKeyValue(NewProfileData newProfileData) {
        return newProfileData.getSubscriptionStatus() == 1 ? "2" : "1"; //1 for not paid and 2 for paid
    }

    /**
     * Online, starts the two-step server fetch whose first result returns in onAPIResponse under
     * get_curriculum_ids; offline, loads the local lists at once.
     */
    private void getBoardGradeData() {
        if (Utils.isInternetConnected(this)) {
            new AccountManager(new UserApiParser(), this).getCurriculumData("get_curriculum_ids");
        } else {
            try {
                fetchBoardGradeDataFromAssetFile();
            } catch (JSONException e) {
                MLog.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Caches the profile of the logged-in user on first call. A null result is not cached, so
     * later calls look it up again, and setNewProfileData(null) forces a reload.
     */
    public NewProfileData getNewProfileData() {
        if (newProfileData == null) {
            AuthManager authManager = new AuthManager();
            newProfileData = authManager.getUserProfile(authManager.getLoggedInUserId());
        }
        return newProfileData;
    }

    /**
     * Clears the profile-detail-fetched flag on the cached profile and saves it through
     * AuthManager; no-op without a profile.
     */
    public void refreshContent() {
        NewProfileData profileData = getNewProfileData();
        if (profileData != null) {
            profileData.setProfileDetailFetched(false);
            AuthManager authManager = new AuthManager();
            authManager.updateUserProfile(profileData);
        }
    }

    /**
     * Returns -1 when no profile is found.
     */
    public int getLoggedInUserId() {
        NewProfileData profileData = getNewProfileData();
        if (profileData != null) {
            return profileData.getUserId();
        }
        return -1;
    }

    public void setNewProfileData(NewProfileData newProfileData) {
        this.newProfileData = newProfileData;
    }

    /**
     * Local path: sets the board list and saves it to the file, but leaves the fetched flag unset,
     * so the next online launch still asks the server.
     */
    private void fetchBoardGradeDataFromAssetFile() throws JSONException {
        CommonUtils.getBoardList(this);
        setCurrentBoardList(CommonUtils.getModifiedGradeList(QuavodorApplication.this));
        SaveBoardGradeData.writeBoardGradeData(this, (ArrayList<Board>) getCurrentBoardList());
    }

    /**
     * Installs MultiDex before onCreate runs, so classes in secondary dex files can load on
     * platforms without native multidex support.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(QuavodorApplication.this);
    }

    /**
     * Synchronized so concurrent callers share one tracker, built from the R.xml.app_tracker
     * configuration with advertising id collection turned on.
     */
    synchronized public Tracker getTracker() {
        if (mTracker != null) {
            return mTracker;
        }
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

        analytics.getLogger().setLogLevel(0);

        mTracker = analytics.newTracker(R.xml.app_tracker);
        mTracker.enableAdvertisingIdCollection(true);
        return mTracker;
    }

    public static QuavodorApplication getInstance() {
        return sInstance;
    }

    /**
     * Returns the first cookie named MNATION, compared without case, or null if there is none.
     * getRequestQueue must have run first, because cookieStore is set there.
     */
    public Cookie getCooKie() {
        Cookie cookie = null;
        List<Cookie> cookies = cookieStore.getCookies();
        for (Cookie item : cookies) {
            if (item.getName().equalsIgnoreCase("MNATION")) {
                cookie = item;
                break;
            }
        }
        return cookie;
    }

    /**
     * The session's access token (the MNATION cookie's value), which the chat server checks with
     * ours; "" when no session cookie is kept, which the chat server refuses.
     */
    public String getSessionToken() {
        Cookie cookie = getCooKie();
        return cookie != null ? cookie.getValue() : "";
    }

    /**
     * Rereads index.html only when the read in onCreate left the field null.
     */
    public String getMathJx() {
        if (mathJx == null) {
            mathJx = FileUtils.getAssetFileAsString(this, "index.html");
        }
        return mathJx;
    }

    public void onLowMemory() {
        super.onLowMemory();
        MLog.e("DEBUG123-", "onLowmemory device::::::::::");
    }

    public boolean getDebuggingStatus() {
        return isDebuggingEnabled;
    }

    public List<Board> getCurrentBoardList() {
        return currentBoardList;
    }

    public void setCurrentBoardList(List<Board> currentBoardList) {
        this.currentBoardList = currentBoardList;
    }

    /**
     * True when FLAG_DEBUGGABLE is set in the application flags, as in a build marked
     * android:debuggable="true".
     */
    private boolean isDebuggable() {
        return (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * Built once: an Apache HttpClient with a thread-safe connection manager so Volley's worker
     * threads can share it, plain sockets on port 80 and TlsSniSocketFactory on port 443. The
     * cookie store is attached to the client, so cookies from responses go into it and are sent on
     * later requests.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            HttpClient httpClient = new DefaultHttpClient();
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", new TlsSniSocketFactory(), 443));
            HttpParams params = httpClient.getParams();
            ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, registry);
            // Rebuilt around the connection manager; the first client only supplied default
            // params.
            httpClient = new DefaultHttpClient(cm, params);
            cookieStore = new PersistentCookieStore(QuavodorApplication.this);
            ((DefaultHttpClient) httpClient).setCookieStore(cookieStore);
            HttpStack stack = new HttpClientStack(httpClient);
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), stack);
        }
        return mRequestQueue;
    }

    /**
     * A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels untagged
     * requests. The retry policy allows a 60000 ms timeout, one retry and a backoff multiplier of
     * 1, so the retry waits up to 120000 ms.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        req.setRetryPolicy(new DefaultRetryPolicy(ONE_MINUTE, 1, 1));
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no queue was built yet; otherwise Volley cancels every request whose tag is
     * the same object as the one passed in.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Delegates to the helper's static getHelper; onCreate calls it once at startup.
     */
    public FrameworkORMDatabaseHelper getHelper() {
        return FrameworkORMDatabaseHelper.getHelper(this);
    }

    /**
     * Android calls onTerminate only in emulated process environments, not on production devices,
     * so this cleanup does not run on devices.
     */
    public void onTerminate() {
        super.onTerminate();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        MLog.e("DEBUG123-", "App termminates");
    }

    /**
     * Calls getRequestQueue first so mRequestQueue is set before the loader is built on it, using
     * the shared LruBitmapCache.
     */
    public ImageLoader getImageLoader() {
        getRequestQueue();
        if (mImageLoader == null) {
            getLruBitmapCache();
            mImageLoader = new ImageLoader(this.mRequestQueue, mLruBitmapCache);
        }
        return this.mImageLoader;
    }

    public LruBitmapCache getLruBitmapCache() {
        if (mLruBitmapCache == null)
            mLruBitmapCache = new LruBitmapCache();
        return this.mLruBitmapCache;
    }

    /**
     * Logs out locally: clears activation flags and shared preferences, marks every stored profile
     * logged out, drops the cached profile so getNewProfileData reloads it, and empties the
     * install_referrer preferences file.
     */
    public void deleteUser() {
        SharedPrefUtils.setProductActivated(false);
        SharedPrefUtils.setSimultaenousActivated(false);
        SharedPrefUtils.removeSharedPref();
        SharedPrefUtils.otpSentOnce(false);
        AuthManager authManager = new AuthManager();
        authManager.updateAllProfileLoggedOut();
        QuavodorApplication.getInstance().setNewProfileData(null);
        String FILE_NAME = "install_referrer";
        SharedPreferences sharedPrefs = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.clear().apply();
    }

    @Override
    public void onAPIResponse(AppData response, String tag) {
        if (response == null || response.getData() == null || !response.isSucceeded()) {
            return;
        }
        switch (tag) {
            case "get_curriculum_ids":
                if (response.getData() == null) {
                    return;
                }
                List<Board> currentBoardList = (ArrayList<Board>) response.getData();
                setCurrentBoardList(currentBoardList);
                AccountManager accountManager = new AccountManager(new UserApiParser(), this);
                String currIdsCommaSeparated = getCommaSepCurrIds(currentBoardList);
                accountManager.getGradesData(currIdsCommaSeparated, "grade_data_tag");
                break;
            case "grade_data_tag":
                if (response.getData() == null) {
                    return;
                }
                SaveBoardGradeData.writeBoardGradeData(this, (ArrayList<Board>) response.getData());
                SharedPrefUtils.putBoardGradeDataFetched();
            default:
        }
    }

    /**
     * Joins board ids with commas and no trailing comma: ids 3, 7 and 12 give "3,7,12", and an
     * empty list gives "".
     */
    public String getCommaSepCurrIds(List<Board> currentBoardList) {
        String currIdsCommaSeparated = "";
        for (int index = 0; index < currentBoardList.size(); index++) {
            String currentId = "" + currentBoardList.get(index).getId();
            if (index != currentBoardList.size() - 1) {
                currIdsCommaSeparated += currentId + ",";
            } else {
                currIdsCommaSeparated += currentId;
            }
        }
        return currIdsCommaSeparated;
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        MLog.e(TAG, message);
        try {
            fetchBoardGradeDataFromAssetFile();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String tag) {
        MLog.e(TAG, jsonException.getMessage());
        try {
            fetchBoardGradeDataFromAssetFile();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One daemon thread at minimum priority: submitted tasks run one at a time in order, and the
     * thread does not keep the process alive.
     */
    private final ExecutorService backgroundExecutor =
            Executors.newSingleThreadExecutor(new ThreadFactory() {
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "Background executor service");
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /**
     * The Future from submit is not kept, so exceptions are caught here and printed to standard
     * error with the task's toString instead of being held unseen.
     */
    public void runInBackground(final Runnable runnable) {
        backgroundExecutor.submit(new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } catch (Exception ex) {
                    System.err.println(runnable.toString());
                    System.err.println(getStackTrace(ex));
                }
            }
        });
    }

    /**
     * Posts to the main looper even when called on the main thread, so the task runs after the
     * current message, not inline.
     */
    public void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * The delay is in milliseconds, counted from the moment of posting.
     */
    public void runOnUiThreadDelay(Runnable runnable, long delayWhenPostingInMillis) {
        handler.postDelayed(runnable, delayWhenPostingInMillis);
    }

    /**
     * Renders the full stack trace into a string for the error output of runInBackground.
     */
    private static String getStackTrace(Exception ex) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        return stringWriter.toString();
    }
}
