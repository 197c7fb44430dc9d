package com.alvilin.mediacenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Play record of a list row: a horizontal bar showing how far an item was played (a video's last
 * play point, the elapsed part of a TV programme). Rows set max, then progress. It only shows:
 * unlike a SeekBar it takes neither focus nor touches, so a tap on it still opens the row.
 */
public class PlayRecord extends ProgressBar {

    public PlayRecord(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
