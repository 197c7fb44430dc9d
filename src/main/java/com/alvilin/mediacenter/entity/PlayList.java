/*
 * Base for playlists that track a current URI and an index into an optional list; subclasses
 * decide how the next, previous and backup URIs are found. With a null list, hasNext and hasPrev
 * both return false.
 */
package com.alvilin.mediacenter.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class PlayList<T> {

	protected List<T> mList ;
	
	protected String mUri;
	
	protected int mCurrIndex;

	public PlayList(List<T> list, String uri) {
		mList = new ArrayList<T>();
		// The constructor rejects only the case where both arguments are null. A null list with a
		// URI is allowed, and TVPlayList relies on this.
		if(list != null || uri != null) {
			mList = list;
			mUri = uri;
		} else {
			throw new NullPointerException("PlayList is invalid");
		}
	}
	
	public String getCurr() {
		return mUri;
	}
	
	public abstract String getNext();

	public abstract String getPrev() ;

	public abstract List<String> getBackUp() ;
	
	public boolean hasNext() {
		// With three entries, index 0 or 1 has a next entry and index 2 does not.
		return mList != null && mCurrIndex < mList.size()-1;
	}
	
	public boolean hasPrev() {
		return mList != null && mCurrIndex > 0;
	}
	
	public void reset() {
		mCurrIndex = 0;
	}
}
