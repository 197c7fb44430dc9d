/*
 * Holds the bottom control bar of the floating player. After inflation it binds its seek bar,
 * pause button and position and duration texts, and FloatViewManager drives it through setters
 * that take millisecond values. The seek bar max holds the duration, and the time texts are
 * formatted from whole seconds.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.utils.FloatWindowUtils;

public class FloatWindowBottomView extends RelativeLayout {

	private SeekBar mSeekBar;
	private ImageView mPause;
	private TextView mPosition;
	private TextView mDuration;

	public FloatWindowBottomView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public FloatWindowBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatWindowBottomView(Context context) {
		super(context);
	}

	/**
	 * Throws if any of the four children is missing, so the other methods need a view inflated
	 * from a layout that holds all four ids.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mSeekBar = (SeekBar) findViewById(R.id.float_seekbar);
		mPause = (ImageView) findViewById(R.id.float_pause);
		mPosition = (TextView) findViewById(R.id.float_position);
		mDuration = (TextView) findViewById(R.id.float_duration);
		if (mSeekBar == null || mPause == null || mPosition == null
				|| mDuration == null) {
			throw new InflateException("Miss a child?");
		}
	}

	public void setListener(View.OnClickListener onclick, SeekBar.OnSeekBarChangeListener osbcl) {
		mPause.setOnClickListener(onclick);
		mSeekBar.setOnSeekBarChangeListener(osbcl);
	}

	public void setPauseImage(int resId) {
		mPause.setImageResource(resId);
	}

	public void setSeekBarProgress(int progress) {
		mSeekBar.setProgress(progress);
	}

	public void setSeekBarMax(int max) {
		mSeekBar.setMax(max);
	}

	public int getSeekBarMax() {
		return mSeekBar.getMax();
	}

	public int getSeekBarProgress() {
		return mSeekBar.getProgress();
	}

	/**
	 * Milliseconds are cut to whole seconds before formatting, e.g. 65500 becomes 65; a null
	 * format shows empty text.
	 */
	public void setPositionText(int progress) {
		String position = FloatWindowUtils.getFormatString(progress / 1000);
		if (position != null) {
			mPosition.setText(position);
		} else {
			mPosition.setText("");
		}
	}

	public void setDurationText(int max) {
		// A max of 0, as after an error or completion, shows a placeholder instead of a time.
		if (max == 0) {
			mDuration.setText("--:--:--");
		} else {
			String duration = FloatWindowUtils.getFormatString(max / 1000);
			if (duration != null) {
				mDuration.setText(duration);
			} else {
				mDuration.setText("");
			}
		}
	}

	/**
	 * Hides the seek bar and both times but keeps the pause button, as done for live TV.
	 */
	public void goneView() {
		mSeekBar.setVisibility(View.GONE);
		mPosition.setVisibility(View.GONE);
		mDuration.setVisibility(View.GONE);
	}
}
