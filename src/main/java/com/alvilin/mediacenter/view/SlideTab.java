/*
 * A TabHost that enlarges the selected tab's text, restores the previous tab's text to normal
 * size, and scrolls the tab strip by whole pages to keep the selected tab in view. It also reports
 * size changes to an optional OnResizeListener.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvilin.mediacenter.R;

public class SlideTab extends TabHost {
    
    private OnResizeListener mListener;
    public void setOnResizeListener(OnResizeListener l) {
        mListener = l;
    }

    public SlideTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideTab(Context context) {
        super(context);
    }
    
    @Override
    public void setCurrentTab(int index) {

        Resources res = getContext().getResources();

        // Before switching, the outgoing tab is reset to the normal size; the current tab view may
        // be null when no tab exists yet.
        TextView tv = (TextView) getCurrentTabView();
        if (tv != null) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelOffset(R.dimen.tab_normal_textsize));
        }

        super.setCurrentTab(index);
        tv = (TextView) getCurrentTabView();
        if (tv != null) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelOffset(R.dimen.tab_selected_textsize));
            onTabPage(tv, index);
        }

    }

    private void onTabPage(View view, int index) {
        // A zero width means the tab is not laid out yet, so no scrolling is done. For a
        // 1280-pixel host and 200-pixel tabs, six tabs fit per page; index 7 is on page 1, so the
        // strip scrolls to x 1280.
        if (view.getWidth() != 0) {
            int thisWidth = getWidth();
            int perWidth = thisWidth / view.getWidth();
            int page = index / perWidth;
            int scrollX = page * thisWidth;

            View mTabContainer = (View) getTabWidget().getParent();
            if (scrollX != mTabContainer.getScrollX()) {
                mTabContainer.scrollTo(scrollX, mTabContainer.getScrollY());
            }
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) mListener.OnResize(w, h, oldw, oldh);
    }

    public interface OnResizeListener {
        public void OnResize(int w, int h, int oldw, int oldh);
    }
}
