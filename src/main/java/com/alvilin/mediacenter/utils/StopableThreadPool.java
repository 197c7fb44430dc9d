package com.alvilin.mediacenter.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * a ThreadPoolExecutor that cancels the Cancelable runnables<br>
 * it discards when a new task is rejected
 */
public class StopableThreadPool extends ThreadPoolExecutor {
    static int CORE_POOL_SIZE = 5;
    static int MAX_POOL_SIZE = 10;
    static int QUEUE_LEN = 8;

    /**
     * Static, so shared by every instance. It tracks tasks that have started and not finished, not
     * queued ones.
     */
    private static final BlockingQueue<Runnable> sRunQueue =
            new ArrayBlockingQueue<Runnable>(MAX_POOL_SIZE + QUEUE_LEN);

    private static ThreadPoolExecutor.DiscardOldestPolicy sRejectionHandler =
            new ThreadPoolExecutor.DiscardOldestPolicy() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                    // After shutdown the new task is dropped. Otherwise the earliest-started
                    // running task is removed from tracking. It keeps its thread until it returns,
                    // so the oldest queued task is removed too, to make room. A Cancelable victim
                    // has cancel() called, then r is submitted again.
                    if (!e.isShutdown()) {
                        Runnable trash;
                        if (e instanceof StopableThreadPool) {
                            trash = sRunQueue.poll();
                            if (trash instanceof StopableThreadPool.Cancelable) {
                                ((StopableThreadPool.Cancelable) trash).cancel();
                            }
                        }
                        trash = e.getQueue().poll();
                        if (trash instanceof StopableThreadPool.Cancelable) {
                            ((StopableThreadPool.Cancelable) trash).cancel();
                        }
                        e.execute(r);
                    }
                }
            };

    public StopableThreadPool() {
        // A keep-alive of 1 ms lets threads beyond the five core ones end almost as soon as they
        // go idle.
        super(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(QUEUE_LEN), sRejectionHandler);
    }

    @Override
    public void execute(Runnable command) {
        super.execute(command);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // Recorded here so the rejection handler can find and cancel running tasks.
        sRunQueue.add(r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        sRunQueue.remove(r);
    }

    public interface Cancelable extends Runnable {
        void cancel();
    }
}
