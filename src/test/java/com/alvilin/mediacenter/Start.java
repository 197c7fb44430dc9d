package com.alvilin.mediacenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start (mvn -q test -Dtest=Start): the phone's part. Brings up the stand-in servers, puts sample
 * videos on external storage, launches the manifest's launcher activity twice (the first launch shows
 * the guide page, the second the tiles) and writes target/start-1.png and target/start-2.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String base = standIns();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        for (int i = 1; i <= 2; i++) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, launch).create().start().resume().visible();
            Host.runStartedServices();
            Host.settle(1500);
            View decor = c.get().getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream("target/start-" + i + ".png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + cls.getSimpleName() + " on " + base + ": target/start-" + i + ".png");
            c.pause().stop().destroy();
        }
    }

    /** Starts the stand-in servers, points the run-time settings at them, puts videos on the phone. */
    static String standIns() throws Exception {
        String base = standin.StandInServer.start(new File("stubs/data"));
        System.setProperty("umeng.channel_uri", base + "/tv/channels.json");
        System.setProperty("umeng.programs_uri", base + "/tv");
        System.setProperty("umeng.base_uri", base + "/tv");
        System.setProperty("weibo.page_base", base);
        System.setProperty("mediacenter.dlna.folder", new File("stubs/data/dlna").getAbsolutePath());
        // The phone is on Wi-Fi, as DLNA expects.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The phone has its storage card in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        for (File f : new File("stubs/data/media").listFiles()) {
            Files.copy(f.toPath(), new File(movies, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return base;
    }
}
