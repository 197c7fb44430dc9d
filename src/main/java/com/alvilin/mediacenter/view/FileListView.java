/*
 * Shows a list of file paths as checkable rows and deletes the checked ones on request. init wraps
 * each path in a FileInfo and installs a fresh adapter. Tapping a row toggles its checkbox, which
 * updates that FileInfo. deleteFiles then walks the adapter and deletes each checked file that
 * still exists on disk.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.entity.FileInfo;

import java.io.File;
import java.util.List;

public class FileListView extends ListView {
	
	private FileAdapter mAdapter;
	
	public FileListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FileListView(Context context) {
		super(context);
	}

	/**
	 * init files
	 * @param fileList file paths
	 */
	public void init(List<String> fileList) {
		mAdapter = new FileAdapter(getContext());
		setAdapter(mAdapter);
		
		for (String f : fileList) {
			mAdapter.add(new FileInfo(f, true));
		}
		
		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only rows that are FileListItemView can be toggled; any other view is ignored.
				if (view instanceof FileListItemView) {
					((FileListItemView) view).changeCheckBoxStatus();
				}
			}
			
		});
	}
	
	/**
	 * Returns false when nothing has been set up or the list is empty. Returns true once any
	 * checked file exists, whatever delete returns. Adapter entries are kept, even for deleted
	 * files.
	 */
	public boolean deleteFiles() {
		boolean isSuccess = false;
		if (mAdapter == null || mAdapter.isEmpty()) {
			return isSuccess;
		}
		
		final int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			FileInfo info = (FileInfo) mAdapter.getItem(i);
			if (info.checked) {
				File f = new File(info.path);
				if (f.exists()) {
					f.delete();
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}
	
	private class FileAdapter extends ArrayAdapter<FileInfo> {

		public FileAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewgroup) {
			FileInfo info = getItem(pos);
			View v = view;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.layout_file_list_content, viewgroup, false);
			}
			// The row fills itself in its setTag override, so recycled views are refreshed just by
			// setting the new tag.
			v.setTag(info);
			return v;
		}
	}

}
