/*
 * Shows four full-screen guide images in a swipe pager, followed by a blank page. Swiping onto
 * that blank last page finishes the activity, which is how the guide closes.
 */
package com.alvilin.mediacenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvilin.mediacenter.view.SlideViewPager;

import java.util.ArrayList;
import java.util.List;

public class Introduce extends Activity{

    private SlideViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_introduce);
        
        View emptyView = getLayoutInflater().inflate(R.layout.layout_empty, null);
        mViewPager = (SlideViewPager) findViewById(R.id.introduce);
        List<View> listViews = new ArrayList<View>();
        listViews.add(initUserGuide(R.drawable.user_guide_1));
        listViews.add(initUserGuide(R.drawable.user_guide_2));
        listViews.add(initUserGuide(R.drawable.user_guide_3));
        listViews.add(initUserGuide(R.drawable.user_guide_4));
        // The blank view is the close signal, so it must stay the last entry.
        listViews.add(emptyView);
        mViewPager.setViewList(listViews);
        
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // With five pages the last index is 4; the check uses size() - 1, so adding or
                // removing guide images needs no change here.
                if (position == listViews.size() - 1) {
                    finish();
                }
                
            }
            
            // The scroll callbacks are unused; only page selection matters.
            @Override
            public void onPageScrolled(int position, float positionOffset,
                            int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
        
    }

    private View initUserGuide(int img) {
        ImageView iv = new ImageView(this);
        // Each image fills its pager page.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        iv.setLayoutParams(params);
        iv.setImageResource(img);
        return iv;
    }
}
