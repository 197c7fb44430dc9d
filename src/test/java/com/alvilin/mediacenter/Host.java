package com.alvilin.mediacenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The phone's part that Robolectric leaves out: time passing for the main looper while the
 * program's own threads work, surfaces that appear once a window is shown, and started services.
 */
public class Host {

    /** Runs the main looper for about ms milliseconds of real time. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Tells every SurfaceView under view that its surface now exists. */
    public static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                cb.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i));
            }
        }
    }

    private static Application sApp;
    private static final Map<String, ServiceController<? extends Service>> sRunning = new HashMap<>();

    /**
     * Runs the services the program asked to start or stop, as the system would: a start creates
     * the service unless it runs and calls onStartCommand; a stop destroys a running one.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        if (app != sApp) {
            sRunning.clear();
            sApp = app;
        }
        Intent intent;
        do {
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> c = sRunning.remove(intent.getComponent().getClassName());
                if (c != null) c.destroy();
            }
            intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> c = sRunning.get(name);
                if (c == null) {
                    c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    sRunning.put(name, c);
                }
                c.withIntent(intent).startCommand(0, 1);
            }
        } while (intent != null);
    }
}
