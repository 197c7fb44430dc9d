/*
 * Builds a three-page swipeable guide from drawable images, each shown as a full-size ImageView
 * page.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvilin.mediacenter.R;

public class UserGuideView extends SlideViewPager {

    Context mContext;

    public UserGuideView(Context context) {
        super(context, null);
    }

    public UserGuideView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These addView calls go to the inherited page list, not the child list; onFinishInflate
        // runs after XML inflation, which uses the two-argument constructor that sets mContext.
        addView(initUserGuide(R.drawable.user_guide_1));
        addView(initUserGuide(R.drawable.user_guide_2));
        addView(initUserGuide(R.drawable.user_guide_3));
    }

    private View initUserGuide(int imgResId) {
        ImageView img = new ImageView(mContext);
        // MATCH_PARENT in both directions makes each image fill its page.
        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        img.setLayoutParams(para);
        img.setImageResource(imgResId);
        return img;
    }

}
