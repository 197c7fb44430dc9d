/*
 * Keeps a pair of slide animations for one view, loads them from resources once at construction,
 * and plays the in or out one when setAnimation gets true or false.
 */
package com.alvilin.mediacenter.standout.activity;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.alvilin.mediacenter.R;

/**
 * Slides one view in and out; it is shown as the slide-in starts (a GONE view would never run
 * it) and hidden when the slide-out ends.
 */
public class AnimationManager {
    private View mBottom;
    private Context mContext;

    /**
     * Fields are assigned before animTopAndBottom because the loading and the listeners use
     * mContext and mBottom.
     */
    public AnimationManager(Context context, View bottom) {
        mContext = context;
        mBottom = bottom;
        animTopAndBottom();
    }

    private Animation mBottomin;
    private Animation mBottomout;

    private void animTopAndBottom() {
        mBottomin = AnimationUtils.loadAnimation(mContext, R.anim.bottom_inwindow);
        mBottomout = AnimationUtils.loadAnimation(mContext, R.anim.bottom_outwindow);

        mBottomin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Sets visibility again at the end of the slide-in, though setInAnimation already made
            // the view visible.
            @Override
            public void onAnimationEnd(Animation animation) {
                mBottom.setVisibility(View.VISIBLE);
            }
        });

        mBottomout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Hiding waits for the slide-out to end, so the view stays on screen while it moves;
            // GONE then frees its layout space.
            @Override
            public void onAnimationEnd(Animation animation) {
                mBottom.setVisibility(View.GONE);
            }
        });
    }

    private void setInAnimation() {
        mBottom.setVisibility(View.VISIBLE);
        mBottom.startAnimation(mBottomin);
    }

    /**
     * Leaves visibility alone; the listener on mBottomout sets GONE once the slide finishes.
     */
    private void setOutAnimation() {
        mBottom.startAnimation(mBottomout);
    }

    public void setAnimation(boolean visibility) {
        if (visibility) {
            setInAnimation();
        } else {
            setOutAnimation();
        }
    }
}
