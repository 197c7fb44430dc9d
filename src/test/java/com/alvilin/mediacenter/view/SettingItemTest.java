/*
 * Sets the loop, shake and break-point preferences, then inflates the settings layout afresh for
 * each lookup. It checks that clicking a row flips only that row's preference, and that a newly
 * built row shows the stored value as the selected state of its R.id.onoff view. find walks the
 * view tree depth-first and matches a SettingItem by the text of its R.id.text child.
 */
package com.alvilin.mediacenter.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.mediacenter.MediaProvider;
import com.alvilin.mediacenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingItemTest {
    /**
     * Built once per test instance; it serves as context for both the preferences and inflation.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void loopAndShakeRowsStoreTheirOwnPreferenceAndShowItAgain() {
        // Loop starts on, shake off and break point on, so each flip is distinguishable and the
        // untouched break point serves as a control.
        MediaProvider.storeLoop(mActivity, true);
        MediaProvider.setShake(mActivity, false);
        MediaProvider.storeBreakPoint(mActivity, true);
        SettingItem loop = row(mActivity.getString(R.string.text_loop));
        assertTrue(loop.findViewById(R.id.onoff).isSelected());
        loop.performClick();
        row(mActivity.getString(R.string.text_shake)).performClick();
        assertFalse(MediaProvider.readLoop(mActivity));
        assertTrue(MediaProvider.getShake(mActivity));
        assertTrue(MediaProvider.readBreakPoint(mActivity));
        // A freshly inflated row must read the stored value, not carry the old view's state.
        assertFalse(row(mActivity.getString(R.string.text_loop)).findViewById(R.id.onoff).isSelected());
        assertTrue(row(mActivity.getString(R.string.text_shake)).findViewById(R.id.onoff).isSelected());
        // a row built in code has no layout and so no icon: a touch still goes through
        assertFalse(new BaseItem(mActivity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
    }

    /** The row with this label in a freshly inflated settings screen. */
    private SettingItem row(String label) {
        // Inflated with no parent, so each call yields a new tree.
        return find(LayoutInflater.from(mActivity).inflate(R.layout.settings, null), label);
    }

    /** The settings row with this label under v, or null. */
    public static SettingItem find(View v, String label) {
        // Depth-first: a matching row is returned before its children are searched, and the first
        // match in child order wins.
        if (v instanceof SettingItem
                && label.equals(((TextView) v.findViewById(R.id.text)).getText().toString())) {
            return (SettingItem) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SettingItem row = find(((ViewGroup) v).getChildAt(i), label);
                if (row != null) {
                    return row;
                }
            }
        }
        // Leaves that are not rows, and subtrees without a match, give null.
        return null;
    }
}
