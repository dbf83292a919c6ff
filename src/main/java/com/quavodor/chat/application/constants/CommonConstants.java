/*
 * Holds values shared across the app: production endpoint URLs, staging host names, request
 * parameter keys, file names, user-facing error messages, grade, curriculum and dialog-state
 * codes, and some mutable static fields. Fields that are static final with a literal value are
 * inlined by the compiler into the classes that read them. The non-final ones are read at run
 * time, and any code can reassign them, which changes the value for every later reader.
 */
package com.quavodor.chat.application.constants;

import com.quavodor.chat.application.QuavodorApplication;

public class CommonConstants{

	public static String API_USER_STATES_INFO = "https://www.learnsite.example/userapi/states";
	public static String API_USER_CITIES_INFO = "https://www.learnsite.example/userapi/cities";
	public static String API_USER_SCHOOL_INFO = "https://www.learnsite.example/schoolapi/schools?op_code=search_city_schools";
	public static String API_USER_COUNTRIES_INFO = "https://www.learnsite.example/userapi/countries/";
	public static final String API_NEARBY_SCHOOL = "https://www.learnsite.example/schoolapi/schools?op_code=search_nearby_schools";
	/**
	 * Ends in '=' so the caller appends the type value directly after it.
	 */
	public static String API_USER_PROFILE_INFO_APPEND_TYPE = "?type=";
	/**
	 * Ends in a slash so a path segment can be appended directly.
	 */
	public static final String API_UPDATE_PRFOILE = "https://www.learnsite.example/userapi/users/";
	public static final String API_NOTIFICATION_DEVICE = "https://www.learnsite.example/notificationapi/devices";
	/**
	 * Already carries its mode query parameter, so any further parameters must be joined with '&'.
	 */
	public static final String TRACK_NOTIFICATIONS_API = "https://www.learnsite.example/notificationapi/track?mode=1";
	/**
	 * These strings are the key names sent in requests; renaming a Java constant changes nothing
	 * on the wire, but editing a string changes what is sent.
	 */
	public static final String API_PARAM_APP_ID = "appId";
	public static final String API_PARAM_DEVICE_ACCESS_TOKEN = "deviceAccessToken";
	public static final String API_PARAM_NETWORK_TYPE = "networkType";
	public static final String API_PARAM_USERNAME = "username";
	public static final String API_PARAM_USER_APP_VERSION = "appVersion";
	public static final String API_PARAM_USER_DEVICE_TYPE = "deviceType";
	public static final String API_PARAM_USER_ID = "userId";
	public static final String API_PARAM_USER_INFO_DEVICE_ID = "deviceId";
	public static final String API_PARAM_USER_INFO_SOURCE = "source";
	public static final String API_PARAM_USER_ISLOGOUT = "isLogOut";
	public static final String API_PARAM_USER_OS_VERSION = "osVersion";
	public static final String API_PARAM_USER_PUSH_NOTIFICATION_STATUS = "pushNotificationStatus";
	public static final String FILE_APP_BOARDS = "boardData.txt";
	public static final String FILE_APP_GRADES = "gradeData.txt";
	public static final String LIVE_SERVER_M_DOT = "https://m.learnsite.example";
	public static final String MN_PURCHSE_PAGE_WITH_AUTO_LOGIN = "https://m.learnsite.example/redirect/index/";
    
        public static final String DOMAIN_NAME_M_DOT = "https://m.learnsite.example";
        /**
         * Refers to the constant above, so both hold the same string and it is inlined at compile
         * time.
         */
        public static final String MN_PURCHASE_PAGE_WITH_AUTO_LOGIN = MN_PURCHSE_PAGE_WITH_AUTO_LOGIN;
        
	public static final String MATHJX_EXATION = "[Equation]" ;
	public static final String NO_NETWORK_MESSAGE = "No Internet Access! Please check your network settings and try again.";
	public static final String NO_NETWORK_MESSAGE2 ="Oops! Your network is refusing to connect with our servers. Don't worry. Try again, in a bit :)";
	public static final String SOMETHING_WENT_WRONG_MESSAGE = "Sorry! Something went wrong. Please try again later.";
	public static final String LIVE_SERVER = "https://www.learnsite.example";
        
        /**
         * Staging hosts; no URL in this class is built from them, so they take effect only where
         * other code picks one, and two of them use plain http.
         */
        public static final String MN_DOMAIN_NAME2 = "https://qa1.learnsite-staging.example";
        public static final String QA_SERVER1 = "https://qa2.learnsite-staging.example";
        public static final String MN_DOMAIN_NAME_3= "https://qa3.learnsite-staging.example";
	public static final String QA_SERVER_ISCORE = "https://qa4.learnsite-staging.example";
	public static final String MN_QA_SERVER_NET = "https://www.learnsite-staging.example";
	
	public static final String QA_SERVER = "http://www.qa5.learnsite-staging.example";
	public static final String MN_QA_SERVER = "http://dev.learnsite-staging.example";
	
	/**
	 * Points at the production host; in this class only API_FIND_FRNDS_FROM_SOCIAL_MEDIA builds on
	 * it, while the other URLs spell the host out, so changing it does not move them.
	 */
	public static final String MN_DOMAIN_NAME = LIVE_SERVER;
	public static String DOMAIN = "https://www.learnsite.example/mn_ask_answer/api";
	public static String MYANSWERS = "myAnswer";
	public static final String GET_CURRENT_COUNTRY_DETAIL = "current_country_detail";
	public static final String URL_GET_COUNTRY_DETAIL = "https://www.learnsite.example/userapi/location?op_code=ip_location&version=2";
	/**
	 * Ends with 'pincode=', so the code to check is appended as the last parameter.
	 */
	public static final String URL_VALIDATE_PINCODE = "https://www.learnsite.example/userapi/cities?op_code=validate_pincode&version=2&pincode=";
	
	public static final String FEED_MN_DOMAIN = "https://www.learnsite.example/mnapi/json/";
	
	
	public static final String DEBUG = "DEBUG123-" ;
	/**
	 * The Android system broadcast action for an incoming SMS, usable as an intent filter action.
	 */
	public static final String SMS_RECEIVED_ACTION_BROADCAST_TAG = "android.provider.Telephony.SMS_RECEIVED";
	public static final String NAVIGATION_KEY = "NAVIGATION_KEY";
	public static final String FILTER_ID = "filterid";
	public static final String PASSED_TEXTBOOK_ID = "textbookID";
	public static final String PASSED_SUBJECT_ID = "subjectId";
	public static final String EMPTY_STRING = "";
	/**
	 * Ids 10 to 12 match the class number, but the XI and XII commerce and humanities streams use
	 * 13 to 16, so for those the id is not a class number.
	 */
	public static final int GRADE_ID_X = 10;
	public static final int GRADE_ID_XI_SCIENCE = 11;
	public static final int GRADE_ID_XII_SCIENCE = 12;
	public static final int GRADE_ID_XI_COMMERCE = 13;
	public static final int GRADE_ID_XI_HUMANITIES = 14;
	public static final int GRADE_ID_XII_COMMERCE = 15;
	public static final int GRADE_ID_XII_HUMANITIES = 16;
	
	/**
	 * Sentinel user id meaning nobody is logged in.
	 */
	public static final int USER_NOT_LOGGED_IN_FLAG = -1;
	
	public static final String STATUS_SUCCESS = "succcess";

	public static final String KEY_BOARD_ID = "boardId";
	public static final String KEY_GRADE_ID = "gradeId";
	public static final String PASSED_CHAPTER_ID = "chapter1d";
	public static final String IS_OLYMPIAD_PRODUCT_ONLY = "isOlympiadProductOnly";
	public static final String IS_TEST_PREP_TEST = "is_test_prep_test";
	
	public static final String URL_PURCHASE_DEEP_LINK = "learnsite-example://m.learnsite.example";
	
	public static final String USER_LOGOUT = "https://www.learnsite.example/userapi/users?op_code=logout";
	public static final String USER_FORGOT_PASSWORD = "https://www.learnsite.example/userapi/users?op_code=forgot_password";
	public static final String LEARNTRON_URL = "live.learntron.net";
	public static final String WIZIQ_URL = "live.wiziq.com";
	public static final String CRYSTAL_URL = "live.learnsite.example";
	
	/**
	 * Dialog states passed as plain ints (0 processing, 1 success, 2 failed), so nothing here
	 * rejects any other int.
	 */
	public static final int SHOW_DIALOG_PROCESSING = 0;
	public static final int SHOW_DIALOG_SUCCESS = 1;
	public static final int SHOW_DIALOG_FAILED = 2;
	/**
	 * A path only, without scheme or host, so a domain must be prefixed before use.
	 */
	public static final String GET_SERVER_TIME_URL = "/corephp/uf/get_server_time";
	
	/**
	 * Curriculum ids are sparse values (2, 3, 9, 10, 13), not list positions.
	 */
	public static final int CURRICULLUM_ID_ICSE = 2;
	public static final int CURRICULLUM_ID_MAHARASHTRA = 3;
	public static final int CURRICULLUM_ID_KARNATKA = 9;
	public static final int CURRICULLUM_ID_KERELA = 10;
	public static final int CURRICULLUM_ID_TAMILNADU = 13;
	public static final String MNAPI_NCERT_QUESTION_DETAIL = "https://www.learnsite.example/mnapi/json/ncert_question/";
        
        public static final String SMS_VERIFICATION_SENDER_NUMBER = "LRNSIT";
        public static final String QUESTION_ID = "questionId";
        
        /**
         * Mutable global flags, false until set; as plain statics without synchronization, a write
         * on one thread may not be seen on another.
         */
        public static boolean start;
        public static boolean isFirst;
        
        
        /**
         * Built once, during class initialisation, from the user id at that moment, so a later
         * login does not change it. Reading any non-constant field of this class, such as DOMAIN,
         * triggers that initialisation, which needs the application instance; with nobody logged
         * in the id is -1.
         */
        public static String API_FIND_FRNDS_FROM_SOCIAL_MEDIA = MN_DOMAIN_NAME + "/userapi/users/"+
		QuavodorApplication.getInstance().getLoggedInUserId()+"/search";
        /**
         * Key strings kept in non-final fields, so each use reads their current value.
         */
        public static String API_IS_FRND_TAG = "is_friend";
        public static String API_MUTUAL_FRNDS_COUNT_FRND_TAG = "mutual_friend_count";
        /**
         * Mutable global integers starting at 0; nothing in this class resets them.
         */
        public static int xx = 0;
        public static int counter = 0;
        public static int size = 0;
        

}
