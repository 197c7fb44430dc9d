/*
 * Wraps a DIDL object from a content directory browse and records, by which constructor was used,
 * whether it is a container or an item. It also holds an icon resource id for display. Equality
 * rests on the DIDL id, and the displayed text is the title.
 */
package com.alvilin.mediacenter.cp.model;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class ContentItem {
    /**
     * DLNA中直接返回的内容
     */
	private DIDLObject content;
	
	/**
	 * 判断该内容是否是容器
	 */
	private Boolean isContainer;
	
	/**
	 * 图标的ID
	 */
	private int imgId;
	
	public ContentItem(Container container) {
		this.content = container;
		isContainer = true;
	}
	
	public ContentItem(Item item) {
		this.content = item;
		isContainer = false;
	}
	
	public DIDLObject getContent() {
		return content;
	}
	public void setContent(DIDLObject c) {
		this.content = c;
	}
	
	public int getImgId() {
		return imgId;
	}
	
	public void setImgId(int imgId) {
		this.imgId = imgId;
	}
	
	public Boolean isContainer() {
		return isContainer;
	}
	
	/**
	 * 使用ID判断是否同一个ContentItem
	 */
	public boolean equals(Object o) {
		if (this == o){
			return true;
		}
		if (o == null || getClass() != o.getClass()){
			return false;
		}
		ContentItem that = (ContentItem) o;
		// Two separate wrappers around objects with the same DIDL id are equal, even when they
		// came from different browse results.
		return this.content.getId().equals(that.content.getId());
	}
	
	public int hashCode() {
		// The hash is taken from the wrapped object itself, not from its id.
		return content.hashCode();
	}
	
	/**
	 * 以TITTLE作为该ContentItem的描述
	 */
    public String toString() {
    	return content.getTitle();
    }
    
}
