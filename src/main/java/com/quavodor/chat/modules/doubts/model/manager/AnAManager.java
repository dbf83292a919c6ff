/*
 * Builds request parameters for the expert chat, question and rating endpoints and hands them to
 * the inherited postData, getData or uploadFiles, passing the caller's tag through unchanged as
 * the last argument. It also keeps local ORMLite tables for newly asked questions, saved chat
 * messages, rating options and rating sessions, reached through getHelper() or the application's
 * helper. Every database method catches its exception, prints the stack trace and then returns
 * null or nothing, so callers must treat null as either no rows or a failed query.
 * increaseRateTryFor and getPendingSessionForRate share the trials column of the rating-session
 * table and its limit of 3.
 */
package com.quavodor.chat.modules.doubts.model.manager;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.model.manager.Manager;
import com.quavodor.chat.application.model.parser.ApiParser;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.modules.dashboard.model.data.RateData;
import com.quavodor.chat.modules.doubts.model.data.ChatMessageInfo;
import com.quavodor.chat.modules.doubts.model.data.NewQuestionAskedData;
import com.quavodor.chat.modules.doubts.model.data.RateSessionData;
import com.quavodor.chat.modules.doubts.model.parser.AnAParser;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;

public class AnAManager extends Manager{

    /**
     * Endpoint constants used by the request methods below; GET_EXPERT_REPORT_URL already ends in
     * a question mark, so getExpertReport appends its query string directly after it.
     */
    public static final String MN_ASKANDANSWER_ANSWERS_FOR_QUSTIONS = "https://www.tutor-portal.example/askanswerapi/v1/getAnswersForQuestion";
    public static final String GET_QUESTION_LIST = "https://www.tutor-portal.example/expertapi/v1/getQuestionList";
    public static final String CONNECT_STUDENT_CHAT = "https://www.tutor-portal.example/expertapi/v1/expert/_connect_with_student";
    public static final String ACCEPT_STUDENT_CHAT = "https://www.tutor-portal.example/expertapi/v1/expert/_accept_student_chat";
    public static final String END_CHAT = "https://www.tutor-portal.example/expertapi/v1/end_chat";
    public static final String GET_RATING = "https://www.tutor-portal.example/expertapi/v1/getstarratinglist";
    public static final String PUT_RATING = "https://www.tutor-portal.example/askanswerapi/v1/putquestionrating";
    public static final String SET_LIVE_MODE = "https://www.tutor-portal.example/expertapi/v1/expert/_set_live_mode";
    public static final String GET_EXPERT_REPORT_URL = "https://www.tutor-portal.example/expertapi/v1/billingreport?";
    public static final String GET_ANA_CONFIG_API = "https://www.tutor-portal.example/expertapi/v1/mnexpertconfig";

    /**
     * The parser and listener go to Manager, and the request methods below hand each call's tag to
     * the inherited helpers so replies can be matched to requests.
     */
    public AnAManager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
        super(apiParser, onAPIResponseListener);
    }

    /**
     * Event codes sent as the eventType parameter by trackANAEvents; each is a distinct numeric
     * string from "1" to "23".
     */
    public static interface ANA_EVENTS{
        String CHAT_NOTIFICATION_RECEIVED = "1";
        String CHAT_QUESTION_CALL_SCREEN_RENDERED = "2";
        String CHAT_RECEIVED = "3";
        String CHAT_PICKED = "4";
        String CHAT_MUTE = "5";
        String CHAT_DECLINED = "6";
        String CHAT_QUESTION_CALL_SCREEN_DISMISSED = "7";
        String CHAT_QUESTION_CALL_AUTO_DISMISSED = "8";
        String CHAT_PULL_BACK = "9";
        String CHAT_END_NOTIFICATION = "10";
        String CHAT_END = "11";
        String CHAT_RATING = "12";
        String OFFLINE_QUESTION = "13";
        String LOGGED_OUT_QUESTION = "14";
        String DOC_QUESTION_POSTED = "15";
        String DOC_CHAT_CONNECTED = "16";
        String DOC_CHAT_NOT_PICKED = "17";
        String DOC_POST_ASK_ANSWER = "18";
        String DOC_RETRY_ON_CHAT = "19";
        String CHAT_ENDED = "20";
        String DOC_CHAT_RATING = "21";
        String CHAT_PULL_BACK_NOTIFICATION_RECEIVED = "22";
        String NOTIFICATION_RECEIVED_VIA_SOCKET = "23";
    }

    /**
     * Creates a throwaway manager with an AnAParser and a listener whose three callbacks are
     * empty, so whatever reply comes back for the tracking post is dropped; the fixed tag
     * "TRACK_ANA_EVENTS" is used as the request id.
     */
    public static void trackANAEvents(String userId, String questionId, String eventsType){
        AnAManager anAManager = new AnAManager(new AnAParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {

            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {

            }

            @Override
            public void onInternalServerError(String message, String tag) {

            }
        });
        anAManager.trackANAEvents("TRACK_ANA_EVENTS", userId, questionId, eventsType);
    }

    public AnAManager() {
    }

    public AnAManager(Dao AppDataDao) {
        super(AppDataDao);
    }

    /**
     * The int arguments become strings by concatenation. For example, pageNo 2 and qShown 10 send
     * offset "2" and limit "10". myAnswer "1" and myQuestion "0" select the expert's answers
     * rather than their own questions.
     */
    public void getMyAnswers(String requestId , int pageNo , int qShown, int casToShow , int doubtsToShow){        
        final Map<String,String> params = new HashMap<String, String>();
        params.put("answerableQuestionList", casToShow+"");
        params.put("expertQuestionList", doubtsToShow+"");
        params.put("myAnswer", "1");
        params.put("myQuestion", "0");
        params.put("userId", QuavodorApplication.getInstance().getLoggedInUserId()+"");
        params.put("offset", pageNo+"");
        params.put("limit", qShown+"");
        params.put("qType", 1+"");
        params.put("userDetailFlag", 1+"");
        params.put("pagingFlag", 1+"");
        params.put("totalQuestions", 1+"");	
        params.put("assignedQuestions", 1+"");
        
        postData(GET_QUESTION_LIST,null,params, requestId);    
   }

    /**
     * Keys are sent exactly as the server reads them, with the question id as given and two fixed
     * flags set to "1".
     */
    public void getQuestionThread(String requestId, String questionId) {
        final Map<String,String> params = new HashMap<String, String>();
        params.put("userDetailFlag", "1");
        params.put("isQuesitonLike", "1");
        params.put("questionId", questionId);
        postData(MN_ASKANDANSWER_ANSWERS_FOR_QUSTIONS,null,params, requestId);
    }

    /**
     * The caller builds the whole parameter map; this method only picks the endpoint and passes
     * the tag through.
     */
    public void connectStudentChat(String requestTag,Map<String, String> params) {
        postData(CONNECT_STUDENT_CHAT,null,params,requestTag);
    }

    /**
     * The first argument, despite its name, is used only as the request tag handed to postData.
     */
    public void acceptStudentChat(String accepted, Map<String, String> params) {
        postData(ACCEPT_STUDENT_CHAT,null,params,accepted);
    }

    /**
     * questionId and expertSeal are placed into the path and query string exactly as given.
     */
    public void getAnswerInfo(String requestTag, String questionId, String expertSeal) {
        getData("https://www.tutor-portal.example/expertapi/v1/question/"+questionId+"/_answers"+"?expertSeal="+expertSeal,null, requestTag);
    }

    /**
     * The same parameter map and URL are used on both branches; only a non-null, non-empty image
     * map switches from postData to uploadFiles, so a null or empty map sends text only.
     */
    public void putChat(String requestTag, String questionId, String text, HashMap<String, File> composerImages) {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("userId",Utils.getUserId());
        params.put("questionId",questionId);
        params.put("html",text);
        params.put("chatAnswer","1");
        params.put("isUserExpert","1");
        if(null != composerImages && composerImages.size() > 0){
            uploadFiles("https://www.tutor-portal.example/expertapi/v1/question/"+questionId+"/_putAnswer", null, params, composerImages, requestTag);
        } else {
            postData("https://www.tutor-portal.example/expertapi/v1/question/"+questionId+"/_putAnswer",null,params,requestTag);
        }
    }

    /**
     * isExpert is fixed to "1" because this side of the chat is always the expert ending it.
     */
    public void endChat(String requestTag, String questionId, String chatUserId) {
        final Map<String,String> params = new HashMap<String, String>();
        params.put("userId",Utils.getUserId());
        params.put("questionId",questionId);
        params.put("chatUserId",chatUserId);
        params.put("isExpert","1");
        postData(END_CHAT,null,params,requestTag);
    }

    /**
     * Returns the GET_RATING constant, not the ratings; the option list arrives through the
     * listener under requestId. ratingType is fixed at "3".
     */
    public String getQuestionRatingOptions(String requestId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ratingType","3");
        postData(GET_RATING,null,params,requestId);
        return GET_RATING;
    }

    public void putRating(String requestId, String questionId, String rating, String comment) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", Utils.getUserId());
        params.put("questionId", questionId);
        params.put("rating", rating);
        params.put("comment", comment);
        postData(PUT_RATING,null,params,requestId);
    }

    /**
     * hours is sent only when mode is "0"; for any other value, such as "1", the hours argument is
     * ignored. A null yesOrNo throws from equals before any request is made.
     */
    public void setSetLiveMode(String requestTag, String yesOrNo, String hours) {
        final Map<String,String> params = new HashMap<String, String>();
        params.put("expertId",QuavodorApplication.getInstance().getLoggedInUserId()+"");
        params.put("mode",yesOrNo);
        if(yesOrNo.equals("0")) {
            params.put("hours", hours);
        }
        postData(SET_LIVE_MODE,null,params,requestTag);
    }

    /**
     * Same endpoint as getAnswerInfo but with expertSeal fixed at 0.
     */
    public void getLeftTime(String requestTag, String questionId) {
        getData("https://www.tutor-portal.example/expertapi/v1/question/"+questionId+"/_answers"+"?expertSeal=0",null, requestTag);
    }

    /**
     * Returns rows whose isActive column is true. The result is null if the query throws, and may
     * be an empty list when no question is active.
     */
    public List<NewQuestionAskedData> getActiveQuestions(){
        List<NewQuestionAskedData> newQuestionAskedDataList = null;
        try{
            QueryBuilder<NewQuestionAskedData,Long> queryBuilder = getHelper().getNewQuestionAskedDao().queryBuilder();
            queryBuilder.where().eq("isActive",true);
            newQuestionAskedDataList = queryBuilder.query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return newQuestionAskedDataList;
    }

    /**
     * Upsert keyed on questionId as the table's id: an existing row has each field copied from the
     * argument and is updated in place, otherwise the argument itself is inserted. Any exception
     * is printed and swallowed, so a failed write leaves no sign to the caller.
     */
    public void addNewQuestionAskedData(NewQuestionAskedData newQuestionAskedData) {
        try {
            Dao<NewQuestionAskedData,Long> newQuestionAskedDataDao = getHelper().getNewQuestionAskedDao();
            NewQuestionAskedData newQuestionAskedDataFoundInDb = null;
            newQuestionAskedDataFoundInDb = newQuestionAskedDataDao.queryForId(newQuestionAskedData.getQuestionId());
            if (null != newQuestionAskedDataFoundInDb) {
                newQuestionAskedDataFoundInDb.setQuestionId(newQuestionAskedData.getQuestionId());
                newQuestionAskedDataFoundInDb.setAskedTimeStamp(newQuestionAskedData.getAskedTimeStamp());
                newQuestionAskedDataFoundInDb.setAskingUserId(newQuestionAskedData.getAskingUserId());
                newQuestionAskedDataFoundInDb.setActualAskedTimeAtServer(newQuestionAskedData.getActualAskedTimeAtServer());
                newQuestionAskedDataFoundInDb.setWaitTime(newQuestionAskedData.getWaitTime());
                newQuestionAskedDataFoundInDb.setChatTime(newQuestionAskedData.getChatTime());
                newQuestionAskedDataFoundInDb.setActive(newQuestionAskedData.isActive());
                newQuestionAskedDataDao.update(newQuestionAskedDataFoundInDb);
            } else {
                newQuestionAskedDataDao.create(newQuestionAskedData);
            }
        }catch (final Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no row has this id and when the lookup throws.
     */
    public Long getAskedTimeStampForQuestion(Long questionId) {
        try {
            NewQuestionAskedData newQuestionAskedData = getHelper().getNewQuestionAskedDao().queryForId(questionId);
            if (null != newQuestionAskedData) {
                return newQuestionAskedData.getAskedTimeStamp();
            }
        }catch (final Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes the row whose id equals questionId; any exception is printed and ignored.
     */
    public void deleteNewQuestionDataById(Long questionId) {
        try{
            getHelper().getNewQuestionAskedDao().deleteById(questionId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only spaces are replaced with %20; every other character of queryString is appended as
     * given. The pattern is a single space, so replaceAll matches it literally.
     */
    public void getExpertReport(String requestTag,String queryString){
        getData(GET_EXPERT_REPORT_URL+queryString.replaceAll(" ", "%20"),null, requestTag);
    }

    /**
     * The timestamp is taken when the record is built, before the insert. The single create runs
     * inside callBatchTasks on the application helper's chat DAO.
     */
    public void enterChatMessage(final String questionId, final String chatMsg, final String imgFilePath,final boolean hasImage) {
        final ChatMessageInfo chatMessageInfo = new ChatMessageInfo();
        chatMessageInfo.setQuestionId(questionId);
        chatMessageInfo.setChatMsg(chatMsg);
        chatMessageInfo.setImgFilePath(imgFilePath);
        chatMessageInfo.setHasImage(hasImage);
        chatMessageInfo.setTimeStamp(System.currentTimeMillis());
        try {
            QuavodorApplication.getInstance().getHelper().getChatInfoDao().callBatchTasks(new Callable<ChatMessageInfo>() {
                @Override
                public ChatMessageInfo call() throws Exception {
                    // The Callable's return value is not used, so it returns null after the
                    // insert.
                    QuavodorApplication.getInstance().getHelper().getChatInfoDao().create(chatMessageInfo);
                    return null;
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns all saved chat rows, or null when the table is empty or the query throws, so callers
     * never receive an empty list.
     */
    public List<ChatMessageInfo> getSavedChats() {
        try {
            List<ChatMessageInfo> chatMessageInfoList = QuavodorApplication.getInstance().getHelper().getChatInfoDao().queryBuilder().query();
            if(null != chatMessageInfoList && chatMessageInfoList.size() > 0) return chatMessageInfoList;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks the row up by its id column and deletes only the first match; when nothing matches,
     * nothing is deleted and no error is reported.
     */
    public void deleteChatEntry(int messageId) {
        try {
            List<ChatMessageInfo> chatMessageInfoList = QuavodorApplication.getInstance().getHelper().getChatInfoDao().queryBuilder().where().eq("id",messageId).query();
            if(null != chatMessageInfoList && chatMessageInfoList.size() > 0) {
                final ChatMessageInfo messageInfo = chatMessageInfoList.get(0);
                QuavodorApplication.getInstance().getHelper().getChatInfoDao().callBatchTasks(new Callable<ChatMessageInfo>() {
                    @Override
                    public ChatMessageInfo call() throws Exception {
                        QuavodorApplication.getInstance().getHelper().getChatInfoDao().delete(messageInfo);
                        return null;
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes every RateData row, leaving the table empty until enterRateOptions adds rows again
     * one per call.
     */
    public void clearRateOptions() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), RateData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one rating option per call, wrapped in callBatchTasks on the application helper's
     * DAO.
     */
    public void enterRateOptions(final RateData rateData) {
        try {
            QuavodorApplication.getInstance().getHelper().getRateDataIntegerDao().callBatchTasks(new Callable<RateData>() {
                @Override
                public RateData call() throws Exception {
                    QuavodorApplication.getInstance().getHelper().getRateDataIntegerDao().create(rateData);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null rather than an empty list when no options are stored or the query fails.
     */
    public List<RateData> getRateOptions() {
        try {
            List<RateData> rateDataList;
            rateDataList = QuavodorApplication.getInstance().getHelper().getRateDataIntegerDao().queryBuilder().query();
            if (null != rateDataList && rateDataList.size() > 0) return rateDataList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * createOrUpdate replaces any stored session with the same id, so re-adding a session
     * overwrites its trials value with the one in the argument.
     */
    public void createRateSessionEntry(RateSessionData rateSessionData) {
        try {
            getHelper().getRateSessionDataDao().createOrUpdate(rateSessionData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one to trials for the session; an unknown sessionId is silently ignored.
     */
    public void increaseRateTryFor(String sessionId) {
        try {
            RateSessionData rateSessionData = getHelper().getRateSessionDataDao().queryForId(sessionId);
            if(null != rateSessionData){
                rateSessionData.setTrials(rateSessionData.getTrials() + 1);
                getHelper().getRateSessionDataDao().update(rateSessionData);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the session so getPendingSessionForRate no longer returns it.
     */
    public void deleteRateSessionEntry(String sessionId) {
        try{
            getHelper().getRateSessionDataDao().deleteById(sessionId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public RateSessionData getPendingSessionForRate() {
        try{
            // Picks the first session with fewer than 3 trials and returns it without any further
            // change.
            List<RateSessionData> rateSessionDataList = getHelper().getRateSessionDataDao().queryBuilder().where().lt("trials",3).query();
            if(null != rateSessionDataList && rateSessionDataList.size() > 0) return rateSessionDataList.get(0);
            // No session under the trial limit: set exhausted sessions back to 2 trials
            UpdateBuilder<RateSessionData,String> updateBuilder = getHelper().getRateSessionDataDao().updateBuilder();
            // Resetting to 2 rather than 0 gives each exhausted session one more try. For example,
            // a session at 3 is set to 2 and null is returned; the next call returns it, and one
            // increaseRateTryFor brings it back to 3.
            updateBuilder.updateColumnValue("trials", 2).where().ge("trials",3);
            updateBuilder.update();
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Despite its name, this returns nothing; the server's answer comes back through the listener
     * under reqId.
     */
    public void isQuestionAlreadyAssigned(long questionId, String reqId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("questionId",questionId+"");
        postData("https://www.tutor-portal.example/expertapi/v1/ischatassigned",null,params,reqId);
    }

    /**
     * Each of the three values is added only when TextUtils.isEmpty is false, so null and "" are
     * both left out. For example, questionId "" sends no resourceId key at all.
     */
    public void trackANAEvents(String requestId, String userId, String questionId, String eventsType) {
        HashMap<String,String> params = new HashMap<>();
        if (!TextUtils.isEmpty(userId))
            params.put("userId",userId);
        if(!TextUtils.isEmpty(questionId))
            params.put("resourceId",questionId);
        if (!TextUtils.isEmpty(eventsType))
            params.put("eventType",eventsType);
        postData("https://www.tutor-portal.example/expertapi/v1/eventtracking",null,params,requestId);
    }

    /**
     * Asks for the live-mode state of the logged-in user, sent as expertId; the reply comes back
     * under the given tag.
     */
    public void getOfflineSwitchState(String tag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("expertId",QuavodorApplication.getInstance().getLoggedInUserId()+"");
        postData("https://www.tutor-portal.example/expertapi/v1/expert/_get_live_mode",null,params,tag);
    }
}
