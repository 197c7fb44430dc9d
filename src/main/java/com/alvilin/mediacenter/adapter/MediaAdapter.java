/*
 * Shows media items as list rows with name, size or item count, and duration. It uses a holder
 * object so that recycled rows skip findViewById. Items can also be found by a UDN whose string
 * form equals their path.
 */
package com.alvilin.mediacenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.entity.RemoteItemInfo;
import com.alvilin.mediacenter.utils.BitmapLoader;
import com.alvilin.mediacenter.utils.MediaUtils;

import org.teleal.cling.model.types.UDN;

public class MediaAdapter extends VirtualAdapter<MediaInfo> {

	public MediaAdapter(Context context) {
		super(context);

		// Static, so every instance shares the suffix from the last one constructed.
		sDirCount = context.getString(R.string.text_dic_count);

		// Replaces the file-caching loader built by VirtualAdapter with a memory-only one, keeping
		// the same redraw callback.
		mBitmapLoader = new BitmapLoader(context,
				BitmapLoader.CACHE_MODE.CACHE_MEMORY);
		mBitmapLoader.mCallback = thumbnalsCallBack;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaInfo info = getItem(position);
		MediaHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.layout_list_item_dlna, parent,
					false);
			holder = new MediaHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			holder.duration = (TextView) convertView.findViewById(R.id.duration);
			convertView.setTag(holder);
		} else {
			holder = (MediaHolder) convertView.getTag();
		}
		holder.name.setText(info.getName());

		// Type 3 rows show only the name. Type 4 rows show the size followed by the count suffix.
		// Every other type must be a RemoteItemInfo and shows its formatted size and duration.
		switch (info.getType()) {
		case 3:
			holder.duration.setVisibility(View.GONE);
			holder.detail.setVisibility(View.GONE);
			break;
		case 4: {
			RemoteItemInfo item = (RemoteItemInfo) info;
			holder.detail.setVisibility(View.VISIBLE);
			holder.detail.setText(item.getSize() + sDirCount);
			holder.duration.setVisibility(View.GONE);
			break;
		}
		default: {
			RemoteItemInfo item = (RemoteItemInfo) info;
			holder.duration.setVisibility(View.VISIBLE);
			holder.detail.setVisibility(View.VISIBLE);
			holder.detail.setText(MediaUtils.sizeToString(item.getSize().longValue()));
			holder.duration.setText(MediaUtils.durationToString(item
					.getDuration()));
			break;
		}
		}
		// Always sets the default thumbnail, because the bitmap loader is not asked here.
		holder.thumbnail.setImageBitmap(info.getDefThumbnail());

		return convertView;
	}

	private static String sDirCount;

	/**
	 * Scans the current items in order, comparing each path with udn.toString(). Returns the first
	 * match, or null when none matches.
	 */
	public MediaInfo getItem(UDN udn) {
		getFilter();
		int count = getCount();
		for (int i = 0; i < count; i++) {
			MediaInfo info = getItem(i);
			if (info.getPath().equals(udn.toString())) {
				return info;
			}
		}
		return null;
	}

	private class MediaHolder {
		ImageView thumbnail;
		TextView name;
		TextView duration;
		TextView detail;
	}

	@Override
	public void clear() {
		super.clear();
	}
}
