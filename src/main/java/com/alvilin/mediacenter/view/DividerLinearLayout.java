/*
 * A LinearLayout that paints a Drawable divider before each visible child and after the last one:
 * horizontal bars when the orientation is vertical, vertical bars otherwise. Attributes are read
 * once in the constructor; onDraw then walks the children, skips invisible and gone ones, and
 * places each divider against a child's margin edge.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alvilin.mediacenter.R;

public class DividerLinearLayout extends LinearLayout {

    /**
     * Default divider size when none is set.
     */
    private static final int DIVIDER_DEFAULT_SIZE = 1;

    /**
     * When no divider drawable is set, onDraw draws nothing extra.
     */
    private Drawable mDivider;
    private int mDividerHeight = DIVIDER_DEFAULT_SIZE;
    private int mDividerWidth = DIVIDER_DEFAULT_SIZE;
    private boolean mDrawDividerStart;
    private boolean mDrawDividerEnd;
    private int mDividerPadding;

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDivider == null) {
            return;
        }
        if (getOrientation() == VERTICAL) {
            drawDividersVertical(canvas);
        } else {
            drawDividersHorizontal(canvas);
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DividerLinearLayout);
        mDivider = a.getDrawable(R.styleable.DividerLinearLayout_divider);
        // Size and padding are read with getInt and passed straight to setBounds, so they are raw
        // pixel counts.
        mDividerHeight = a.getInt(R.styleable.DividerLinearLayout_divider_height, DIVIDER_DEFAULT_SIZE);
        mDividerWidth = a.getInt(R.styleable.DividerLinearLayout_divider_width, DIVIDER_DEFAULT_SIZE);
        mDrawDividerStart = a.getBoolean(R.styleable.DividerLinearLayout_draw_divider_start, true);
        mDrawDividerEnd = a.getBoolean(R.styleable.DividerLinearLayout_draw_divider_end, true);
        mDividerPadding = a.getInt(R.styleable.DividerLinearLayout_divider_padding, 0);
        // Without this a LinearLayout with no background may skip onDraw and no divider would
        // appear.
        setWillNotDraw(false);
        a.recycle();
    }

    /**
     * A divider goes at the outer edge of each visible child's top margin, before the first only
     * if mDrawDividerStart is set; lp is updated only for visible children, so at the last index
     * it still belongs to last.
     */
    private void drawDividersVertical(Canvas canvas) {
        int top = 0;
        final int count = getChildCount();
        LayoutParams lp = null;
        View child = null;
        View last = null; // the last visible child so far
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child != null && child.getVisibility() == View.VISIBLE) {
                lp = (LayoutParams) child.getLayoutParams();
                // E.g. child top 50 with topMargin 4 puts the divider at y 46 to 47 when the
                // height is 1.
                top = child.getTop() - lp.topMargin;
                if (last != null || mDrawDividerStart) {
                    drawHorizontalDivider(canvas, top);
                }
                last = child;
            }
            if (count - 1 == i && mDrawDividerEnd && last != null) {
                // The end divider is drawn inside the last visible child's bottom margin, for
                // example bottom 100, bottomMargin 4, height 1 gives y 103 to 104.
                top = last.getBottom() + lp.bottomMargin - mDividerHeight;
                drawHorizontalDivider(canvas, top);
            }
        }
    }

    /**
     * Mirror of drawDividersVertical along x, using left and right margins.
     */
    private void drawDividersHorizontal(Canvas canvas) {
        int left = 0;
        final int count = getChildCount();
        LayoutParams lp = null;
        View child = null;
        View last = null; // the last visible child so far
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child != null && child.getVisibility() == View.VISIBLE) {
                lp = (LayoutParams) child.getLayoutParams();
                left = child.getLeft() - lp.leftMargin;
                if (last != null || mDrawDividerStart) {
                    drawVerticalDivider(canvas, left);
                }
                last = child;
            }
            if (count - 1 == i && mDrawDividerEnd && last != null) {
                // Same as the vertical case: the end divider ends exactly at the right edge of the
                // last visible child's margin box.
                left = last.getRight() + lp.rightMargin - mDividerWidth;
                drawVerticalDivider(canvas, left);
            }
        }
    }

    private void drawHorizontalDivider(Canvas canvas, int top) {
        // Spans the width inside the padding, inset by mDividerPadding on both ends; e.g. width
        // 300, padding 10 each side, divider padding 8 gives x 18 to 282.
        mDivider.setBounds(getPaddingLeft() + mDividerPadding, top, getWidth() - getPaddingRight() - mDividerPadding,
                top + mDividerHeight);
        mDivider.draw(canvas);
    }

    private void drawVerticalDivider(Canvas canvas, int left) {
        // Spans the height inside the top and bottom padding, inset by mDividerPadding, and is
        // mDividerWidth pixels wide.
        mDivider.setBounds(left, getPaddingTop() + mDividerPadding, left + mDividerWidth, getHeight()
                - getPaddingBottom() - mDividerPadding);
        mDivider.draw(canvas);
    }

}
