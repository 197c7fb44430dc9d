/*
 * Pairs a full path or hidden file name with a flag saying whether it is hidden.
 */
package com.alvilin.mediacenter.entity;

public class FileInfo {

	/** 全路径(或者隐藏文件名) */
	public String path;
	/** 是否隐藏 */
	public boolean checked;
	
	public FileInfo(String p, boolean c) {
		path = p;
		checked = c;
	}
	
}
