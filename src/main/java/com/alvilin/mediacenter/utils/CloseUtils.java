package com.alvilin.mediacenter.utils;

import android.os.AsyncTask;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {
    /** Closes c, ignoring null and any error. */
    public static void closeIO(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Cancels a task that has not finished. */
    public static void AsyncTaskCancel(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    /** A new task may start when there is none, or the last one finished or was cancelled. */
    public static boolean AsyncTaskExecutable(AsyncTask<?, ?, ?> task) {
        return task == null || task.getStatus() == AsyncTask.Status.FINISHED || task.isCancelled();
    }
}
