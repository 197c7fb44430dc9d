/*
 * Lists recently played media. Each newly inflated row hides views chosen by the type given at
 * construction, and thumbnails load at the fixed size from the thumbnail_w and thumbnail_h
 * dimensions.
 */
package com.alvilin.mediacenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.view.RecentAdapterItemView;

public class RecentAdapter extends VirtualAdapter<MediaInfo> {

	private int mType;
	
	public RecentAdapter(Context context, int type) {
		super(context);
		
		mType = type;
		
		// These sizes are static, so every construction rewrites them and all instances share
		// them.
		sBITMAPW = context.getResources().getDimensionPixelOffset(R.dimen.thumbnail_w);
		sBITMAPH = context.getResources().getDimensionPixelOffset(R.dimen.thumbnail_h);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaInfo info = getItem(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_list_item_recent,
					parent, false);
			((RecentAdapterItemView)convertView).HideSpecifiedView(mType);
		}
		// The hide step runs only on inflation; recycled rows keep it because mType is fixed per
		// adapter. The tag and thumbnail are rebound on every call.
		convertView.setTag(info);
		((RecentAdapterItemView) convertView).setThumbnail(mBitmapLoader,
				info,sBITMAPW,sBITMAPH);

		return convertView;
	}

	private static int sBITMAPW;

	private static int sBITMAPH;
}
