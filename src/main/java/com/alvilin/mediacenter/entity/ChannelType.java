package com.alvilin.mediacenter.entity;

public class ChannelType implements Comparable<ChannelType> {
	public int id;
	public String tag;
	public boolean haveUpdate;
	public boolean haveLoaded;
	
	public int updateCount = 0;

	public ChannelType(String tag, int id) {
		this.id = id;
		this.tag = tag;
		haveUpdate = false;
		haveLoaded = false;
		updateCount = 0;
	}
	
	/**
	 * A negative id compares as greater than a non-negative one, so those types sort last. Ids of the same
	 * sign compare by value: 2 against 5 gives -3.
	 */
	@Override
	public int compareTo(ChannelType another) {
		//id为负的类型排在后面
		return (id<0) == (another.id<0) ? id - another.id : id<0 ? 1 : -1;
	}
	
	/**
	 * Two types are equal when their tags match, whatever their ids.
	 */
	@Override
	public boolean equals(Object o) {
        return (o instanceof ChannelType && tag.equals(((ChannelType)o).tag)) ? 
        		true : super.equals(o);
	}

	@Override
	public int hashCode() {
		return tag.hashCode();
	}
}
