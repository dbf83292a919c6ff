/*
 * Holds one attachment choice: a string id, its display text and an icon, each set through a
 * chained setter that returns the same instance.
 */
package com.quavodor.chat.modules.doubts.model.data;

public class AttachmentOption {

	/**
	 * Package-private int codes for the camera, gallery and file choices; the id field itself
	 * holds a String.
	 */
	interface OPTION_ID {
		public static final int CAMERA 	= 0;
		public static final int GALLERY = 1;
		public static final int FILE 	= 2;
	}

	private String 	id;
	private String 	text;
	private String 	icon;
	
	public String getId() {
		return id;
	}
	public AttachmentOption setId(String id) {
		this.id = id;
		return this;
	}
	public String getText() {
		return text;
	}
	public AttachmentOption setText(String text) {
		this.text = text;
		return this;
	}
	public String getIcon() {
		return icon;
	}
	public AttachmentOption setIcon(String icon) {
		this.icon = icon;
		return this;
	}
}
