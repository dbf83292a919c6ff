/*
 * Turns each raw answer of the account server into an AppData, picking the handling by request
 * tag. Before returning, it stores what the answer carries. Every tag except the forgot-password
 * one is judged first by its status field, and a status other than 1 becomes an error code and
 * message. Login and sign-up answers create or update the user's local profile row and the
 * application's cached profile. The full-profile answer extends that cached profile, so a login
 * must have been parsed first. Boards and grades are written to local tables through AuthManager,
 * and the grades are saved together with board mappings built from the list given at construction.
 */
package com.quavodor.chat.modules.app_init_auth.model.parser;

import com.applozic.mobicomkit.contact.AppContactService;
import com.applozic.mobicommons.people.contact.Contact;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.parser.ApiParser;
import com.quavodor.chat.modules.app_init_auth.model.data.BoardData;
import com.quavodor.chat.modules.app_init_auth.model.data.BoardGradeMappingData;
import com.quavodor.chat.modules.app_init_auth.model.data.GradeData;
import com.quavodor.chat.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.dashboard.model.data.ServerTimeData;
import com.quavodor.chat.utils.SharedPrefUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the account server's answers ({"status":1,"data":...} or {"status":0,"error":{code,
 * message}}) and keeps what they carry: the logged-in profile, the sign-up boards and grades, the
 * device-details flag.
 */
public class AuthParser implements ApiParser {
    /**
     * Read only when parsing grades, which loops over it. A YOUR_GRADE answer therefore needs the
     * constructor that sets this list.
     */
    private ArrayList<BoardData> boardList;

    public AuthParser() {
    }

    /**
     * @param boardList the boards whose grades are asked for, to map each grade to its board
     */
    public AuthParser(ArrayList<BoardData> boardList) {
        this.boardList = boardList;
    }

    @Override
    public AppData parseApiResponse(String response, String requestTag) throws JSONException {
        // A body that is not a JSON object throws JSONException here, and the exception reaches
        // the caller.
        JSONObject json = new JSONObject(response);
        AppData appData = new AppData();
        // The forgot-password answer is judged by whether it has an error object, not by its
        // status, so it is handled before the status check. On success its message text becomes
        // the data.
        if ("forgot_password_tag".equals(requestTag)) {
            if (json.has("error")) {
                setError(json, appData);
            } else {
                appData.setData(json.optString("message"));
            }
            return appData;
        }
        // Any status other than 1 counts as a failure. That includes a missing status, which
        // optInt reads as 0.
        if (json.optInt("status") != 1) {
            setError(json, appData);
            return appData;
        }
        // From here the status is 1. A missing or wrongly typed data field makes getJSONObject or
        // getJSONArray throw JSONException.
        switch (requestTag) {
            case "LOGIN":
            case "REGISTER":
                appData.setData(saveLoggedInProfile(json.getJSONObject("data")));
                break;
            case "NEW_USER_PROFILE_TAG":
                appData.setData(saveProfileDetail(json.getJSONObject("data")));
                break;
            case "YOUR_BOARD":
                appData.setData(saveBoards(json.getJSONArray("data")));
                break;
            case "YOUR_GRADE":
                appData.setData(saveGrades(json.getJSONArray("data")));
                break;
            case "UPDATE_PROFILE_VALUE":
                appData.setData(true);
                break;
            // Only records that the device details were sent; no data is set on the result.
            case "POST_DEVICE_DETAILS":
                SharedPrefUtils.setDeviceInfoSendStatus(true);
                break;
            case "get_server_time":
                appData.setData(parseServerTime(json.getJSONObject("data")));
                break;
            case "GET_USER_PROFILE_FOR_CHAT":
                // The chat's contact gets the user's picture.
                Contact contact = new Contact(json.getJSONObject("data").getString("id") + "@chatapp.example");
                // A missing picture gives an empty string, which is optString's default.
                contact.setImageURL(json.getJSONObject("data").getJSONObject("profile").optString("picture"));
                // Adds the contact, or updates the one with the same id. The result carries no
                // data.
                new AppContactService(QuavodorApplication.getInstance()).upsert(contact);
                break;
            default:
                // Other tags pass the data value through unchanged, or null when it is absent.
                appData.setData(json.opt("data"));
        }
        return appData;
    }

    /**
     * Without an error object, the code is 0 and a generic message is used. An error object
     * without a message gives an empty string.
     */
    private void setError(JSONObject json, AppData appData) {
        JSONObject error = json.optJSONObject("error");
        appData.setErrorCode(error == null ? 0 : error.optInt("code"));
        appData.setErrorMessage(error == null ? "Sorry! Something went wrong. Please try again later."
                : error.optString("message"));
    }

    /**
     * Stores the user who just logged in (or signed up) as the only logged-in profile and caches it.
     */
    private NewProfileData saveLoggedInProfile(JSONObject data) {
        AuthManager authManager = new AuthManager();
        // Reusing a stored row keeps the fields this answer never sets, such as school, parent and
        // subscription data from an earlier fetch. A missing id reads as 0.
        NewProfileData profile = authManager.getUserProfile(data.optInt("id"));
        if (profile == null) {
            profile = new NewProfileData();
            profile.setUserId(data.optInt("id"));
        }
        fillProfile(profile, data.optJSONObject("profile"));
        profile.setUserLoggedIn(true);
        // Reset on every login or sign-up, so details stored before count as not fetched.
        profile.setProfileDetailFetched(false);
        // A failed write is only printed. The profile is still handed to AuthManager, cached and
        // returned.
        try {
            QuavodorApplication.getInstance().getHelper().getProfileDataDao().createOrUpdate(profile);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        authManager.updateLoggedInUserInUserProfileTable(profile.getUserId());
        // The cached object is the one that saveProfileDetail and the sign-up screen read next.
        QuavodorApplication.getInstance().setNewProfileData(profile);
        return profile;
    }

    /**
     * Fills the logged-in profile with every section of the full profile and marks it fetched.
     */
    private NewProfileData saveProfileDetail(JSONObject data) {
        // Works on the cached profile, so a login or sign-up answer must already have been parsed.
        // Each section below changes fields only when that section is present.
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        fillProfile(profile, data.optJSONObject("profile"));
        JSONObject school = data.optJSONObject("school");
        if (school != null) {
            // Inside a present section, a missing text key becomes null and a missing id becomes
            // 0, overwriting any earlier value.
            profile.setSchoolId(school.optString("school_id", null));
            profile.setSchoolName(school.optString("school_name", null));
            profile.setSchoolAddress(school.optString("address", null));
            profile.setSchoolCountryId(school.optInt("country_id"));
            profile.setSchoolCountryName(school.optString("country_name", null));
            profile.setSchoolStateId(school.optInt("state_id"));
            profile.setSchoolStateName(school.optString("state_name", null));
            profile.setSchoolCityId(school.optInt("city_id"));
            profile.setSchoolCityName(school.optString("city_name", null));
        }
        JSONObject parent = data.optJSONObject("parent");
        if (parent != null) {
            profile.setMotherName(parent.optString("mother_name", null));
            profile.setMotherMobileNumber(parent.optString("mother_mobile", null));
            profile.setMotherEmail(parent.optString("mother_email", null));
            profile.setFatherName(parent.optString("father_name", null));
            profile.setFatherMobileNumber(parent.optString("father_mobile", null));
            profile.setFatherEmail(parent.optString("father_email", null));
            profile.setGuardianName(parent.optString("guardian_name", null));
            profile.setGuardianMobileNumber(parent.optString("guardian_mobile", null));
            profile.setGuardianEmail(parent.optString("guardian_email", null));
        }
        JSONObject subscription = data.optJSONObject("subscription");
        if (subscription != null) {
            profile.setSubscriptionStatus(subscription.optInt("status"));
        }
        // Marked as fetched even when some sections were absent.
        profile.setProfileDetailFetched(true);
        // The cached object is this same instance, so it already holds the changes. The call only
        // writes them to storage.
        new AuthManager().updateUserProfile(profile);
        return profile;
    }

    /**
     * A null section leaves the profile untouched. A present section resets every field listed
     * here, setting missing text to null and missing numbers to 0.
     */
    private void fillProfile(NewProfileData profile, JSONObject json) {
        if (json == null) {
            return;
        }
        profile.setFirstName(json.optString("first_name", null));
        profile.setLastName(json.optString("last_name", null));
        profile.setFullName(json.optString("name", null));
        profile.setEmail(json.optString("email", null));
        profile.setIsdCode(json.optString("isd", null));
        profile.setMobile10(json.optString("mobile", null));
        // For example, isd "+91" and mobile "9000000000" give "+919000000000". Without an isd,
        // only the mobile is kept. Without a mobile, the result is null.
        profile.setMobileNumber(json.has("mobile") ? json.optString("isd", "") + json.optString("mobile") : null);
        profile.setGender(json.optString("gender", null));
        profile.setUserType(json.optInt("user_type"));
        profile.setBoardId(json.optInt("curriculum_id"));
        profile.setGradeId(json.optInt("grade_id"));
        profile.setMnCityId(json.optInt("city_id"));
        profile.setMnCountryId(json.optInt("country_id"));
        profile.setStateName(json.optString("state_name", null));
        profile.setPinCode(json.optString("pincode", null));
        profile.setCreated(json.optString("created", null));
        profile.setIsMobileVerified(json.optInt("is_mobile_verified"));
        profile.setIsEmailVerified(json.optInt("is_email_verified"));
        profile.setUserImageUrlOriginal(json.optString("picture", null));
    }

    /**
     * Each board needs an integer id and a name. Otherwise JSONException aborts the whole list
     * before anything is saved. displayOrder defaults to 0. Boards are saved and returned in the
     * order of the answer.
     */
    private ArrayList<BoardData> saveBoards(JSONArray data) throws JSONException {
        ArrayList<BoardData> boards = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject board = data.getJSONObject(i);
            boards.add(new BoardData(board.getInt("id"), board.getString("name"), board.optInt("displayOrder")));
        }
        new AuthManager().saveBoardList(boards);
        return boards;
    }

    /**
     * The grades of the asked-for boards that the app supports (above Class V), each once, stored
     * with which board has which grade.
     */
    private ArrayList<GradeData> saveGrades(JSONArray data) throws JSONException {
        // Keyed by grade id, so a grade listed under several boards appears once. It keeps the
        // position of its first entry and the name of its last.
        Map<Integer, GradeData> grades = new LinkedHashMap<>();
        ArrayList<BoardGradeMappingData> mappings = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject grade = data.getJSONObject(i);
            int gradeId = grade.getInt("id");
            // Skipped before any grade or mapping is made. This also skips ids of 0 or below.
            if (gradeId <= 5) {
                continue;
            }
            grades.put(gradeId, new GradeData(gradeId, grade.getString("name")));
            // Each entry adds one mapping when its curriculumId is among the boards that were
            // asked for. The grade itself is kept even when no board matches.
            for (BoardData board : boardList) {
                if (board.getBoardId() == grade.optInt("curriculumId")) {
                    mappings.add(new BoardGradeMappingData(board.getBoardId(), gradeId));
                }
            }
        }
        ArrayList<GradeData> gradeList = new ArrayList<>(grades.values());
        AuthManager authManager = new AuthManager();
        // The grade list and the mappings are saved in two separate calls, grades first.
        authManager.saveGradeList(gradeList);
        authManager.saveBoardGradeMapping(mappings);
        return gradeList;
    }

    /**
     * Missing numbers read as 0 and missing texts as empty strings. Unlike the other branches,
     * nothing is stored.
     */
    private ServerTimeData parseServerTime(JSONObject data) {
        ServerTimeData serverTimeData = new ServerTimeData();
        serverTimeData.setTimeInseconds(data.optLong("timeInSeconds"));
        serverTimeData.setTimeInMillis(data.optLong("timeInMillis"));
        serverTimeData.setDateUtc(data.optString("dateUtc"));
        serverTimeData.setDateLocal(data.optString("dateLocal"));
        return serverTimeData;
    }
}
