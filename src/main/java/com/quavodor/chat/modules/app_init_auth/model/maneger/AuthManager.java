package com.quavodor.chat.modules.app_init_auth.model.maneger;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.constants.RequestTagConstants;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.model.manager.Manager;
import com.quavodor.chat.application.model.parser.ApiParser;
import com.quavodor.chat.application.utilities.MLog;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.modules.app_init_auth.model.data.BoardData;
import com.quavodor.chat.modules.app_init_auth.model.data.BoardGradeMappingData;
import com.quavodor.chat.modules.app_init_auth.model.data.GradeData;
import com.quavodor.chat.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.chat.utils.CommonUtils;
import com.quavodor.chat.utils.NetworkUtils;

import java.io.File;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles login, logout and profile requests and keeps the local board, grade, mapping and profile
 * tables up to date. Database failures are logged, not thrown, so callers get empty values, null
 * or false instead of an exception.
 */
public class AuthManager extends Manager{

    public AuthManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    public AuthManager() {
        super();
    }

    public AuthManager(Dao dao) {
        super(dao);
    }

    /**
     * Method to get board list from database
     *
     * @return ArrayList<BoardData>
     */
    public ArrayList<BoardData> getBoardList(){
    	ArrayList<BoardData> boardList = new ArrayList<>();
    	try {
    		// An empty list, never null, is returned when the table is empty or the query fails.
    		List<BoardData> list = getHelper().getBoardDao().queryForAll();
    		if(list != null && list.size() > 0){
    			boardList.addAll(list);
    		}
		} catch (SQLException e) {
			e.printStackTrace();
		}

    	return boardList;
    }

    /**
     * Method to get current time from server
     * @param tag Tag to identify request
     */
    public void getCurrentTimeFromServer(final String tag) {
        String url = "https://www.studyportal.example/corephp/uf/get_server_time";

        getData(url, null, tag);

    }

    /**
     * Method to save board list
     * @param list ArrayList<BoardData>
     */
    public void saveBoardList(ArrayList<BoardData> list){
    	// A null or empty list leaves the stored boards untouched, because the clear happens only
    	// inside this check.
    	if (list != null && list.size() > 0) {
    		clearBoardsTable();

    		for (BoardData boardData : list) {
    		    try {
					// Each row is inserted on its own, so one failed insert is logged and the
					// remaining boards are still saved.
					getHelper().getBoardDao().create(boardData);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
    }

    /**
     * Method to clear board table
     */
    public void clearBoardsTable(){
    	try {
			TableUtils.clearTable(getHelper().getConnectionSource(), BoardData.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

    /**
     * Method to get grade name
     *
     * @param gradeId	Grade id
     * @return	Grade name
     */
    public String getGradeName(int gradeId){
    	try {
    		// The first matching grade is used; "" is returned when none matches or the query
    		// fails.
    		List<GradeData> list = getHelper().getGradeDao().queryForEq("gradeId", gradeId);
    		if(list != null && list.size() > 0){
    			return list.get(0).getGradeName();
    		}
		} catch (SQLException e) {
			e.printStackTrace();
		}

    	return "";
    }

    /**
     * Method to get grade list from database
     * @return ArrayList<GradeData>
     */
    public ArrayList<GradeData> getGradeList(){
    	ArrayList<GradeData> gradeList = new ArrayList<>();

    	try {
    		List<GradeData> list = getHelper().getGradeDao().queryForAll();
    		if(list != null && list.size() > 0){
    			gradeList.addAll(list);
    		}
		} catch (SQLException e) {
			e.printStackTrace();
		}

    	return gradeList;
    }

    /**
     * Method to save grade list
     * @param gradeList
     */
    public void saveGradeList(ArrayList<GradeData> gradeList){
    	// As with boards, a null or empty list keeps the existing grades, and rows that fail to
    	// insert are skipped.
    	if (gradeList != null && gradeList.size() > 0) {
    		clearGradeTable();

    		for (GradeData gradeData : gradeList) {
    		    try {
					getHelper().getGradeDao().create(gradeData);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
    	}
    }

    /**
     * Method to clear grade table
     */
    public void clearGradeTable(){
    	try {
			TableUtils.clearTable(getHelper().getConnectionSource(), GradeData.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

    /**
     * Method to save board grade mapping data
     * @param list ArrayList<BoardGradeMappingData>
     */
    public void saveBoardGradeMapping(ArrayList<BoardGradeMappingData> list) {
    	// The thread connection and savepoint make the clear and all inserts below one unit that
    	// is committed together in the finally block.
    	DatabaseConnection conn = null;
    	Savepoint savePoint = null;
    	try {
    		conn = getHelper().getBoardGradeMappingDao().startThreadConnection();
    		// A null name lets the driver name the savepoint; a non-null savepoint here is what
    		// later allows the commit.
    		savePoint = conn.setSavePoint(null);

        	if (list != null && list.size() > 0) {
                // The table is cleared only when there is new data, so a null or empty list leaves
                // existing mappings in place while the commit still runs.
                clearBoardGradeMappingTable();

        		for (BoardGradeMappingData boardGradeMappingData : list) {
        		    try {
    					getHelper().getBoardGradeMappingDao().create(boardGradeMappingData);
    				} catch (SQLException e) {
    					// a failed row is skipped, the rest are still inserted
    				}
    			}
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				// The savepoint is null only if opening the connection or setting the savepoint
				// threw, and then there is nothing to commit.
				if(savePoint!=null){
					conn.commit(savePoint);
				}
				// The connection is always released, whether or not the commit ran.
				getHelper().getBoardGradeMappingDao().endThreadConnection(conn);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * Method to clear board grade mapping table
     */
    public void clearBoardGradeMappingTable(){
    	try {
			TableUtils.clearTable(getHelper().getConnectionSource(), BoardGradeMappingData.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

    public void pullBoardFromServer(final String tag) {
        String url = "https://www.studyportal.example/contentapi/v1/curriculum?filters[isSelectable]=1&filters[isActive]=1";

        getData(url, null, tag);
    }

    public void pullGradeFromServer (final String tag, String board) {
        // The board value is appended as given, as the curriculumId filter.
        String url = "https://www.studyportal.example/contentapi/v1/grades?filters[curriculumId]=" + board;

        getData(url, null, tag);
    }

    /**
     * Method to get user profile data
     * @param userId Logged in user Id
     * @return {@link NewProfileData}
     */
    public NewProfileData getUserProfile(int userId){

    	// -1 is the "no user" value returned by getLoggedInUserId, so it is answered without a
    	// query.
    	if(userId == -1){
    		return null;
    	}

		try {
			return getHelper().getProfileDataDao().queryForId(userId);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
    }

    /**
     * Method to save user profile in database
     * @param data {@link NewProfileData}
     */
    public void saveUserProfile(NewProfileData data){

        try {
            getHelper().getProfileDataDao().create(data);
            // The cached profile changes only after the row is created, so a failed insert keeps
            // the previous cached value.
            QuavodorApplication.getInstance().setNewProfileData(data);
    	} catch (SQLException e) {
            e.printStackTrace();
    	}
    }

    /**
     * Method to update user profile in database
     * @param data {@link NewProfileData}
     */
    public void updateUserProfile(NewProfileData data){

        try {
            getHelper().getProfileDataDao().update(data);
            // The cache follows the database, so it is updated only after the row update succeeds.
            QuavodorApplication.getInstance().setNewProfileData(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to check if user is logged in or not
     * @return True is user logged in
     */
    public boolean isUserLoggedIn() {

        boolean isUserLoggedIn = false;
        // Starting below zero means a failed query reports the user as logged out.
        long countOf = -1;

        try {
            QueryBuilder<NewProfileData, Integer> queryBuilder = getHelper().getProfileDataDao().queryBuilder();
            countOf = queryBuilder.where().eq("isUserLoggedIn", true).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        isUserLoggedIn = (countOf > 0);

        return isUserLoggedIn;
    }

    /**
     * Method to get logged in user id from the database
     * @return Logged in user id, -1 if no user logged in
     */
    public int getLoggedInUserId() {
        int userId = -1;

        try {
            // If more than one row is flagged, the first one returned wins;
            // updateLoggedInUserInUserProfileTable keeps this to a single row.
            List<NewProfileData> profileDataList = getHelper().getProfileDataDao().queryForEq("isUserLoggedIn", true);
            if (profileDataList != null && profileDataList.size() > 0) {
                userId = profileDataList.get(0).getUserId();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userId;
    }

    /**
     * Method to update login status for all other logged in user
     * @param loginUserId User Id to make logged in
     */
    public void updateLoggedInUserInUserProfileTable(int loginUserId) {

        try {
            UpdateBuilder<NewProfileData, Integer> updateBuilder = getHelper().getProfileDataDao().updateBuilder();
            // This only clears the flag on every other row; it does not set it on loginUserId,
            // which must already be set on that row.
            updateBuilder.updateColumnValue("isUserLoggedIn", false);

            updateBuilder.where().not().eq("userId", loginUserId);

            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to logout all user profile
     */
    public void updateAllProfileLoggedOut() {

        try {
            UpdateBuilder<NewProfileData, Integer> updateBuilder = getHelper().getProfileDataDao().updateBuilder();
            updateBuilder.updateColumnValue("isUserLoggedIn", false);
            // The profile-fetched flag is reset as well, so profile details are fetched again
            // after the next login.
            updateBuilder.updateColumnValue("isProfileDetailFetched", false);

            updateBuilder.update();

            // The cached profile is cleared only when the table update succeeded.
            QuavodorApplication.getInstance().setNewProfileData(null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param tag
     * @param userName
     * @param password
     */
    public void doLogin(final Context context, final String tag, String userName, String password, final String fcmToken) {
        String url = "https://www.studyportal.example/mnexpertapi/v1/expert/loginExpert";
        Map<String, String> formParams = new HashMap<>();
        formParams.put("username", userName);
        formParams.put("password", password);
        formParams.put("login", "1");
        String networkType = Utils.getAvailableNetworkType(QuavodorApplication.getInstance().getApplicationContext());
        formParams.put("networkType", networkType);

        // The shared request headers are extended below with login-only values.
        Map<String, String> headers = Utils.getApiRequestHeader(context);
        // The device token header is added only when a token is present.
        if (!TextUtils.isEmpty(fcmToken)) {
            headers.put("deviceAccessToken", fcmToken);
        }

        headers.put("source", "1");

        headers.put("osVersion", "Android " + android.os.Build.VERSION.RELEASE);

        // Login sends deviceType as "Tab" or "Phone", the same values logout sends.
        if(CommonUtils.isTablet(context)){
            headers.put("deviceType","Tab");
        }else{
            headers.put("deviceType","Phone");
        }

        postData(url, headers, formParams, tag);
    }

    /**
     * Method to make logout request
     * @param tag Tag to identify request
     */
    public void logout(final String tag) {
        // No form parameters are sent on this path; logoutApp sends the device details.
        logout(tag, null);
    }

    /**
     * Method to make logout request
     *
     * @param tag
     * @param formParams
     */
    private void logout(final String tag, Map<String, String> formParams) {
        String url = "https://www.studyportal.example/userapi/users?op_code=logout";

        postData(url, null, formParams, tag);
    }

    /**
     * Method to make log out request to server
     * @param tag Tag to identify request
     */
    public void logoutUser(String tag) {
        // A null tag becomes "LOGOUT", so the response can still be matched to a request.
        logout(tag == null ? "LOGOUT" : tag);
    }

    /**
     * Method to logout current user
     *
     * @param context
     * @param tag
     */
    public void logoutApp(Context context, String tag) {
        Map<String, String> formParams = new HashMap<>();
        // Concatenating with "" turns the numeric id into the string form value.
        formParams.put("userId", QuavodorApplication.getInstance().getLoggedInUserId() + "");

        formParams.put("appId", context.getPackageName());
        formParams.put("deviceId", CommonUtils.getUniqueDeviceId(context));
        formParams.put("source", "1");
        formParams.put("osVersion", "Android "+ android.os.Build.VERSION.RELEASE);
        formParams.put("appVersion", CommonUtils.getVersion(context));
        formParams.put("push_mode", "3");
        if(CommonUtils.isTablet(context)){
            formParams.put("deviceType","Tab");
        }else{
            formParams.put("deviceType","Phone");
        }
        formParams.put("isLogOut", "1");
        formParams.put("pushNotificationStatus", "1");
        
        logout(tag, formParams);
	}

    /**
     * Method to get user's profile data
     * @param tag	Tag to identify request
     * @param userId	Logged in user id
     */
    public void getUserProfileData(final String tag, int userId){
        String url = "https://www.studyportal.example/userapi/users/" + userId;
        // A single request fetches all of these sections of the profile.
        url += "?type=profile,school,rewards,friend_count,parent,subscription";

        getData(url,null,tag);

    }

    /**
     * Method to login using facebook
     * @param tag                   Tag to identify the request
     * @param facebookAccessToken   Facebook access token
     */
    public void facebookLogin(final String tag, String facebookAccessToken) {
        String url = "https://www.studyportal.example/userapi/thirdpartyauth/facebook?op_code=connect";
        Map<String, String> formParams = new HashMap<>();
        formParams.put("access_token", facebookAccessToken);

        String networkType = Utils.getAvailableNetworkType(QuavodorApplication.getInstance().getApplicationContext());
        formParams.put("networkType", networkType);

        postData(url, null, formParams, tag);
    }

    /**
     * Method to get logged in user data
     * @param tag Tag to identify request
     */
    public void meRequest(String tag) {
        String url = "https://www.studyportal.example/userapi/users/me";

        getData(url, null, tag);
    }

    /**
     * Method to register
     * @param tag       Tag to identify the request
     * @param formData  Form data
     */
    public void doRegister(String tag, Map<String, String> formData) {
        String url = "https://www.studyportal.example/userapi/users";

        String networkType = Utils.getAvailableNetworkType(QuavodorApplication.getInstance().getApplicationContext());
        // The caller's map is changed in place and must not be null.
        formData.put("networkType", networkType);

        postData(url, null, formData, tag);
    }

    /**
     * Method to update user profile value
     * @param tag       Tag to identify the request
     * @param userId    Logged in user ID
     * @param formData  Form data
     */
    public void updateProfileValue(String tag, int userId, Map<String, String> formData) {
        String url = "https://www.studyportal.example/userapi/users/" + userId;

        postData(url, null, formData, tag);
    }

    /**
     * Method to update profile picture on server
     * @param tag       Tag to identify the request
     * @param userId    Logged in user ID
     * @param imagePath Image path
     */
    public void updateProfilePicture(final String tag, int userId, String imagePath) {
        String url = "https://www.studyportal.example/userapi/users/" + userId;
        url += "?version=2";

        Map<String, String> formParams = new HashMap<>();
        // The form part stays empty; only the image is sent, under "user_image".
        Map<String, File> fileParams = new HashMap<>();

        // The path is not checked here, so a missing file is left to the upload call to handle.
        File file = new File(imagePath);
        fileParams.put("user_image", file);

        uploadFiles(url, null, formParams, fileParams, tag);
    }

    /**
     * @param tag
     * @param userName
     */
    public void forgotPassword(final String tag, String userName) {
        String url = "https://www.studyportal.example/userapi/users?op_code=forgot_password";
        Map<String, String> formParams = new HashMap<>();
        formParams.put("username", userName);
        postData(url, null, formParams, tag);
    }

    /**
     * Method to save parent contact information for student
     * @param tag   Tag to identify request
     * @param data  Profile data
     */
    public void saveParentContactInfo(final String tag, NewProfileData data) {
        // Only non-empty contact fields are added, so blank fields are left out of the request
        // instead of being sent as empty values. data must not be null.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(data.getMotherName())) {
            map.put("mother_name", data.getMotherName());
        }

        if (!TextUtils.isEmpty(data.getMotherMobileNumber())) {
            map.put("mother_mobile", data.getMotherMobileNumber());
        }

        if (!TextUtils.isEmpty(data.getMotherEmail())) {
            map.put("mother_email", data.getMotherEmail());
        }

        if (!TextUtils.isEmpty(data.getFatherName())) {
            map.put("father_name", data.getFatherName());
        }

        if (!TextUtils.isEmpty(data.getFatherMobileNumber())) {
            map.put("father_mobile", data.getFatherMobileNumber());
        }

        if (!TextUtils.isEmpty(data.getFatherEmail())) {
            map.put("father_email", data.getFatherEmail());
        }

        if (!TextUtils.isEmpty(data.getGuardianName())) {
            map.put("guardian_name", data.getGuardianName());
        }

        if (!TextUtils.isEmpty(data.getGuardianMobileNumber())) {
            map.put("guardian_mobile", data.getGuardianMobileNumber());
        }

        if (!TextUtils.isEmpty(data.getGuardianEmail())) {
            map.put("guardian_email", data.getGuardianEmail());
        }

        // The target user is the logged-in user, not the one the data came from.
        String url = "https://www.studyportal.example/userapi/users/" + QuavodorApplication.getInstance().getLoggedInUserId() +
			"?type=parent&version=2";

        postData(url, null, map, tag);

    }

    /**
     * Method to get profile details of a user
     *
     * @param tag      Tag to identify request
     * @param userId   Receiver user Id
     */
    public void getMnProfile(final String tag, String userId) {
        String url = "https://www.studyportal.example/userapi/users/" + userId +
                "?fields=" + "profile.name,profile.picture";

        getData(url, null, tag);
    }

    /**
     * Method to fetch subject's name
     * @param tag Tag to identify request
     * @param subId Subject's ID
     */
    public void getSubjectsName (final String tag, String subId) {

        // A null or empty id sends no request, so no response arrives for this tag.
        if (!TextUtils.isEmpty(subId)) {
            String url = "https://www.studyportal.example/contentapi/v1/subjects/" + subId + "?projection=id,name";
            getData(url, null, tag);
        }

    }

    /**
     * Method to send device detail parameters to the server
     * @param context Context object
     */
    public void sendDeviceDetails(Context context) {
        // This line is outside the try block, so a null cached profile throws to the caller
        // instead of being logged.
        String url = "https://www.studyportal.example/userapi/v1/users/" + QuavodorApplication.getInstance().getNewProfileData().getUserId();

        String manufacturer = android.os.Build.MANUFACTURER;
        // Appending "" turns a null build value into the text "null" rather than leaving it out.
        String brand = android.os.Build.BRAND+"";
        String product = android.os.Build.PRODUCT+"";
        String model = android.os.Build.MODEL+"";

        try {

            JSONObject updateObj = new JSONObject();
            JSONObject updateDeviceObj = new JSONObject();
            updateDeviceObj.put("manufacturer", manufacturer+"");
            updateDeviceObj.put("brand", brand+"");
            updateDeviceObj.put("product", product+"");
            updateDeviceObj.put("model", model);

            int connectionType = NetworkUtils.getConnectionType(context);
            String netConnection = "NA";
            // Wi-Fi is reported as WIFI and mobile as MOBILE_DATA; any other value stays "NA".
            if(connectionType == NetworkUtils.CONNECTION_TYPE.WIFI){
                netConnection = "WIFI";
            } else if(connectionType == NetworkUtils.CONNECTION_TYPE.MOBILE){
                netConnection = "MOBILE_DATA";
            }

            updateDeviceObj.put("netConnection", netConnection);
            updateDeviceObj.put("networkType", NetworkUtils.getNetworkType(context)+"");
            updateDeviceObj.put("carrier", NetworkUtils.getCarrierName(context)+"");

            updateObj.put("metadata_device", updateDeviceObj);

            // The fixed tag is used to identify this response.
            postJSONRequest(url, null, updateObj, RequestTagConstants.POST_DEVICE_DETAILS);

        } catch(Exception ex) {
            // JSON and network errors are only logged, so the device details are not sent and the
            // caller is not told.
            MLog.e("Exception", ex.getMessage());
        }

    }

}
