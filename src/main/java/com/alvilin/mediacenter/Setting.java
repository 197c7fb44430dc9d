package com.alvilin.mediacenter;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;

/**
 * Settings screen, opened from Home's settings tile. The SettingItem rows of layout settings do
 * their own work (the loop, breakpoint and shake switches, guide, feedback, about, disclaimer);
 * only the update row is handled here.
 */
public class Setting extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        // Replaces the row's own listener, which would take it for a switch.
        findViewById(R.id.setting_checkupdate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mToast.show(R.string.text_checking, Toast.LENGTH_SHORT, Gravity.TOP, 0, 0);
                UmengUpdateAgent.forceUpdate(Setting.this);
            }
        });
    }
}
