/*
 * Lists TV channels as AdapterItemView rows. The favourite click callback is attached once per
 * newly inflated row, while the tag and thumbnail are rebound to the row's TVInfo on every call,
 * including recycled rows.
 */
package com.alvilin.mediacenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.mediacenter.view.AdapterItemView;

public class TVAdapter extends VirtualAdapter<MediaInfo> {

    public TVAdapter(Context context, View.OnClickListener callback) {
		super(context);
		mOnFavClickCallback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Items must be TVInfo; any other MediaInfo subtype throws ClassCastException here.
		TVInfo info = (TVInfo) getItem(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_list_item,
					parent, false);
			((AdapterItemView)convertView).setListener(mOnFavClickCallback);
		}
		convertView.setTag(info);
		((AdapterItemView)convertView).setThumbnail(mBitmapLoader, info);
		return convertView;
	}

    private View.OnClickListener mOnFavClickCallback;
}
