package com.alvilin.mediacenter.utils;

import com.alvilin.mediacenter.entity.ChannelType;
import com.alvilin.mediacenter.entity.TVInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Map of channel types to their TV infos. Lookups use the stored key that
 * equals the given one, and a put replaces such a stored key with the new one.
 */
public class TVInfoMap extends HashMap<ChannelType, List<TVInfo>> {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	public List<TVInfo> get(Object key) {
		if (key instanceof ChannelType) {
			for (ChannelType value : this.keySet()) {
				if (key.equals(value)) {
					if (key == value)
						continue;
					return super.get(value);
				}
			}
		}
		return super.get(key);
	}

	@Override
	public List<TVInfo> put(ChannelType key, List<TVInfo> value) {
		// Each put scans every key; a null key throws NullPointerException unless the map is
		// empty.
		for (ChannelType item : this.keySet()) {
			if (key.equals(item)) {
				if (key == item)
					continue;
				// HashMap.put keeps an equal key already stored, so removing it first makes the
				// new instance the stored key.
				this.remove(item);
				return super.put(key, value);
			}
		}
		return super.put(key, value);
	}
}
