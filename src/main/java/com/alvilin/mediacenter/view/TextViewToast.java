/*
 * Wraps one reusable Toast whose view is a TextView inflated from a layout, so each show call only
 * updates text, duration and placement before showing it again.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.mediacenter.R;

public class TextViewToast {
	Context mContext;
	Toast mToast;
	TextView mTextView;
	public TextViewToast(Context context) {
		if (mToast==null) {
			mToast = new Toast(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        mTextView = (TextView) inflater.inflate(R.layout.layout_toast_text, null);
	        mToast.setView(mTextView);
		}
		mContext = context;
	}

	public void show(String content, int duration, int gravity, int x, int y) {
		if (mToast!=null && mTextView!=null) {
			mTextView.setText(content);
			mToast.setDuration(duration);
            // FILL_HORIZONTAL is always added, so the toast stretches across the width; for
            // example, Gravity.BOTTOM becomes BOTTOM | FILL_HORIZONTAL.
            mToast.setGravity(gravity | Gravity.FILL_HORIZONTAL, x, y);
			mToast.show();
		}
	}
	
	public void show(int stringId, int duration, int gravity, int x, int y) {
	    // The resource id is resolved with the constructor's context.
	    show(mContext.getString(stringId), duration, gravity, x, y);
	}
	
	public void cancel() {
		if (mToast!=null && mTextView!=null) {
			mToast.cancel();
		}
	}
}
