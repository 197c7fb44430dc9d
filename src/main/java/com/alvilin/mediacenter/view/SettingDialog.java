/*
 * A dialog with one shared layout whose title and content area are refilled for each request:
 * show(int) selects about-us or disclaimer content, installs it, and then displays the dialog. The
 * about page builds its version line from the package's version name plus the forum URL and a
 * closing string.
 */
package com.alvilin.mediacenter.view;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.mediacenter.R;
import com.alvilin.tv.channel.datasource.impl.ChannelDataSourceImpl;

public class SettingDialog extends Dialog {
    
    public static final int SETTING_ABOUT_US = 5;
    public static final int SETTING_DISCLAIMER = 6;

    public SettingDialog(Context context) {
        super(context, R.style.style_dialog);
        setContentView(R.layout.layout_dialog);
    }
    
    /**
     * For a value other than the two constants the dialog is still shown, with whatever title and
     * content it already holds.
     */
    public void show(int set) {
        switch (set) {
            case SETTING_ABOUT_US:
                aboutUs();
                break;
            case SETTING_DISCLAIMER:
                disclaimer();
                break;
        }
        show();
    }
    
    private void setTitle(int titile, int drawable) {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(titile);
        title.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
    }
    
    private void setView(View layout) {
        ViewGroup root = (ViewGroup) findViewById(R.id.content);
        // Clearing the container first ensures a reused dialog shows only the latest page instead
        // of stacking pages.
        if (root.getChildCount() > 0) root.removeAllViews();
        root.addView(layout);
    }
    
    private void aboutUs() {
        setTitle(R.string.text_about, R.drawable.ic_about);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_dialog_about_us, null);
        try {
            TextView version = (TextView) layout.findViewById(R.id.version);
            String vFormat = String.format(
                    getContext().getText(R.string.text_about_us_start).toString(), 
                    getContext()
                    .getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0)
                    .versionName);
            String footer = getContext().getString(R.string.text_about_us_end);
            // The version line is the formatted start string, then the forum URL, then the footer,
            // joined with no separators.
            version.setText(vFormat + ChannelDataSourceImpl.FORUM_URL + footer);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found the version text stays as inflated, but the page is
            // still installed below.
            e.printStackTrace();
        }
        setView(layout);
    }
    
    private void disclaimer() {
        setTitle(R.string.text_disclaimer, R.drawable.ic_about);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_dialog_disclaimer, null);
        TextView content = (TextView) layout.findViewById(R.id.disclaimer_content);
        content.setText(R.string.text_disclaimer_content);
        setView(layout);
    }
}
