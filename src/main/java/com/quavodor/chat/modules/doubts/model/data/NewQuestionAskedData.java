/*
 * Stores a notification about a newly asked question as an ORMLite row in table
 * new_question_asked, keyed by questionId, and passes it between Android components as a
 * Parcelable. Setters return this so calls can be chained. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, and CREATOR rebuilds objects through that
 * constructor. The question text and image URL are not stored; they are pulled on demand from
 * query parameters of webUrl.
 */
package com.quavodor.chat.modules.doubts.model.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.utils.CommonUtils;

@DatabaseTable(tableName = "new_question_asked")
public class NewQuestionAskedData extends AppData implements Parcelable {

	/**
	 * The table's id column, so each row has a distinct questionId; equals and hashCode also use
	 * only this field.
	 */
	@DatabaseField(id = true)
	private long questionId;

	@DatabaseField
	private long askedTimeStamp;

	@DatabaseField
	private String askingUserId;

	@DatabaseField
	private int chatTime;

	@DatabaseField
	private int notificationSource;
	
	@DatabaseField
	private int waitTime;

	@DatabaseField
	private long actualAskedTimeAtServer;

	/**
	 * A separate int column, not the key; it is the first value written to the parcel.
	 */
	@DatabaseField
	private int id;

	@DatabaseField
	private boolean isActive;
	
	@DatabaseField
	private String title;
	
	@DatabaseField
	private String message;
	
	@DatabaseField
	private String webUrl;
	
	public String getWebUrl() {
		return webUrl;
	}

	public NewQuestionAskedData setWebUrl(String webUrl) {
		this.webUrl = webUrl;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public NewQuestionAskedData setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getMessage() {
		return message;
	}

	public NewQuestionAskedData setMessage(String message) {
		this.message = message;
		return this;
	}

	@Override
	public boolean equals(Object object) {
		// Two instances are equal when their questionIds match, whatever their other fields hold.
		return questionId == ((NewQuestionAskedData)object).questionId;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR of its high and low halves, as Long.hashCode
		// does, so equal ids give equal hashes; questionId 2^32+5 gives 1^5 = 4.
		return (int) (questionId ^ (questionId >>> 32));
	}
	
	public boolean isActive() {
		return isActive;
	}

	public NewQuestionAskedData setActive(boolean isActive) {
		this.isActive = isActive;
		return this;
	}

	public String getAskingUserId() {
		return askingUserId;
	}

	public NewQuestionAskedData setAskingUserId(String askingUserId) {
		this.askingUserId = askingUserId;
		return this;
	}

	public int getChatTime() {
		return chatTime;
	}

	public NewQuestionAskedData setChatTime(int chatTime) {
		this.chatTime = chatTime;
		return this;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public NewQuestionAskedData setWaitTime(int waitTime) {
		this.waitTime = waitTime;
		return this;
	}

	public long getActualAskedTimeAtServer() {
		return actualAskedTimeAtServer;
	}

	public NewQuestionAskedData setActualAskedTimeAtServer(
			long actualAskedTimeAtServer) {
		this.actualAskedTimeAtServer = actualAskedTimeAtServer;
		return this;
	}

	public long getQuestionId() {
		return questionId;
	}

	public NewQuestionAskedData setQuestionId(long questionId) {
		this.questionId = questionId;
		return this;
	}

	public long getAskedTimeStamp() {
		return askedTimeStamp;
	}

	public NewQuestionAskedData setAskedTimeStamp(long askedTimeStamp) {
		this.askedTimeStamp = askedTimeStamp;
		return this;
	}

	public int getNotificationSource() {
		return notificationSource;
	}

	public NewQuestionAskedData setNotificationSource(int notificationSource) {
		this.notificationSource = notificationSource;
		return this;
	}

	/**
	 * No-arg constructor, which ORMLite needs to build objects when reading rows.
	 */
	public NewQuestionAskedData() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the Parcel constructor exactly; a new
		// field has to go in at the same position in both.
		dest.writeInt(this.id);
		dest.writeLong(this.questionId);
		dest.writeLong(this.askedTimeStamp);
		dest.writeString(this.askingUserId);
		dest.writeInt(this.chatTime);
		dest.writeInt(this.notificationSource);
		dest.writeInt(this.waitTime);
		dest.writeLong(this.actualAskedTimeAtServer);
		// The boolean is written as byte 1 or 0 and read back as true for any nonzero byte.
		dest.writeByte(isActive ? (byte) 1 : (byte) 0);
		dest.writeString(this.title);
		dest.writeString(this.message);
		dest.writeString(this.webUrl);
	}

	protected NewQuestionAskedData(Parcel in) {
		this.id = in.readInt();
		this.questionId = in.readLong();
		this.askedTimeStamp = in.readLong();
		this.askingUserId = in.readString();
		this.chatTime = in.readInt();
		this.notificationSource = in.readInt();
		this.waitTime = in.readInt();
		this.actualAskedTimeAtServer = in.readLong();
		this.isActive = in.readByte() != 0;
		this.title = in.readString();
		this.message = in.readString();
		this.webUrl = in.readString();
	}

	/**
	 * Lets Android rebuild instances from a Parcel through the protected constructor and create
	 * typed arrays.
	 */
	public static final Creator<NewQuestionAskedData> CREATOR = new Creator<NewQuestionAskedData>() {
		@Override
		public NewQuestionAskedData createFromParcel(Parcel source) {
			return new NewQuestionAskedData(source);
		}

		@Override
		public NewQuestionAskedData[] newArray(int size) {
			return new NewQuestionAskedData[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads e_question_text from webUrl's query, which Uri decodes, strips HTML tags, trims,
	 * decodes leftover entities with Html.fromHtml and capitalises the first character; returns
	 * null when webUrl or the parameter is empty.
	 */
	public String getQuestionText() {
		if(!TextUtils.isEmpty(getWebUrl())) {
			Uri uri = Uri.parse(getWebUrl());
			String value = uri.getQueryParameter("e_question_text");
			if (!TextUtils.isEmpty(value)) {
				return Utils.makeFirstCharCapital(Html.fromHtml(CommonUtils.removeHTMLTags(value).trim()).toString());
			}
		} 
		return null;
	}
	
	public boolean isLightning() {
		// Only source value 4 counts; any other value, including the default 0, gives false.
		return notificationSource == 4;
	}
	
	/**
	 * Takes e_image_url from webUrl's query and trims it; returns null when webUrl, the parameter
	 * or the trimmed value is empty.
	 */
	public String getImageUrl() {
		if(!TextUtils.isEmpty(getWebUrl())) {
			Uri uri 	= Uri.parse(getWebUrl());
			String imageUrl = uri.getQueryParameter("e_image_url");
			if (!TextUtils.isEmpty(imageUrl)) {
				if(imageUrl != null) {
					imageUrl = imageUrl.trim();
				} 
				if (!TextUtils.isEmpty(imageUrl)) {
					// Force https for the image url
					return imageUrl.contains("http") ? imageUrl.replace("http:", "https:") : "https:" + imageUrl;
				}
			}
		}
		
		return null;
	}
	
}
