/*
 * A settings row built on BaseItem that inflates its own icon, label and optional on/off switch,
 * then handles clicks on both the row and the switch with one listener. Rows with known ids open
 * the introduction screen, the feedback screen or a SettingDialog page; any other click toggles
 * the switch and saves the new state. Which stored preference the switch reads and writes is
 * chosen by matching the row's label text.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.mediacenter.Introduce;
import com.alvilin.mediacenter.MediaProvider;
import com.alvilin.mediacenter.R;
import com.umeng.fb.UMFeedbackService;

public class SettingItem extends BaseItem {
    
    private TextView mOnOff = null;
    private boolean mDefShowOnOff = false;

    public SettingItem(Context context) {
        super(context);
    }
    
    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.BaseItem);
        // The onoff attribute decides whether this row shows a switch at all; it defaults to
        // false.
        mDefShowOnOff = mTypedArray.getBoolean(R.styleable.BaseItem_onoff, false);
        mTypedArray.recycle();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row content comes from its own layout and is added as a child at the end of this
        // method, after the switch state has been set.
        View item = inflater.inflate(R.layout.layout_setting_item, null);
        mIcon = (ImageView) item.findViewById(R.id.icon);
        mName = (TextView) item.findViewById(R.id.text);
        mOnOff = (TextView) item.findViewById(R.id.onoff);
        mOnOff.setOnClickListener(click);

        if (mDefIcon > 0) mIcon.setImageResource(mDefIcon);
        if (mDefTextId > 0) mName.setText(mDefTextId);

        mOnOff.setVisibility(mDefShowOnOff ? View.VISIBLE : View.GONE);
        if (mDefShowOnOff) {
            // The switch starts from the stored preference, so the first paint already matches the
            // saved value.
            boolean query = queryOnOff();
            if (query) {
                on();
            } else {
                off();
            }
        }

        addView(item);
        setOnClickListener(click);
    }

    private void on() {
        mOnOff.setSelected(true);
        mOnOff.setText(R.string.text_on);
        mOnOff.setGravity(Gravity.LEFT | Gravity.CENTER);
        mOnOff.setTextColor(Color.BLACK);
    }
    
    private void off() {
        mOnOff.setText(R.string.text_off);
        mOnOff.setGravity(Gravity.RIGHT | Gravity.CENTER);
        mOnOff.setTextColor(Color.WHITE);
        mOnOff.setSelected(false);
    }
    
    private void storeOnOff(boolean on) {
        Context context = getContext();
        CharSequence name = mName.getText();
        // The label must equal the loop or breakpoint string exactly; any other label, including
        // an empty one, writes the shake setting.
        if (context.getString(R.string.text_loop).equals(name)) {
            MediaProvider.storeLoop(context, on);
        } else if (context.getString(R.string.text_breakpoint).equals(name)) {
            MediaProvider.storeBreakPoint(context, on);
        } else {
            MediaProvider.setShake(context, on);
        }
    }
    
    private boolean queryOnOff() {
        boolean isOn = false;
        Context context = getContext();
        CharSequence name = mName.getText();
        // Uses the same label matching as storeOnOff, so a row reads the same preference it
        // writes.
        if (context.getString(R.string.text_loop).equals(name)) {
            isOn = MediaProvider.readLoop(context);
        } else if (context.getString(R.string.text_breakpoint).equals(name)) {
            isOn = MediaProvider.readBreakPoint(context);
        } else {
            isOn = MediaProvider.getShake(context);
        }
        return isOn;
    }
    
    OnClickListener click = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // v is either the whole row or the switch; the switch's own id falls through to the
            // default toggle.
            SettingDialog dialog = new SettingDialog(getContext());
            switch (v.getId()) {
                case R.id.setting_introduce:
                    getContext().startActivity(new Intent(getContext(), Introduce.class));
                    break;
                case R.id.setting_feedback:
                    UMFeedbackService.openUmengFeedbackSDK(getContext());
                    break;
                case R.id.setting_about:
                    dialog.show(SettingDialog.SETTING_ABOUT_US);
                    break;
                case R.id.setting_disclaimer:
                    dialog.show(SettingDialog.SETTING_DISCLAIMER);
                    break;
                default: // onoff
                    // The selected state is the switch's only record of on or off, so it is
                    // toggled first and then its new value is persisted.
                    if (mOnOff.isSelected()) {
                        off();
                    } else {
                        on();
                    }
                    storeOnOff(mOnOff.isSelected());
                    break;
            }
        }
    };

}
