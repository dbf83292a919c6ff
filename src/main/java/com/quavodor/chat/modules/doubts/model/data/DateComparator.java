/*
 * Orders answer items by their getLastAsked date-time strings, parsed as yyyy-MM-dd HH:mm:ss,
 * earliest first, so sorting with it gives an ascending list.
 */
package com.quavodor.chat.modules.doubts.model.data;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator<AskandAnswerExpertAnswerData> {

	

	
	@SuppressLint("SimpleDateFormat")
	@Override
	public int compare(AskandAnswerExpertAnswerData myAnswerItem1, AskandAnswerExpertAnswerData myAnswerItem2) {
		// Built on every call, since SimpleDateFormat instances are not thread-safe.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date1=sdf.parse(myAnswerItem1.getLastAsked());
			Date date2=sdf.parse(myAnswerItem2.getLastAsked());
			return date1.compareTo(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	

}
