/*
 * Base ArrayAdapter for the media lists. It owns a file-caching BitmapLoader and redraws the whole
 * list whenever any thumbnail finishes loading.
 */
package com.alvilin.mediacenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.alvilin.mediacenter.utils.BitmapLoader;

public class VirtualAdapter<T> extends ArrayAdapter<T> {
	public VirtualAdapter(Context context) {
		// Resource 0, because subclasses supply their rows by overriding getView.
		super(context, 0);

		mBitmapLoader = new BitmapLoader(context,
				BitmapLoader.CACHE_MODE.CACHE_FILE);
		mBitmapLoader.mCallback = thumbnalsCallBack;
	}

	protected BitmapLoader mBitmapLoader;

	protected BitmapLoader.ILoadCallback thumbnalsCallBack = new BitmapLoader.ILoadCallback() {

		@Override
		public void load(Bitmap bm, ImageView imageView) {
			// Ignores bm and imageView and redraws the whole list.
			notifyDataSetChanged();
		}
	};
}
