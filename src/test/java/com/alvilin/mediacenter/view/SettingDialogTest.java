/*
 * Opens SettingDialog on its about page in a plain activity and checks that the version text holds
 * "版本 1.0" and ChannelDataSourceImpl.FORUM_URL, and ends with text_about_us_end.
 */
package com.alvilin.mediacenter.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alvilin.mediacenter.R;
import com.alvilin.tv.channel.datasource.impl.ChannelDataSourceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingDialogTest {
    @Test
    public void aboutShowsVersionNameAndForumAddress() {
        // A bare Activity is enough as the dialog's context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingDialog dialog = new SettingDialog(activity);
        dialog.show(SettingDialog.SETTING_ABOUT_US);
        assertTrue(dialog.isShowing());
        String about = ((TextView) dialog.findViewById(R.id.version)).getText().toString();
        // Passing about as the message prints the whole text when a check fails.
        assertTrue(about, about.contains("版本 1.0"));
        assertTrue(about, about.contains(ChannelDataSourceImpl.FORUM_URL));
        assertTrue(about, about.endsWith(activity.getString(R.string.text_about_us_end)));
    }
}
