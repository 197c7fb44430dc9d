/*
 * Shows a list of views as swipeable pages, backed by its own list-based adapter. Each constructor
 * installs an empty adapter, setViewList swaps in a new one, and addView appends to whichever
 * adapter is current, so that adapter's list is the shared state that getCurrentView reads.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SlideViewPager extends ViewPager {

	private MyPagerAdapter mAdapter;
    private int mCurrIdx = 0;
	
	public SlideViewPager(Context context) {
		super(context);
		initAdapter();
	}
	
	public SlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAdapter();
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		// Any adapter passed here must be a MyPagerAdapter; another type fails this cast with a
		// ClassCastException.
		mAdapter = (MyPagerAdapter)adapter;
		super.setAdapter(adapter);
	}
	
	private void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new MyPagerAdapter(new ArrayList<View>());
        }
		setAdapter(mAdapter);
	}

    public void setCurrentItem(int item) {
        // The index is kept here because getCurrentView reads the page from this value.
        mCurrIdx = item;
        super.setCurrentItem(item);
    }
	
	public void setViewList(List<View> listViews) {
		setAdapter(new MyPagerAdapter(listViews));
	}
	
	/**
	 * Overrides the single-view ViewGroup.addView: the view joins the adapter's page list instead
	 * of becoming a child, and instantiateItem later attaches it through the two-argument addView.
	 */
	public void addView(View view) {
		mAdapter.mListViews.add(view);
	}
	
	public View getCurrentView() {
		if (mAdapter != null) {
			return mAdapter.mListViews.get(mCurrIdx);
		}
		return null;
	}
	
	public static class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View view, int position, Object arg2) {
			((ViewPager) view).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}
	}
}
