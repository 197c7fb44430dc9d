/*
 * Launcher screen: on first run a guide image page comes before the menu in a swipe pager, and six
 * menu tiles open the other screens. On creation it checks for updates, registers a screen on/off
 * receiver, warns on one TV box model and on CPUs without NEON, and starts TvLoader. On every
 * resume it starts the UPnP browse service and registers a fresh registry listener. onDestroy
 * undoes that setup, and back closes the child screen and the activities in App.mActivityList.
 */
package com.alvilin.mediacenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvilin.mediacenter.cp.listener.BrowseRegistryListener;
import com.alvilin.mediacenter.cp.proxy.UpnpServiceProxy;
import com.alvilin.mediacenter.cp.service.BrowserUpnpService;
import com.alvilin.mediacenter.utils.BitmapLoader;
import com.alvilin.mediacenter.utils.TvLoader;
import com.alvilin.mediacenter.view.SlideViewPager;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Home extends BaseActivity {
    /**
     * Used both as the SharedPreferences file name and as the key of the flag inside it.
     */
    private static final String KEY_USER_GUIDE = "user_guide";
    private static final int ALERT_NOT_SUPPORT = 1;
    private static final int ALERT_IS_MIBOX = 2;
    /**
     * Every child screen is started with this one code so that onBackPressed can close it with
     * finishActivity.
     */
    private static final int REQUEST_CODE = 255;
    private View mHome;
    private SlideViewPager mViewPager;
    private BroadcastReceiver mReceiver;
    private BrowseRegistryListener mBrowseRegistryListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UmengUpdateAgent.update(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        mReceiver = new ScreenReceiver();
        // Unregistered in onDestroy, which would throw if this registration were skipped.
        registerReceiver(mReceiver, filter);

        setContentView(R.layout.home);
        mViewPager = (SlideViewPager) findViewById(R.id.content);

        mHome = getLayoutInflater().inflate(R.layout.layout_home, null);

        List<View> listViews = new ArrayList<View>();
        SharedPreferences sp = getSharedPreferences(KEY_USER_GUIDE,
                Context.MODE_PRIVATE);
        // Defaults to true, so the guide page appears on the first launch; the flag is written
        // back as false right after, so later launches open straight on the menu.
        boolean userGuideIsShow = sp.getBoolean(KEY_USER_GUIDE, true);
        if (userGuideIsShow) {
            listViews.add(initUserGuide(R.drawable.promp));
        }
        listViews.add(mHome);
        mViewPager.setViewList(listViews);
        sp.edit().putBoolean(KEY_USER_GUIDE, false).commit();
        // Must run after mHome is inflated above, because the menu tiles are looked up inside it.
        initView();
        MediaProvider.initPreference(this);
        showDialog();
        TvLoader.instance(this).init();

    }

    private void showDialog() {
        // On that model the notice comes first and the NEON check runs from its OK button, so the
        // two dialogs never show together.
        if (isMiBox()) {
            showDialog(ALERT_IS_MIBOX);
        } else {
            checkCPUSupport();
        }
    }

    private boolean isMiBox() {
        return "MiBOX_iCNTV".equalsIgnoreCase(Build.MODEL);
    }

    private void checkCPUSupport() {
        if (!has_NEON()) {
            showDialog(ALERT_NOT_SUPPORT);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // The framework calls this the first time showDialog is used with an id. Both dialogs are
        // non-cancelable, so only OK dismisses them, and an unknown id yields null.
        switch (id) {
        case ALERT_NOT_SUPPORT:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.text_not_neon).setCancelable(false)
                    .setPositiveButton(R.string.text_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        @SuppressWarnings("unused") final DialogInterface dialog,
                                        @SuppressWarnings("unused") final int id) {
                                    // Acknowledging the NEON warning finishes the launcher.
                                    Home.this.finish();
                                }
                            });

            dialog = builder.create();
            break;

        case ALERT_IS_MIBOX:
            builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.text_is_xiaomibox).setCancelable(false)
                    .setPositiveButton(R.string.text_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        @SuppressWarnings("unused") final DialogInterface dialog,
                                        @SuppressWarnings("unused") final int id) {
                                    checkCPUSupport();
                                }
                            });

            dialog = builder.create();
            break;
        }
        return dialog;
    }

    // Scans /proc/cpuinfo for NEON support; assumes support if it can't be read.
    private boolean has_NEON() {
        String result = "";
        try {
            String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];
            int n;
            // Reads 1024-byte chunks and searches all the text read so far, so "neon" is still
            // found when it straddles two reads: "ne" ending one chunk and "on" starting the next
            // match once joined.
            while ((n = in.read(re)) != -1) {
                System.out.println(new String(re, 0, n));
                result = result + new String(re, 0, n);
                if (result.contains("neon")) {
                    // On the first match the stream is closed and the process destroyed before
                    // returning, leaving the rest of the output unread.
                    in.close();
                    process.destroy();
                    return true;
                }
            }
            in.close();
            // All output was read with no match, so NEON is reported as missing.
            return false;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Returns an ImageView that fills its parent, used as the guide page in the pager.
     */
    private View initUserGuide(int img) {
        ImageView iv = new ImageView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        iv.setLayoutParams(params);
        iv.setImageResource(img);
        return iv;
    }

    /**
     * Runs on every onResume, so each return to Home starts the service again and replaces the
     * proxy's listener with a new one; startService on a running service only delivers another
     * start request.
     */
    private void startDLNA() {
        Intent upnpServiceIntent = new Intent(Home.this,
                BrowserUpnpService.class);
        startService(upnpServiceIntent);
        mBrowseRegistryListener = new BrowseRegistryListener(this);
        UpnpServiceProxy.getSingleTon().setRegistryListener(
                mBrowseRegistryListener);
    }

    private void initView() {
        View local = mHome.findViewById(R.id.go_local);
        View recent = mHome.findViewById(R.id.go_recent);
        View tvlive = mHome.findViewById(R.id.go_tvlive);
        View fav = mHome.findViewById(R.id.go_fav);
        View setting = mHome.findViewById(R.id.go_setting);
        View share = mHome.findViewById(R.id.go_share);

        local.setOnClickListener(mClick);
        recent.setOnClickListener(mClick);
        tvlive.setOnClickListener(mClick);
        fav.setOnClickListener(mClick);
        setting.setOnClickListener(mClick);
        share.setOnClickListener(mClick);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Any id other than the five listed, including go_local, opens LocalVideo.
     */
    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.go_recent:
                startActivity(Recent.class);
                break;
            case R.id.go_tvlive:
                startActivity(TvLive.class);
                break;
            case R.id.go_fav:
                startActivity(Fav.class);
                break;
            case R.id.go_setting:
                startActivity(Setting.class);
                break;
            case R.id.go_share:
                startActivity(SinaShare.class);
                break;
            default:
                startActivity(LocalVideo.class);
                break;
            }
        }
    };

    /**
     * REORDER_TO_FRONT brings an existing instance of the screen forward instead of stacking a
     * second one.
     */
    private void startActivity(Class<?> cls) {
        startActivityForResult(
                new Intent(this, cls)
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
                REQUEST_CODE);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen last started with REQUEST_CODE, then every activity listed in
        // App.mActivityList.
        finishActivity(REQUEST_CODE);
        for (Activity ac : App.mActivityList) {
            ac.finish();
        }
    }

    @Override
    protected void onResume() {
        startDLNA();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down what onCreate and onResume set up: TvLoader, the UPnP service and its
        // listener, the screen receiver, then the bitmap cache.
        TvLoader.instance(this).destroy();
        Intent upnpServiceIntent = new Intent(this, BrowserUpnpService.class);
        stopService(upnpServiceIntent);
        BrowseRegistryListener.onExit();
        unregisterReceiver(mReceiver);
		BitmapLoader.clearCache();

    }

}
