/*
 * Holds only String constants that name SharedPreferences files and the keys stored in them. Names
 * built on APP_SCOPE carry that package-style prefix, while the short literals are used exactly as
 * written. Each value is a compile-time constant, so Java inlines it into every caller. Changing a
 * value makes data already saved under the old string unreachable.
 */
package com.quavodor.chat.utils;

/**
 * Has no methods or instance fields; all members are static.
 */
public class SharedPrefConstants {
    /* ---- user profile preference variables ----*/
    public static final String APP_SCOPE = "com.quavodor.mn_expert.";
    /*main application shared preference*/
    public static final String MN_USER = APP_SCOPE + ".quavodor-user";
    /**
     * APP_SCOPE already ends with a dot, so this and the other ".quavodor-" names get two dots,
     * for example "com.quavodor.mn_expert..quavodor-user". Keep the double dot so existing
     * data is still found.
     */
    public static final String MN_USER_TYPE = APP_SCOPE + ".quavodor-user_type";
    public static final String MN_USER_CHECKSUM = APP_SCOPE + ".quavodor-checksum";
    public static final String MN_SUBJECT_UPDATED_PREF = APP_SCOPE + ".quavodor-isSubjectUpdated";
    /**
     * This is a plain key with no APP_SCOPE prefix and is all lower case. Preference lookups are
     * case-sensitive, so "isSubjectUpdated" would name a different entry.
     */
    public static final String MN_SUBJECT_ISUPDATED = "issubjectupdated";
    public static final String HASCOURSE_PURCHASE = "coursepurchase";
    /**
     * This name has no leading dot and resolves to
     * "com.quavodor.mn_expert.coursePurchaseStatus". This prefix form also applies to the other
     * APP_SCOPE names below that lack a dot.
     */
    public static final String COURSE_PURCHASE_STATUS = APP_SCOPE + "coursePurchaseStatus";
    /**
     * Resolves to "com.quavodor.mn_expert.currentTime", with a single dot, unlike the ".quavodor-"
     * names above.
     */
    public static final String USER_CURRENT_TIME_PFEF = APP_SCOPE + "currentTime";
    public static final String CURRENT_TIME = "current_time";
    public static final String USER_PREF_DIALOG = "user_pref_dialog";
    public static final String USER_PREF_DIALOG_DATA = "user_pref_dialog_data";
    public static final String LIVE_CLASS_CONTROL = "live_class_control";
    public static final String SESSION_CURRENT_TIME = "session_currenttime";
    /**
     * The stored string is "received", not the constant's name, so any search through saved data
     * must use that value.
     */
    public static final String LESSION_DATA_RECIEVED = "received";
    public static final String LOCATION_LATITUDE = "location_latitude";
    public static final String LOCATION_LONGITUDE = "location_longitude";
    public static final String LOCATION_REMINDER = "location_reminder";
    public static final String LOCATION_UPDATED_TIME = "location_updated_time";
    
    
    /*users preference page data share preference file*/
    public static final String MN_MERITNATIONCONTENT = "meritnationcontent";
    public static final String MN_CONTENT_CHECKSUM = "mn_contentchecksum";
    public static final String MN_PROFILE_CHECKSUM = "mn_profilechecksum";
    public static final String MN_RATING = "rating";

    /*Installation share preference file & keys*/
    public static final String MN_INSTALLATION = "quavodorInstallation";
    public static final String MN_INSTALLATION_RATED_CANCELED = "installation_rated";
    public static final String MN_USER_Demo_SCREEN_SHOWN = "demo_screen";
    public static final String MN_USER_OLD = "isOlduser";
    public static final String MN_USER_INFO_CALL = "userinfo_call";


    /**
     * constants of user profile details cached in shared preference
     */
    public static final String MN_APP_STATE = APP_SCOPE + ".quavodor-app-state";

    /**
     * constants for NCERT,REVISION NOTES,STUDY MATERIAL CACHED IN SHARED PREFERENCE
     */

    public static final String CACHE_SIZE_NCERT = "cacheSizeNcert";
    public static final String CACHE_SIZE_REV_NOTE = "cacheSizeRN";
    public static final String CACHE_SIZE_STUDY_MATERIAL = "cacheSizeSM";
    public static final String CACHE_ORDER_NCERT = "cacheOrderNcert";
    public static final String CACHE_ORDER_REV_NOTE = "cacheOrderRN";
    public static final String CACHE_ORDER_STUDY_MATERIAL = "cacheOrderSM";


    /**
     * Resolves to "com.quavodor.mn_expert.isPushSupported". It is a different string from
     * PUSHSUpported ("push_supported"), so the two constants cannot stand in for each other.
     */
    public static final String ISPUSH_SUPPORTED = APP_SCOPE + "isPushSupported";

    public static final String FACEBOOK_SESSION = "session";


    public static final String MN_USER_ID = "mnUserId";
    public static final String PACKAGE_ID = "packageId";
    public static final String MN_LOGIN_TYPE = "mnLoginType";
    /**
     * "appVersion" here, APP_VERSION ("save_app_version") and APP_VERSION_DATA ("appVersion_data")
     * are three separate strings that only look alike.
     */
    public static final String GCM_PROPERTY_REG_ID = "registration_id";
    public static final String GCM_PROPERTY_APP_VERSION = "appVersion";
    public static final String SHOW_LIVE_CLASS = "showLiveClass";
    public static final String ERROR_MESSAGE = "errorMessage";
    public static final String MN_PAGE_TYPE = "mnPageType";
    public static final String MN_CONTENT_TYPE = "mnContentType";
    public static final String MN_CONTENT = "content";

    /**
     * The identifier is spelled CACHE_UPATION, but the stored value is "cache_update".
     */
    public static final String CACHE_UPATION =  "cache_update";


    /**
     * The key's value is the file name's value with "_key" appended, written out as a separate
     * literal, so editing one does not change the other.
     */
    public static final String THEME_PREFS_KEY = "user_profile_theme_color_key";
    public static final String THEME_PREFS_NAME = "user_profile_theme_color";
    public static final String LESSIONS_PROGRESS_DATA = APP_SCOPE+"lession_data";
    public static final String FEED_TIME_DATA = APP_SCOPE+"feed_timestamp";
    public static final String FEED_TIMESTAMP = "feed_time";
    public static final String PUSH_NOTIFICATION_CHOICE = "push_notification";
    public static final String PUSHSUpported = "push_supported";
    public static final String APP_DASHBOARD_CHOICE = "app_dashboard_choice";
    public static final String APP_DASHBOARD_CHOICE_DATA = "app_dashboard_choice_data";

    /**
     * All four values begin with "deepLink" but differ in their suffix and its case, for example
     * "deepLinkPrefix" against "deepLinkwiziq".
     */
    public static final String DEEP_LINK_LEARNTRON= "deepLinklearntron";
    public static final String DEEP_LINK_WIZIQ= "deepLinkwiziq";
    public static final String DEEP_LINK_CRYSTAL= "deepLinkcrystal";
    public static final String DEEP_LINK_PREFIX= "deepLinkPrefix";

    //SUBSRIPTION CHANGE
    public static final String SUBSCRIPTION_ALERT = "subscription_alert";
    /**
     * Both this value and the one above are lower case with underscores, and they differ only by
     * the "show_" prefix.
     */
    public static final String SHOW_SUBSCRIPTION_ALERT = "show_subscription_alert";


    //APP_VERSION_UPDATED_TRACK

    public static final String IS_APP_VERSION_UPDATED = "is_app_version_updated";
    /**
     * This pair is kept apart from APP_UPGRADED and APP_UPGRADED_DATA below. The four values are
     * all distinct, so entries written under one pair are never seen through the other.
     */
    public static final String IS_APP_VERSION_UPDATED_VALUE = "app_version_updated_value";


    //APP UPGRADED TRACK
    public static final String APP_UPGRADED = "app_upgraded";
    public static final String APP_UPGRADED_DATA = "app_upgraded_data";
    public static final String APP_VERSION = "save_app_version";
    public static final String APP_VERSION_DATA = "appVersion_data";


}
