/*
 * Stand-in for StandOutWindow of the StandOut floating-window library (its other files, Utils and
 * activity/AnimationManager, are in the project): a small replacement with what FloatVideoWindow
 * and its callers use. A StandOutWindow service shows one window through WindowManager over
 * other apps; it can be dragged; a tap calls onTap; closeAll stops the service, closing it.
 */
package com.alvilin.mediacenter.standout;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public abstract class StandOutWindow extends Service {
    private static final String EXTRA_X = "standout.x";
    private static final String EXTRA_Y = "standout.y";

    private View mWindow;
    private WindowManager.LayoutParams mParams;

    /**
     * Starts cls to show its window with its top left corner at (x, y) in screen pixels. The
     * data and extras of intent reach createView. A window it already shows is replaced.
     */
    public static void show(Context context, Class<? extends StandOutWindow> cls, Intent intent,
            int x, int y) {
        Intent show = new Intent(intent).setComponent(new ComponentName(context, cls));
        context.startService(show.putExtra(EXTRA_X, x).putExtra(EXTRA_Y, y));
    }

    /** Closes the windows of cls (stops the service); nothing happens when none is shown. */
    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.stopService(new Intent(context, cls));
    }

    /** The window's view for the launch intent; it sets the width and height in params. */
    protected abstract View createView(Intent intent, WindowManager.LayoutParams params);

    /** A tap on the window outside its clickable views. */
    protected void onTap() {
    }

    /** The window is being closed. */
    protected void onClose() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            close();
            mParams = new WindowManager.LayoutParams(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            mParams.gravity = Gravity.TOP | Gravity.LEFT;
            mParams.x = intent.getIntExtra(EXTRA_X, 0);
            mParams.y = intent.getIntExtra(EXTRA_Y, 0);
            // createView sees only the caller's extras (none: nothing to show).
            intent.removeExtra(EXTRA_X);
            intent.removeExtra(EXTRA_Y);
            mWindow = createView(intent, mParams);
            mWindow.setOnTouchListener(mDrag);
            windowManager().addView(mWindow, mParams);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void close() {
        if (mWindow != null) {
            onClose();
            windowManager().removeView(mWindow);
            mWindow = null;
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    /** Moves the window with the finger; a touch that doesn't move is a tap. */
    private final View.OnTouchListener mDrag = new View.OnTouchListener() {
        private float mDownX, mDownY;
        private int mStartX, mStartY;
        private boolean mMoved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = mParams.x;
                mStartY = mParams.y;
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX, dy = event.getRawY() - mDownY;
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (mMoved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    mMoved = true;
                    mParams.x = mStartX + (int) dx;
                    mParams.y = mStartY + (int) dy;
                    windowManager().updateViewLayout(mWindow, mParams);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) onTap();
                break;
            }
            return true;
        }
    };
}
