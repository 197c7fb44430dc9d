/*
 * Robolectric tests of Home, the launch screen. The first test launches Home twice. The first
 * launch has a two-page pager that starts on an image, and a flag stored through MediaProvider
 * carries over to the second launch. The second launch has one page, runs discovery and opens each
 * tile's screen. The other test sets a device model that makes Home raise an alert that cannot be
 * cancelled.
 */
package com.alvilin.mediacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.mediacenter.cp.listener.BrowseRegistryListener;
import com.alvilin.mediacenter.utils.Constants;
import com.alvilin.mediacenter.utils.Utils;
import com.alvilin.mediacenter.view.SlideViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void standIns() throws Exception {
        // Runs before each test; what it sets up lives in Start.
        Start.standIns();
    }

    private static boolean screenReceiverOn() {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof ScreenReceiver && w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void guideOnFirstLaunchThenTilesThatOpenTheirScreens() throws Exception {
        ActivityController<Home> c = Robolectric.buildActivity(Home.class).setup();
        SlideViewPager pager = (SlideViewPager) c.get().findViewById(R.id.content);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.getCurrentView() instanceof ImageView);
        // The test expects the receiver to be on while Home lives and off once Home is destroyed.
        assertTrue(screenReceiverOn());
        assertTrue(Utils.getMountedStorage().contains(Environment.getExternalStorageDirectory().getPath()));
        c.pause().stop().destroy();
        assertFalse(screenReceiverOn());
        // After the first launch the break point flag reads true.
        assertTrue(MediaProvider.readBreakPoint(c.get()));
        MediaProvider.storeBreakPoint(c.get(), false); // switched off in Setting: it stays off

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        pager = (SlideViewPager) home.findViewById(R.id.content);
        // The second launch skips the guide and has one page.
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(MediaProvider.readBreakPoint(home));
        Host.runStartedServices();
        Host.settle(500);
        // Running the started services lets discovery find both a media server and a renderer.
        assertFalse(BrowseRegistryListener.getDevices(Constants.SERVICE_TYPE_SERVER).isEmpty());
        assertFalse(BrowseRegistryListener.getDevices(Constants.SERVICE_TYPE_AV).isEmpty());

        // ids and screens are parallel arrays: the i-th tile must open the i-th screen.
        int[] ids = {R.id.go_local, R.id.go_recent, R.id.go_tvlive, R.id.go_fav, R.id.go_setting, R.id.go_share};
        Class<?>[] screens = {LocalVideo.class, Recent.class, TvLive.class, Fav.class, Setting.class, SinaShare.class};
        for (int i = 0; i < ids.length; i++) {
            TextView tile = (TextView) pager.getCurrentView().findViewById(ids[i]);
            assertFalse(tile.getText().toString().isEmpty());
            tile.performClick();
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            // Each screen is started for a result with REORDER_TO_FRONT as its only flag, and must
            // resolve to a declared activity.
            assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.intent.getFlags());
            assertNotNull(home.getPackageManager().resolveActivity(started.intent, 0));
        }
    }

    @Test
    public void miBoxAlertGoesOnToCpuCheckAndBackFinishesListedScreens() {
        ShadowBuild.setModel("MiBOX_iCNTV");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.text_is_xiaomibox), shadowOf(alert).getMessage().toString());
        // The alert cannot be cancelled, so its button is the only way on.
        assertFalse(shadowOf(alert).isCancelable());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(0);
        // No /system/bin/cat here, so the CPU check assumes NEON: no second alert, Home stays.
        assertTrue(!alert.isShowing() && ShadowDialog.getLatestDialog() == alert && !home.isFinishing());

        // The positive button of dialog 1 finishes Home.
        home.showDialog(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(0);
        assertTrue(home.isFinishing());

        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // Back on Home also finishes a Setting activity that is open.
        home.onBackPressed();
        assertTrue(setting.isFinishing());
    }
}
