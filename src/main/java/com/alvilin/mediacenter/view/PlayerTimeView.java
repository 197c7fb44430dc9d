/*
 * A LinearLayout subclass that declares text views for the current and total play time; its two
 * setters take no arguments and their bodies are empty.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PlayerTimeView extends LinearLayout {
    
    private TextView mCurrent;
    
    private TextView mTotal;
    
    public PlayerTimeView(Context context) {
        super(context);
    }

    public PlayerTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setCurrentPlayTime() {
        
    }
    
    public void setTotalPlayTile() {
        
    }

}
