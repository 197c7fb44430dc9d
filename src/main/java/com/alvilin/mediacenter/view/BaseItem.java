/*
 * Row container whose layout, text and icon come from BaseItem XML attributes. The attribute-set
 * constructor reads three resource ids. onFinishInflate then inflates that layout, fills its icon
 * and text children and adds it as a child, and onTouchEvent mirrors the press on the icon.
 * Subclasses can read mIcon and mName.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.mediacenter.R;

public class BaseItem extends LinearLayout {
    protected ImageView mIcon;
    protected TextView mName;

    protected int mDefLayout = 0;
    protected int mDefTextId = 0;
    protected int mDefIcon = 0;

    /**
     * Without attributes all ids stay zero, so no layout is inflated and mIcon and mName stay
     * null.
     */
    public BaseItem(Context context) {
        super(context);
    }
    
    public BaseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Zero means unset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseItem);
        mDefLayout = a.getResourceId(R.styleable.BaseItem_layout, 0);
        mDefTextId = a.getResourceId(R.styleable.BaseItem_text, 0);
        mDefIcon = a.getResourceId(R.styleable.BaseItem_icon, 0);
        a.recycle();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(mDefLayout > 0) {
            LayoutInflater inflater = (LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root the layout's own root layout_ attributes are not applied; addView
            // gives it this LinearLayout's default parameters instead.
            View view = inflater.inflate(mDefLayout, null);
            mIcon = (ImageView) view.findViewById(R.id.icon);
            mName = (TextView) view.findViewById(R.id.text);
            // The layout must contain views with ids icon and text whenever an icon or text id is
            // set, or these calls throw NullPointerException.
            if (mDefIcon > 0) {
                mIcon.setImageResource(mDefIcon);
            }
            if (mDefTextId > 0) {
                mName.setText(mDefTextId);
            }
            addView(view);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN shows the icon as pressed; every other action, including MOVE, clears
        // it. A row without a layout has no icon.
        if (mIcon != null) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                mIcon.setPressed(true);
            } else {
                mIcon.setPressed(false);
            }
        }
        return super.onTouchEvent(event);
    }
}
