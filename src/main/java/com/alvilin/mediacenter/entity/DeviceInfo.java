/*
 * Presents a DLNA device as a MediaInfo entry of type 3. The name comes from MediaUtils, the id is
 * 0, and the path holds the device UDN as its key. The default thumbnail is
 * BitmapLoader.getDirBitmap.
 */
package com.alvilin.mediacenter.entity;

import android.graphics.Bitmap;

import com.alvilin.mediacenter.utils.BitmapLoader;
import com.alvilin.mediacenter.utils.MediaUtils;

import org.teleal.cling.model.meta.Device;

public class DeviceInfo extends MediaInfo {

	public DeviceInfo(Device d) {
		mName = MediaUtils.getDeviceName(d);
		mId = 0;
		mIconPath = null;
		mPath = d.getIdentity().getUdn().toString(); // 此处表示key
	}

	@Override
	public Bitmap getDefThumbnail() {
		return BitmapLoader.getDirBitmap();
	}

	@Override
	public int getType() {
		return 3;
	}

}
