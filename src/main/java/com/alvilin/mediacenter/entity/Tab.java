/*
 * Describes a tab by tag, label text and drawable resource id. The shorter constructors default
 * the text to the tag and the drawable to 0.
 */
package com.alvilin.mediacenter.entity;

public class Tab {

	protected String mTag;
	
	protected String mText;
	
	protected int mDrawable;
	
	public Tab(String tag) {
		this(tag, tag);
	}
	
	public Tab(String tag, String text) {
		this(tag, text, 0);
	}
	
	public Tab(String tag, String text, int drawable) {
		mTag = tag;
		mText = text;
		mDrawable = drawable;
	}
	
	public String getTag() {
		return mTag;
	}
	
	public String getText() {
		return mText;
	}

	public int getDrawble() {
		return mDrawable;
	}
		
}
