/*
 * Parses JSON replies from account calls into AppData; parseApiResponse picks one private parser
 * per reply by the call's tag. Most parsers treat a status of 1 as success and read a failure from
 * an error object holding a code and message, through handleFailure where they share it. The
 * curriculum reply builds a list of boards sorted by display order. The grade reply fills each
 * board of the application-wide board list with its grades and stores the list back. The
 * bulk-profile reply is read by the user IDs set beforehand through setBulkUserIds.
 */
package com.quavodor.chat.modules.account.model.parser;

import android.text.TextUtils;

import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.parser.ApiParser;
import com.quavodor.chat.application.utilities.MLog;
import com.quavodor.chat.modules.account.model.data.Board;
import com.quavodor.chat.modules.account.model.data.CountryData;
import com.quavodor.chat.modules.account.model.data.Grade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApiParser implements ApiParser
{
	private static final String TAG = "UserApiParser";
	/**
	 * Keys looked up in a bulk profile reply. setBulkUserIds stores the caller's list itself
	 * rather than a copy and returns this, so the call can be chained before parsing.
	 */
	private ArrayList<String> bulkUserIds = new ArrayList<String>();
	
	
	
	public UserApiParser setBulkUserIds(ArrayList<String> bulkUserIds)
	{
		this.bulkUserIds = bulkUserIds;
		return this;
	}
	
	public UserApiParser()
	{
		super();
	}

	@Override
	public AppData parseApiResponse(String response, String apiTag)
			throws JSONException
	{
		// Tags match by exact, case-sensitive text. A tag with no branch, and several of the
		// listed ones, give null; device_info_task gives an empty AppData without reading the
		// reply.
		if("device_info_task".equals(apiTag))
		{						
			return new AppData();
		}
		else if("forgot_password_tag".equals(apiTag))
		{
			AppData appData = new AppData();
			JSONObject json = new JSONObject(response);
			// This reply counts as a failure when an error key is present, not by a status field.
			// A missing code reads as 0 and a missing message as an empty string.
			if(json.has("error"))
			{
				json = json.getJSONObject("error");
				appData.setErrorCode(json.optInt("code"));
				appData.setErrorMessage(json.optString("message"));
			}
			else
			{
				appData.setData(json.optString("message"));
			}
			
			return appData;
		}
		else if("current_country_detail".equals(apiTag))
		{
			return parseCurrentCountryResponse(response);
		}
		else if("validate_pincode".equals(apiTag))
		{
			return parsePinCodeValidation(response);
		}
		else if("get_curriculum_ids".equals(apiTag))
		{
			return parseCurriculumsResponse(response);
		}
		else if("grade_data_tag".equals(apiTag))
		{
			return parseGradeDataResponse(response);
		}
		else if("BOARD_GRADE_PRODUCT_COURSEID_API".equals(apiTag))
		{
			return parsePurchaseProductCourseIds(response);
		}
		else if("BOARD_GRADE_COURSEID_API".equals(apiTag))
		{
			return getBoardGradeCourseId(response);
		}
		else if("BOARD_GRADE_COURSEID_MAP_API".equals(apiTag))
		{
			return null;
		}
		else if("get_upgraded_product_list".equals(apiTag))
		{
			return parseUpgradedProductList(response);
		}
		else if("get_upgraded_product_info".equals(apiTag))
		{
			return null;
		}
		else if("confirm_upgrade".equals(apiTag))
		{
			return parseConfirmUpgrade(response);
		}
		else if("get_student_batch".equals(apiTag))
		{
			return null;
		}
		else if("GET_TEACHER_BATCH".equals(apiTag))
		{
			return null;
		}
		else if(apiTag.equals("GET_BATCH_DETAILS"))
		{
			return null;
		}
		else if(apiTag.equals("GET_USER_PROFILE_IN_BULK"))
		{
			return parseBulkProfileSearchResponse(response);
		}
		
		return null;
	}
	
	

	private AppData parseBulkProfileSearchResponse(String jsonString) throws JSONException
	{
		AppData appData = new AppData();
		JSONObject json = new JSONObject(jsonString);
		
		for(int i=0;i<bulkUserIds.size();i++)
		{
			JSONObject jUserSpecific = json.optJSONObject(bulkUserIds.get(i));
			if(jUserSpecific!=null)
			{
				jUserSpecific.optJSONObject("profile");
			}
		}
		
		return appData;
	}


	
	
	private AppData parseConfirmUpgrade(String response) {

		AppData appData = new AppData();
		
		appData.setData(response);
		
		return appData;
	}

	private AppData parseUpgradedProductList(String response) {

		AppData appData = new AppData();
		
		
		
		return appData;
	}

	
	private AppData getBoardGradeCourseId(String response) {

		AppData appData = new AppData();
	
		
		
		return appData;
	}


	
	/**
	 * Wraps each course_tag entry's id in hashes and joins them with commas; e.g. ids 4 and 9 give
	 * "#4#,#9#". Any exception ends the loop and returns what was built so far, or "" when the
	 * array is absent.
	 */
	private String getCourseTags(JSONObject jObject)
	{
		String courseTags = "";
		
		try 
		{
			JSONArray courseTagArray = jObject.getJSONArray("course_tag");
			
			for(int counter = 0; counter < courseTagArray.length(); counter++)
			{
				JSONObject jObjectTag	= courseTagArray.getJSONObject(counter);
				
				if(counter == 0)
				{
					courseTags = courseTags + "#"+ jObjectTag.optString("id") + "#";
				}
				else
				{
					courseTags = courseTags + ",#"+ jObjectTag.optString("id") + "#";
				}
			}
			
		} 
		catch (Exception e) {
			
		}
		
		return courseTags;
	}
	
	private AppData parsePurchaseProductCourseIds(String jsonString)
	{
		AppData appData = new AppData();

		try {
			List<String> courseIdsArrayList = new ArrayList<String>();

			JSONObject jsonObj = new JSONObject(jsonString);
			// IDs come only from a status_code of 200 with a data object; in every other case the
			// data is an empty list. A JSONException leaves the AppData with no data.
			if (jsonObj.has("status_code") && jsonObj.getInt("status_code") == 200 && jsonObj.has("data")) 
			{
				JSONObject dataObj = jsonObj.getJSONObject("data");
				if (dataObj.has("products") && dataObj.get("products") instanceof JSONArray) 
				{
					JSONArray productsJsonArray = dataObj.getJSONArray("products");
					
					for (int i=0; i < productsJsonArray.length(); i++) 
					{	
						JSONObject jsonObject = productsJsonArray.getJSONObject(i);
						
						String courseIds = jsonObject.optString("distinct_course_ids");
						
						// optString gives "" for a missing key and the text "null" for a JSON
						// null, so both are skipped.
						if (!courseIds.equals("") && !courseIds.equals("null")) 
						{
							List<String> tempList = new ArrayList<String>(Arrays.asList(courseIds.split(",")));
							for (int j=0; j<tempList.size(); j++) 
							{
								// Removes duplicates across products and keeps first-seen order;
								// e.g. "3,5" then "5,7" give [3, 5, 7]. Parts are not trimmed, so
								// "5" and " 5" count as different IDs.
								if(!courseIdsArrayList.contains(tempList.get(j)))
									courseIdsArrayList.add(tempList.get(j));
							}
						}
					}
				}
			}
			
			appData.setData(courseIdsArrayList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return appData;
	}
	
	/**
	 * Wraps each array string in hashes and joins them with commas. The HashSet drops duplicates
	 * but leaves the order unspecified; e.g. ["4","4","9"] gives "#4#,#9#" or "#9#,#4#". A null
	 * array gives null and an empty one gives "".
	 */
	private String getProductCourseIds(JSONArray productsJsonArray) 
	{
		String productIds = null;
		
		if (productsJsonArray != null) {
			
			Set<String> courseIds = new HashSet<String>();

			for (int i=0; i<productsJsonArray.length(); i++) {
				try {
					String courseId = productsJsonArray.getString(i);

					if(courseId != null)
						courseIds.add("#" + courseId + "#");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			productIds = TextUtils.join(",", courseIds);
			
		}
		return productIds;
	}
	
	/**
	 * Builds its result the same way as getProductCourseIds, from product tag IDs.
	 */
	private String getProductTags(JSONArray productsJsonArray)
	{
			String productTags = null;
			
			if (productsJsonArray != null) {

				Set<String> productTagSet = new HashSet<String>();
				for (int i = 0; i < productsJsonArray.length(); i++) {
					try {
						String productTagId = productsJsonArray.getString(i);

						if (productTagId != null)
							productTagSet.add("#" + productTagId + "#");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				productTags = TextUtils.join(",", productTagSet);
			}
		return productTags;
	}

	private AppData parseGradeDataResponse(String response)
	{
		AppData appData = new AppData();
		// Sets the grades on each board of this shared list in place, then stores the same list
		// back through setCurrentBoardList.
		List<Board> boardList = QuavodorApplication.getInstance().getCurrentBoardList();

		try 
		{
			JSONObject json = new JSONObject(response);
			if (json.has("status") && json.getInt("status") == 1) {
				JSONArray jData = json.getJSONArray("data");
				
				for(int i=0;i<boardList.size();i++)
				{
					List<Grade> gradeList = new ArrayList<Grade>();
					int boardId = boardList.get(i).getId();
					for(int index = 0; index < jData.length(); index++)
					{
						JSONObject jGrade = jData.getJSONObject(index);
						
						int gradeId = jGrade.optInt("id");
						// A grade belongs to a board when its curriculumId equals the board ID,
						// and only grade IDs above 5 are kept. A grade without curriculumId
						// throws, and the catch below ends the parse.
						if(boardId == jGrade.getInt("curriculumId") && gradeId > 5)
						{
							Grade grade = new Grade();
							grade.setId(jGrade.optInt("id"));
							grade.setName(jGrade.optString("name"));
							
							gradeList.add(grade);
						}
						
						// The list is assigned only at the last grade of the array, so an empty
						// data array leaves every board's existing grade list as it was.
						if(index == jData.length()-1)
						{
							boardList.get(i).setGradeList(gradeList);
						}
					}
				}
				
				QuavodorApplication.getInstance().setCurrentBoardList(boardList);
		
				appData.setData(boardList);
			}
			else
			{
				// If the failure reply has no error object, handleFailure throws, and the catch
				// leaves the AppData with neither data nor error.
				handleFailure(json, appData);	
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return appData;
	}
	
	private AppData parseCurriculumsResponse(String response)
	{
		AppData appData = new AppData();
		List<Board> boardList = new ArrayList<Board>();

		try 
		{
			JSONObject json = new JSONObject(response);
			if (json.has("status") && json.getInt("status") == 1) {
				// A success reply whose data is not an array sets neither data nor error.
				if(json.has("data") && json.get("data") instanceof JSONArray)
				{
					JSONArray jCurriculums = json.getJSONArray("data");
					
					for(int i = 0; i < jCurriculums.length(); i++)
					{
						JSONObject jCurriculum = jCurriculums.getJSONObject(i);
						Board board = new Board();
						
						// A missing key is only logged and leaves that field unset.
						if(jCurriculum.has("id"))
							board.setId(jCurriculum.optInt("id"));
						else
							MLog.d(TAG, "Key 'id' does not exists");

						if(jCurriculum.has("name"))
							board.setName(jCurriculum.optString("name"));
						else
							MLog.d(TAG, "Key 'name' does not exists");

						if(jCurriculum.has("displayOrder"))
							board.setDisplayOrder(jCurriculum.optInt("displayOrder"));
						else
							MLog.d(TAG, "Key 'displayOrder' does not exists");

						// Gives each board a non-null grade list even before any grades are
						// parsed.
						board.setGradeList(new ArrayList<Grade>());
						
						boardList.add(board);
					}
					sortBoardListAccToDisplayOrder(boardList);
					appData.setData(boardList);
				}
			}
			else
			{
				handleFailure(json, appData);	
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return appData;
	}
	
	private void sortBoardListAccToDisplayOrder(List<Board> boardList) 
	{
		// Sorts ascending by displayOrder. Collections.sort is stable, so boards with equal order
		// keep the reply's order.
		Collections.sort(boardList, new Comparator<Board>() {

			@Override
			public int compare(Board lhs, Board rhs) {
				Integer lhsOrder = lhs.getDisplayOrder();
				Integer rhsOrder = rhs.getDisplayOrder();
				return lhsOrder.compareTo(rhsOrder);
			}
		});
	}
	
	/**
	 * Copies error.code and error.message into appData. If either key is missing, a JSONException
	 * goes to the caller.
	 */
	private void handleFailure(JSONObject json, AppData appData) throws JSONException
	{
		JSONObject jError = json.getJSONObject("error");
		int errorCode = jError.getInt("code");
		appData.setErrorMessage(jError.getString("message"));
		appData.setErrorCode(errorCode);
	}
	
	private AppData parsePinCodeValidation(String response) throws JSONException
	{
		AppData appData = new AppData();
		
		JSONObject json = new JSONObject(response);
		
		// Success gives a Boolean from data.is_valid. Any other status gets the fixed code 2 and a
		// parsing message, and the server's error is ignored. Malformed JSON or a missing key
		// throws to the caller.
		if(json.getInt("status") == 1)
		{
			JSONObject jData = json.getJSONObject("data");

			boolean validPinCode = jData.getBoolean("is_valid");
			
			appData.setData(validPinCode);
		}
		else
		{
			appData.setErrorCode(2);
			appData.setErrorMessage("Something went wrong at parsing end");
		}
		

		return appData;
	}
	
	/**
	 * Returns a CountryData, which callers read as the AppData result. On success all six data
	 * fields are required, and a missing one throws a JSONException.
	 */
	private AppData parseCurrentCountryResponse(String response) throws JSONException
	{
		CountryData countryData = new CountryData();
		
		JSONObject json = new JSONObject(response);
		
		if(json.getInt("status") == 1)
		{
			JSONObject jData = json.getJSONObject("data");
			
			countryData.setIpAddress(jData.getString("ip"));
			countryData.setCountryId(jData.getString("country_id"));
			countryData.setCountryName(jData.getString("country_name"));
			countryData.setCountryCode(jData.getString("country_code"));
			countryData.setIsActive(jData.getString("is_active"));
			countryData.setGeoIpId(jData.getString("geoip_id"));
		}
		else
		{
			JSONObject jError = json.getJSONObject("error");
			
			countryData.setErrorMessage(jError.getString("message"));
			countryData.setErrorCode(jError.getInt("code"));
		}

		return countryData;
	}

}
