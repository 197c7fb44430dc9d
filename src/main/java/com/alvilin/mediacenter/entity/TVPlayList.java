/*
 * A playlist of one TV channel with no list behind it: getNext and getPrev always return null, and
 * backup URIs come from the held TVInfo. setTvInfo keeps the current URI in step with the
 * channel's path.
 */
package com.alvilin.mediacenter.entity;

import java.util.List;

public class TVPlayList extends PlayList<TVInfo> {

	public TVInfo info;
	
	public TVPlayList(String uri, TVInfo info) {
		super(null, uri);
		this.info = info;
	}
	
	public void setTvInfo(TVInfo info) {
		this.info = info;
		mUri = info.getPath();
	}
	
	@Override
	public String getNext() {
		return null;
	}

	@Override
	public String getPrev() {
		return null;
	}

	@Override
	public List<String> getBackUp() {
		return info == null ? null : info.getBackUP();
	}
}
