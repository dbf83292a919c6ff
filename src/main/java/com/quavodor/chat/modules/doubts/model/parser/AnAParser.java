/*
 * Turns raw JSON responses from the question-and-answer chat API into AppData results, choosing a
 * parser by request tag in parseApiResponse. Most parsers read a "status" field: 1 fills a typed
 * result, and a failure copies "code" and "message" from an "error" object. The question list and
 * thread parsers share static helpers that map questions with Gson, attach answers through
 * setAnswerObject, and fill a users map from "allUserArr". Some parsers also write outside the
 * result: the offline switch parser updates SharedPrefUtils, the rating parser replaces stored
 * options through AnAManager, and search parsing updates counters in CommonConstants.
 */
package com.quavodor.chat.modules.doubts.model.parser;

import com.google.gson.Gson;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.constants.CommonConstants;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.parser.ApiParser;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.modules.dashboard.model.data.ExpertReportData;
import com.quavodor.chat.modules.dashboard.model.data.RateData;
import com.quavodor.chat.modules.doubts.model.data.AnAConfigData;
import com.quavodor.chat.modules.doubts.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.chat.modules.doubts.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.chat.modules.doubts.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.chat.modules.doubts.model.data.AskandAnswerInitData;
import com.quavodor.chat.modules.doubts.model.data.AskandAnswerUserData;
import com.quavodor.chat.modules.doubts.model.data.AssignData;
import com.quavodor.chat.modules.doubts.model.data.DateComparator;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.utils.CommonUtils;
import com.quavodor.chat.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnAParser implements ApiParser {
	/**
	 * Only read by parseAcceptStudentChatResponse, which returns it as data on a failed accept, so
	 * set it through setQuestionId before parsing that tag.
	 */
	private long questionId;

	public AnAParser() {
	}

	/**
	 * Returns this, so a caller can chain it onto the constructor before calling parseApiResponse.
	 */
	public AnAParser setQuestionId(long questionId) {
		this.questionId = questionId;
		return this;
	}

	@Override
	public AppData parseApiResponse(String response, String tag)
			throws JSONException {
		// An unknown tag falls through to null, so callers must tell "no parser" apart from an
		// empty result.
		switch (tag) {

		case "HAS_QUESTION_ASSIGNED":
			return parseAssignApiResponse(response);

		case "GET_QUESTION_LIST":
			return parseExpertAnswerResponse(response,true,false,"myAnswer");

		case "ACCEPT_STUDENT_CHAT":
			return parseAcceptStudentChatResponse(response);

		case "CONNECT_TO_STUDENT":
			return parseConnectStudentChatResponse(response);

		case "req_tag_get_ans_info":
			return parseAnswerInfo(response);

		case "ASKANSWER_QUESTION_THREAD_TAG":
			return parseQuestionThreadResponse(response);

		case "req_tag_end_chat":
		case "req_tag_send_rating":
			// Ending a chat and sending a rating need no parsing: the raw response string is
			// handed back as the data.
			AppData appData = new AppData();
			appData.setData(response);
			return appData;

		case "GET_ANA_CONFIG":
			return parseConfigApiResponse(response);
		case "REQ_TAG_GET_LEFT_TIME":
			return parseLeftTimeApiResponse(response);

		case "req_tag_get_rating_options":
			return getRatingOption(response);
		case "GET_EXPERT_REPORT":
		case "GET_TODAY_EXPERT_REPORT":
			return parseExpertReportResponse(response);
		case "GET_OFFLINE_SWITCH_STATE":
			return parseOfflineSwitchStateResponse(response);
		}

		return null;
	}

	private AppData parseOfflineSwitchStateResponse(String response)
			throws JSONException {
		AppData appData = new AppData();
		JSONObject jb = new JSONObject(response);

		// Availability is written to shared preferences per expertId, so the returned AppData
		// carries nothing on success; a status other than 0 or 1 also yields an empty result.
		if (jb.getInt("status") == 1) {
			JSONObject data = jb.getJSONObject("data");
			int expertId = data.getInt("expertId");
			
			if (data.getInt("liveMode") == 1) {
				SharedPrefUtils.updateAvailability(true, expertId);
			} else {
				// Any liveMode other than 1 counts as offline, and offlineEndTime is then required
				// and stored in epoch milliseconds as the end of the offline period.
				String offlineTime = data
						.getString("offlineEndTime");
				Date offTimeD = Utils.convertyyyyMMdd_HHMMSSintoDate(offlineTime);
				SharedPrefUtils.updateAvailability(false,expertId);
				SharedPrefUtils.updateTimeForAvailability(
						offTimeD.getTime(), expertId);
			}
		} else if (jb.getInt("status") == 0) {
			JSONObject errorObj = jb.getJSONObject("error");
			appData.setErrorCode(errorObj.getInt("code"));
			appData.setErrorMessage(errorObj
					.getString("message"));
		}
		return appData;
	}
	private AppData parseAssignApiResponse(String response) {
		AssignData assigndata = new AssignData();
		// Starts as unassigned so that any exception below, which is caught, still reports "not
		// assigned".
		assigndata.setAssigned(false);
		try {
			JSONObject jb = new JSONObject(response);

			if (jb.getInt("status") == 1) {
				JSONObject data = jb.getJSONObject("data");
				String expertId = data.optString("expertId");
				// The assignment counts as taken only when expertId is present and not empty, is not
				// the text "null", and differs from the logged-in user's id. Otherwise the chatDelay
				// wait is recorded.
				if(expertId!=null && !expertId.isEmpty() && (!expertId.equalsIgnoreCase("null")) && !expertId.equalsIgnoreCase(""+QuavodorApplication.getInstance().getLoggedInUserId())){
					assigndata.setAssignedTo(Utils.parseLong(expertId, 0L));
					// The flag is set before "Question" is read, so a response without that object
					// keeps assigned true while questionId stays at its default.
					assigndata.setAssigned(true);
					JSONObject questionObj = data.getJSONObject("Question");
					assigndata.setQuestionId(Utils.parseLong(questionObj.getString("id"), 0L));
				}
				else{

					// A missing chatDelay throws here and is caught, leaving the result unassigned
					// with no wait time.
					int waitSeconds = data.getInt("chatDelay");
					assigndata.setWaitUntilInSeconds(waitSeconds);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return assigndata;
	}

	private AppData parseExpertReportResponse(String response)
			throws JSONException {

		ExpertReportData appData = new ExpertReportData();
		JSONObject jb;
		JSONObject data;

		jb = new JSONObject(response);
		// A missing status or any status other than 1 is handled as an error, and that branch
		// requires an "error" object; without one a JSONException reaches the caller.
		if (jb.has("status")
				&& jb.getInt("status") == 1) {
			data = jb.getJSONObject("data");

			appData.setTotalClosedQuestion(Utils.parseInt(data
					.optString("totalClosed")));
			appData.setAmount(Utils.parseInt(data
					.optString("amount")));

			appData.setAvgRating(Utils.parseString(data.optString("avgRating")));

		} else {
			JSONObject errorObj = jb
					.getJSONObject("error");
			appData.setErrorCode(errorObj.optInt("code"));
			appData.setErrorMessage(errorObj
					.getString("message"));
			return appData;
		}
		return appData;
	}

		private AppData parseLeftTimeApiResponse(String response)
			throws JSONException {

		AnAConfigData appData = new AnAConfigData();

		JSONObject jb;
		JSONObject data;
		jb = new JSONObject(response);
		if (jb.has("status")
				&& jb.getInt("status") == 1) {

			data = jb.getJSONObject("data");

			// The remaining chat time reuses the chatMaxTime field of AnAConfigData, and it is 0
			// when "timeLeft" is absent.
			appData.setChatMaxTime(data.optInt("timeLeft", 0));

		} else {
			JSONObject errorObj = jb
					.getJSONObject("error");
			appData.setErrorCode(errorObj.optInt("code"));
			appData.setErrorMessage(errorObj
					.getString("message"));
			return appData;
		}

		return appData;

	}
	private AppData parseConfigApiResponse(String response) throws JSONException {
		JSONObject jb;
		JSONObject data;

		jb = new JSONObject(response);
		AnAConfigData appData = new AnAConfigData();
		if (jb.has("status")
				&& jb.getInt("status") == 1) {
			data = jb.getJSONObject("data");
			// Both limits are read with getInt, so a success response that lacks either one throws
			// instead of returning partial config.
			appData.setChatWaitTime(data
					.getInt("CHAT_WAIT_TIME"));

			appData.setChatMaxTime(data
					.getInt("CHAT_MAX_TIME"));

		} else {
			JSONObject errorObj = jb
					.getJSONObject("error");
			appData.setErrorCode(errorObj.optInt("code"));
			appData.setErrorMessage(errorObj
					.getString("message"));
			return appData;
		}

		return appData;
	}

	private AppData parseQuestionThreadResponse(String response)throws JSONException {

		AskandAnswerInitData antData = new AskandAnswerInitData();
		// A null or empty response returns an empty AskandAnswerInitData with no error set.
		if (!(response == null || response.isEmpty())) {
			try {
				JSONObject jb = new JSONObject(response);

				// Here "error" is read as a plain string, not as the code and message object the
				// other parsers expect, and the code is set to 0.
				if (jb.has("error")) {
					antData.setErrorCode(0);
					antData.setErrorMessage(jb
							.getString("error"));
					return antData;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Without an error, antData is replaced here by the full thread parse, so the result is
			// null when that parse hits a JSONException.
			antData = parseExpertAnswerResponse(response);
		}

		return antData;

	}
	/**
	 * Parses a single question thread: the top-level object is the question, and "allUserArr"
	 * holds the users. Any JSONException gives null rather than a partial result.
	 */
	public static AskandAnswerInitData parseExpertAnswerResponse(String response) {
		Gson gson=new Gson();
		AskandAnswerInitData ajd = new AskandAnswerInitData();
		try {
			JSONObject jb = new JSONObject(response);
			getAskAndAnswer_Question_Screen_List(jb,gson,ajd);

			getAskAndAnswerUserList(jb,gson,ajd);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return ajd;
	}
	/**
	 * Collects the values, not the keys, of the "followUpBy" object in key iteration order; it
	 * returns null instead of an empty list when the object is missing or empty.
	 */
	public static ArrayList<String> getFollowUpByList(JSONObject data){
		JSONObject followUpBy=data.optJSONObject("followUpBy");
		if (followUpBy!=null) {
			Iterator idIterator = followUpBy.keys();
			ArrayList<String> fList=new ArrayList<>();
			while (idIterator.hasNext()) {
				String key=(String) idIterator.next();
				fList.add(followUpBy.optString(key));
			}
			if (fList.size()>0) {
				return fList;
			}
		}

		return null;
	}
	/**
	 * Works the same way as getFollowUpByList, for "likedBy"; null stands for "no likes".
	 */
	public static ArrayList<String> getLikedList(JSONObject data){
		JSONObject likedBy=data.optJSONObject("likedBy");

		if (likedBy!=null) {

			Iterator idIterator = likedBy.keys();
			ArrayList<String> fList=new ArrayList<>();
			while (idIterator.hasNext()) {
				String key=(String) idIterator.next();
				fList.add(likedBy.optString(key));
			}
			if (fList.size()>0) {
				return fList;
			}
		}

		return null;
	}
	/**
	 * Works the same way as getLikedList, for "unLikedBy".
	 */
	public static ArrayList<String> getUnlikedList(JSONObject data){
		JSONObject unLikedBy=data.optJSONObject("unLikedBy");

		if (unLikedBy!=null) {

			Iterator idIterator = unLikedBy.keys();
			ArrayList<String> fList=new ArrayList<>();
			while (idIterator.hasNext()) {
				String key=(String) idIterator.next();
				fList.add(unLikedBy.optString(key));
			}
			if (fList.size()>0) {
				return fList;
			}
		}

		return null;
	}

	private static void getAskAndAnswer_Question_Screen_List(JSONObject jb,	Gson gson, AskandAnswerInitData ajd)throws JSONException {
		// Gson maps the whole response object onto the question, and the liked and follow-up
		// lists, held as keyed objects rather than arrays, are filled in afterwards.
		AskandAnswerExpertQuestionData questionData = gson.fromJson(jb.toString(), AskandAnswerExpertQuestionData.class);
		ArrayList<String>likedList=getLikedList(jb);
		ArrayList<String>followUpList=getFollowUpByList(jb);
		questionData.setLikedList(likedList);
		questionData.setFollowedByList(followUpList);

		JSONObject answerObj = jb.optJSONObject("Answer");

		if(null != answerObj && answerObj.length() > 0){
			Iterator answerIterator = answerObj.keys();
			while (answerIterator.hasNext()) {
				String key = (String) answerIterator.next();
				JSONObject o = answerObj.getJSONObject(key);
				AskandAnswerExpertAnswerData answerData = new AskandAnswerExpertAnswerData();
				setAnswerObject(answerData, o);
				ArrayList<String>liAnswerList=getLikedList(o);
				ArrayList<String>unliAnswerList=getUnlikedList(o);

				answerData.setLikedList(liAnswerList);
				answerData.setUnLikedList(unliAnswerList);
				answerData.setExpertSeal(o.optString("expertSeal"));

				// Answer keys must be integers; Integer.parseInt throws NumberFormatException
				// otherwise, which is not caught as a JSONException further up.
				answerData.setKey(Integer.parseInt(key));
				questionData.addAnswersList(answerData);
			}
			ArrayList<AskandAnswerExpertAnswerData> allAnswers = new ArrayList<AskandAnswerExpertAnswerData>();
			allAnswers = questionData.getAnswersList();
			// most up-voted answers first
			Collections.sort(allAnswers, new Comparator<AskandAnswerExpertAnswerData>() {
				@Override
				public int compare(AskandAnswerExpertAnswerData lhs, AskandAnswerExpertAnswerData rhs) {
					// Descending by noOfUp: comparing answers with 3 and 7 up-votes gives 7 - 3 =
					// 4, so the 7 comes first. A non-numeric count throws NumberFormatException.
					return Integer.parseInt(rhs.getNoOfUp()) - Integer.parseInt(lhs.getNoOfUp());
				}
			});
			questionData.setAnswersList(allAnswers);
		}

		ajd.setAskandAnswerExpertQuestionData(questionData);

	}
	private static void getAskAndAnswerUserList(JSONObject jb,Gson gson, AskandAnswerInitData ajd)throws JSONException{

		// "allUserArr" is required and its absence throws; entries that are not objects are
		// skipped.
		JSONObject allUserObj = jb.getJSONObject("allUserArr");
		Iterator i = allUserObj.keys();
		double key;

		String sKey;


		while (i.hasNext()) {
			sKey = (String) i.next();

			// user keys are expected to be numeric
			key = Double.parseDouble(sKey);
			JSONObject aJson = allUserObj.optJSONObject(sKey);
			if (aJson != null) {

				AskandAnswerUserData userData = gson.fromJson(aJson.toString(),AskandAnswerUserData.class);
				// Users are keyed by the id Gson reads from each entry, not by the JSON key.
				ajd.setUsersMap(String.valueOf(userData.getId()),userData);
			}
		}
	}
	/**
	 * With isQuestionList true, each question is fully mapped and its answers are picked by
	 * answerType; with it false, getQuestionsandAnswers keeps only one answer per question.
	 * questionsFetched counts every entry visited in either mode.
	 */
	private static void getAskAndAnswerQuestionList(JSONObject jb,	Gson gson, AskandAnswerInitData ajd,boolean isQuestionList,boolean isSearch,String answerType)throws JSONException{

		JSONObject questionObj = jb.getJSONObject("questionList");

		if(null != questionObj && questionObj.length() > 0){
			Iterator questionObjKey = questionObj.keys();
			int total_Questions  = 0;
			int sizeInt = -1;

			while (questionObjKey.hasNext()) {

				total_Questions++;
				sizeInt++;
				String questionKey = (String) questionObjKey.next();
				JSONObject obj = questionObj.getJSONObject(questionKey);
				if(isQuestionList){				
					AskandAnswerExpertQuestionData questionData = gson.fromJson(obj.toString(), AskandAnswerExpertQuestionData.class);
					questionData.setId(obj.getString("id"));
					if(answerType.equalsIgnoreCase(CommonConstants.MYANSWERS)){
						getAnswerObject(obj,questionData,answerType);
					}else if(answerType.equalsIgnoreCase("myQuestion")){
						// For "myQuestion", answers are only looked at when the question itself
						// carries an expert seal or an expert up-vote.
						if(questionData.getExpertSeal().equalsIgnoreCase("1")||questionData.getHasExpertUp().equalsIgnoreCase("1")){
							getAnswerObject(obj,questionData,answerType);
						}

					}
					AskandAnswerExpertQuestionList questionList = new AskandAnswerExpertQuestionList();
					questionList.setQuestion(questionData);

					// The JSON key must be an integer, or NumberFormatException escapes this
					// method.
					questionList.setKey(Integer.parseInt(questionKey));
					if(isSearch){
						setSearchAnser(obj,questionList);
					}
					ajd.setQuestionList(questionList);

					// Search results are split into groups: after every fifth question, null is
					// passed to setQuestionList, and the position size()-1 is recorded with
					// addSearchListPos. For example, the fifth question has sizeInt 4, and (4 + 1)
					// % 5 == 0 triggers it.
					if(isSearch){
						if((sizeInt+1) % 5 ==0){
							ajd.setQuestionList(null);
							ajd.addSearchListPos(ajd.getQuestionList().size()-1);
							CommonConstants.counter = ajd.getQuestionList().size()-1;
						}
						// CommonConstants.size and counter are static, so their values carry over
						// between parses; the check on the last entry compares them against a gap
						// of five.
						CommonConstants.size = ajd.getQuestionList().size()-1;
						if(sizeInt == questionObj.length() - 1 && (CommonConstants.size - CommonConstants.counter == 5)){
							ajd.setQuestionList(null);
							ajd.addSearchListPos(ajd.getQuestionList().size()-1);
							CommonConstants.counter = ajd.getQuestionList().size()-1;
							CommonConstants.size = ajd.getQuestionList().size()-1;
						}
					}
				}else{
					getQuestionsandAnswers(obj,gson,ajd,questionKey);
				}	
			}
			ajd.setQuestionsFetched(total_Questions);
		}
	}
	private static void getQuestionsandAnswers(JSONObject obj,	Gson gson, AskandAnswerInitData ajd,String questionKey){
		// Exceptions are caught per question, so one malformed question is dropped, because it is
		// only added at the end, and the others still load.
		try {
			AskandAnswerExpertQuestionList questionList=new AskandAnswerExpertQuestionList();
			JSONObject answerObj=obj.optJSONObject("Answer");
			if(questionKey.equalsIgnoreCase("5309")){
			}
			if(answerObj!=null){
				Iterator keys=answerObj.keys();
				// Only the answer under the first key is used; the other answers of the question
				// are ignored in this mode.
				JSONObject answerOBJ=answerObj.optJSONObject((String)keys.next());
				if(questionKey.equalsIgnoreCase("4")){
				}
				if(answerOBJ!=null){
					AskandAnswerExpertAnswerData answerData=new AskandAnswerExpertAnswerData();
					setAnswerObject(answerData, answerOBJ);
					questionList.setAnswer(answerData);
				}
			}

			AskandAnswerExpertQuestionData questionData = gson.fromJson(obj.toString(), AskandAnswerExpertQuestionData.class);
			questionList.setQuestion(questionData);
			questionList.setKey(Integer.parseInt(questionKey));
			ajd.setQuestionList(questionList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fields read with getString are required and throw when missing; the optString ones default
	 * to an empty string. The html is kept both as given and with math tags stripped through
	 * CommonUtils.removeMathTag.
	 */
	public static AskandAnswerExpertAnswerData setAnswerObject(AskandAnswerExpertAnswerData answerData,JSONObject answerJSon)throws JSONException{

		answerData.setLinkedQustionAnswer(answerJSon.optString("linkedQustionAnswer"));
		answerData.setId(answerJSon.getString("id"));
		answerData.setUserId(answerJSon.getString("userId"));
		String html=answerJSon.getString("html");
		answerData.setHtmlOrg(html);
		answerData.setHtml(CommonUtils.removeMathTag(html));
		answerData.setLastAsked(answerJSon.getString("lastAsked"));
		answerData.setNoOfComments(answerJSon.optString("noOfComments"));
		answerData.setIsExpert(answerJSon.getString("isExpert"));
		answerData.setHasExpertUp(answerJSon.getString("hasExpertUp"));
		answerData.setExpertSeal(answerJSon.getString("expertSeal"));
		answerData.setNoOfInappAttempt(answerJSon.getString("noOfInappAttempt"));
		answerData.setNoOfUp(answerJSon.getString("noOfUp"));

		return answerData;
	}

	/**
	 * Attaches the answer under the first key of "Answer" to a search result; a JSON error is
	 * logged and leaves the result without an answer.
	 */
	public static void setSearchAnser(JSONObject obj,AskandAnswerExpertQuestionList questionList){
		JSONObject answerObj;
		try {
			answerObj = obj.optJSONObject("Answer");
			if(answerObj!=null){
				Iterator keys=answerObj.keys();
				JSONObject answerOBJ=answerObj.optJSONObject((String)keys.next());
				if(answerOBJ!=null){
					AskandAnswerExpertAnswerData answerData=new AskandAnswerExpertAnswerData();
					setAnswerObject(answerData, answerOBJ);
					questionList.setAnswer(answerData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}
	/**
	 * For "myQuestion", the first answer with an expert seal or expert up-vote becomes the
	 * question's answer, and the loop stops there. For MYANSWERS, every answer by the current user
	 * is collected, and afterwards one is chosen by getAnswerObject(questionData).
	 */
	public static void getAnswerObject(JSONObject jsonObj,
			AskandAnswerExpertQuestionData questionData,String answerType)throws JSONException {
		JSONObject answerObj = jsonObj.optJSONObject("Answer");
		if(null != answerObj && answerObj.length() > 0){
			Iterator iterator2 = answerObj.keys();
			while(iterator2.hasNext()){
				JSONObject obj2 = answerObj.getJSONObject((String)iterator2.next());
				AskandAnswerExpertAnswerData answerData2 = new AskandAnswerExpertAnswerData();
				setAnswerObject(answerData2, obj2);
				if(answerType.equalsIgnoreCase("myQuestion")){
					if(answerData2.getExpertSeal().equalsIgnoreCase("1")||answerData2.getHasExpertUp().equalsIgnoreCase("1")){
						questionData.setAnswerData(answerData2);
						break;
					}
				}else if(answerType.equalsIgnoreCase(CommonConstants.MYANSWERS)){
					if(answerData2.getUserId().equalsIgnoreCase(Utils.getUserId())){
						questionData.addAnswersList(answerData2);
					}
				}		
			}
		}
		if(answerType.equalsIgnoreCase(CommonConstants.MYANSWERS)){
			AskandAnswerExpertAnswerData ansData=getAnswerObject(questionData);
			questionData.setAnswerData(ansData);
		}
	}
	/**
	 * Picks one answer: none gives null, and one is returned as is. With several, the list is put
	 * in its natural order, the answers whose up-vote count equals that of the last entry are
	 * kept, and ties are broken by taking the last one under DateComparator.
	 */
	public static AskandAnswerExpertAnswerData getAnswerObject(AskandAnswerExpertQuestionData data){
		ArrayList<AskandAnswerExpertAnswerData> atd=data.getAnswersList();
		if(atd.size()==0){
			return null;
		}else if(atd.size()==1){
			return data.getAnswersList().get(0);
		}else if(atd.size()>1){
			Collections.sort(atd);
			// keep the answers sharing the up-vote count of the last sorted entry
			ArrayList<AskandAnswerExpertAnswerData>tempNoOfUP=new ArrayList<>();
			for(int i=0;i<=atd.size()-1;i++){
				AskandAnswerExpertAnswerData answer=atd.get(i);
				AskandAnswerExpertAnswerData lastAnswer=atd.get(atd.size()-1);
				// Counts are compared through Utils.parseInt, while the natural order is defined
				// by the answer class itself.
				if(Utils.parseInt(answer.getNoOfUp())==Utils.parseInt(lastAnswer.getNoOfUp())){
					tempNoOfUP.add(answer);
				}					 
			}
			if(tempNoOfUP.size()==1){
				return tempNoOfUP.get(tempNoOfUP.size()-1);
			}else{
				Collections.sort(tempNoOfUP, new DateComparator());
				return tempNoOfUP.get(tempNoOfUP.size()-1);
			}
		}
		return null;
	}

	/**
	 * Parses question lists for GET_QUESTION_LIST, which passes isQuestionList true, isSearch
	 * false and answerType "myAnswer". A JSONException inside "data" gives null, while invalid
	 * JSON or a broken error object throws to the caller.
	 */
	public static AppData parseExpertAnswerResponse(
			String response, boolean isQuestionList,boolean isSearch, String answerType) throws JSONException {

		boolean isQuestListShout = isQuestionList;

		JSONObject jb = new JSONObject(response);
		if(jb.has("status") && jb.getInt("status") == 1){
			Gson gson=new Gson();
			AskandAnswerInitData ajd = new AskandAnswerInitData();
			try{

				JSONObject jsonObj = jb.getJSONObject("data");
				String totalQusetions=jsonObj.optString("totalQuestions");
				// totalQuestions is kept as the server's string, as opposed to questionsFetched,
				// which counts the entries actually parsed.
				ajd.setTOTALQUESTIONS(totalQusetions);

				getAskAndAnswerQuestionList(jsonObj, gson, ajd, isQuestListShout,isSearch,answerType);
				getAskAndAnswerUserList(jsonObj, gson, ajd);
			}catch(JSONException e){
				return null;
			}
			return ajd;
		}else{
			AppData antData = new AppData ();
			JSONObject errorObj = jb.optJSONObject("error");
			if (errorObj == null) {
				// A failure without an error object still fails, with the general message.
				antData.setErrorCode(0);
				return antData;
			}
			antData.setErrorMessage(errorObj.getString("message"));
			antData.setErrorCode(errorObj.getInt("code"));
			return antData;
		}
	}


	private AppData parseConnectStudentChatResponse(String response)
			throws JSONException {
		AppData appData = new AppData();
		JSONObject jb = new JSONObject(response);
		// Status 1 sets the data to the marker "Success"; a missing status or any status other
		// than 0 or 1 returns an empty AppData.
		if (jb.has("status")
				&& jb.getInt("status") == 1) {
			appData.setData("Success");
		} else if (jb.has("status")
				&& jb.getInt("status") == 0) {
			// Code 0 is the default when the error object is missing or has no "code"; in that
			// case a generic message is used.
			appData.setErrorCode(0);
			JSONObject erroJSONObject = jb.optJSONObject("error");
			if(erroJSONObject!=null){
				appData.setErrorCode((erroJSONObject.optInt("code")));
				appData.setErrorMessage(erroJSONObject.getString("message"));
			}else{
				appData.setErrorMessage("Something went wrong.");
			}
		}
		return appData;
	}
	
	private AppData parseAcceptStudentChatResponse(String response)
			throws JSONException {
		AppData appData = new AppData();
		JSONObject jb = new JSONObject(response);
		if (jb.has("status")
				&& jb.getInt("status") == 1) {
			appData.setData("Success");
		} else if (jb.has("status")
				&& jb.getInt("status") == 0) {
			appData.setErrorCode(0);
			JSONObject erroJSONObject = jb.optJSONObject("error");
			if(erroJSONObject!=null){
				appData.setErrorCode((erroJSONObject.optInt("code")));
				appData.setErrorMessage(erroJSONObject.getString("message"));
			}else{
				appData.setErrorMessage("Something went wrong.");
			}
			
			
			
			// On failure, the question id given through setQuestionId is returned as the data, so
			// the caller knows which accept failed.
			appData.setData(questionId);
		}
		return appData;
	}

	private AppData parseAnswerInfo(String response) throws JSONException {
		JSONObject jb = new JSONObject(response);
		AppData d = new AppData();
		// Any status other than 1 returns an empty AppData with no error fields set.
		if (jb.getInt("status") == 1) {
			JSONObject dataObj = jb.optJSONObject("data");
			AskandAnswerExpertAnswerData answerData = new AskandAnswerExpertAnswerData();
			JSONObject answerObj = dataObj.optJSONObject("Answer");
			if (null != answerObj && answerObj.length() > 0) {
				Iterator answerKeys = answerObj.keys();
				// Every iteration writes into the same answerData, so with several answers the
				// last one in key order wins.
				while (answerKeys.hasNext()) {
					JSONObject answerJson = answerObj.getJSONObject((String) answerKeys.next());
					answerData.setId(answerJson.getString("id"));
					String html =answerJson.getString("html") ;
					answerData.setHtmlOrg(html);
					answerData.setHtml(CommonUtils.removeMathTag(html));
					answerData.setExpertSeal(answerJson.getString("expertSeal"));
					// isExpert is taken from the data's expertId, not from the answer object.
					answerData.setIsExpert(dataObj.optString("expertId"));
				}
			}

			JSONObject questionObj = dataObj.optJSONObject("Question");
			AskandAnswerExpertQuestionData questionData = new AskandAnswerExpertQuestionData();
			questionData.setAnswerData(answerData);
			questionData.setId(questionObj.getString("id"));
			String questionHtml = questionObj.getString("html");
			questionData.setHtmlOrg(questionHtml);
			questionData.setHtml(CommonUtils.removeMathTag(questionHtml));
			questionData.setExpertSeal(questionObj.getString("expertSeal"));
			// userId goes through optInt, so a missing or non-numeric id becomes "0".
			questionData.setUserId(String.valueOf(questionObj.optInt("userId")));
			questionData.setLastAsked(questionObj.optString("created"));
			d.setData(questionData);
		}
		return d;
	}

	private AppData getRatingOption(String response) {
		AppData d = new AppData();
		try {
			JSONObject jb = new JSONObject(response);
			JSONObject jsonObjData;
			
			if (jb.getInt("status") == 1) {
				jsonObjData = jb.optJSONObject("data");
				// Stored rate options are cleared only when the data has at least one key, so an
				// empty data object leaves the old options in place.
				if(jsonObjData.length()>0){
					AnAManager manager=new AnAManager();
					manager.clearRateOptions();
				}
				
				HashMap<String,ArrayList<RateData>> allRateData=new HashMap<>();
				Iterator keyIter=jsonObjData.keys();
				while (keyIter.hasNext()) {
					String key = (String) keyIter.next();
					// Values that are not arrays are skipped and get no map entry.
					JSONArray rateArray=jsonObjData.optJSONArray(key);
					ArrayList<RateData> ardList=null;
					if(rateArray!=null){
						ardList=new ArrayList<>();
						for (int i = 0; i < rateArray.length(); i++) {
							RateData rateData=new RateData();
							JSONObject rateObj=rateArray.getJSONObject(i);
							rateData.setRateCategoryName(key);
							rateData.setId(rateObj.getString("id"));
							rateData.setDescription(rateObj.getString("description"));
							ardList.add(rateData);
							// Each option is stored as it is parsed, so a JSONException partway
							// leaves the options stored so far, and the method then returns null.
							AnAManager manager=new AnAManager();
							manager.enterRateOptions(rateData);
						}
						allRateData.put(key, ardList);
					}

				}
				// The map is keyed by rating category name, with each option also tagged with that
				// category.
				d.setData(allRateData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return d;
	}
}
