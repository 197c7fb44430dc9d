/*
 * Shows one file entry as a row with a checkbox, a name and a parent folder, bound to a FileInfo
 * set as its tag. Setting the tag fills the texts and the checkbox. Checkbox changes write back
 * into the tagged FileInfo's checked flag, so the list's data follows the UI.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.entity.FileInfo;

import java.io.File;

public class FileListItemView extends RelativeLayout {

	private CheckBox mCheckBox;
	private MarqueeTextView mFileName;
	private MarqueeTextView mFilePath;
	
	public FileListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FileListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FileListItemView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mCheckBox = (CheckBox) findViewById(R.id.file_check);
		mFileName = (MarqueeTextView) findViewById(R.id.file_name);
		mFilePath = (MarqueeTextView) findViewById(R.id.file_path);
		// The layout must contain all three children; otherwise inflation fails here.
		if (mCheckBox == null || mFileName == null || mFilePath == null) {
			throw new InflateException("Miss a child?");
		}
		
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// super.setTag runs before setChecked in setTag, so the listener fired from there
				// already sees the new FileInfo.
				Object o = getTag();
				if (o instanceof FileInfo) {
					((FileInfo) o).checked = isChecked;
				}
			}
			
		});
	}

	@Override
	public void setTag(Object obj) {
		super.setTag(obj);
		if (obj instanceof FileInfo) {
			// For "/sdcard/a/b.mp4" the name shows "b.mp4" and the path shows "/sdcard/a".
			File file = new File(((FileInfo) obj).path);
			mFileName.setText(file.getName());
			mFilePath.setText(file.getParent());
			mCheckBox.setChecked(((FileInfo) obj).checked);
		}
	}
	
	/**
	 * change checkbox status
	 */
	public void changeCheckBoxStatus() {
		// Going through setChecked fires the listener, so the tagged FileInfo is updated as well.
		boolean isChecked = mCheckBox.isChecked();
		mCheckBox.setChecked(!isChecked);
	}
}
