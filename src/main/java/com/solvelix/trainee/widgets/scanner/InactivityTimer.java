/*
 * Finishes the activity through a FinishListener once 300 seconds pass with no onActivity call.
 * The constructor starts the first countdown, and each onActivity cancels the pending task before
 * scheduling a new one, so at most one countdown is pending. shutdown cancels it and stops the
 * executor, after which onActivity can no longer schedule.
 */
package com.solvelix.trainee.widgets.scanner;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Finishes the activity once 300 seconds have passed without activity.
 */
public final class InactivityTimer {

    private final Activity activity;
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> scheduledTask;

    public InactivityTimer(Activity activity) {
        // Daemon threads do not keep the JVM from exiting while a countdown is pending.
        this.executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
        this.scheduledTask = null;
        this.activity = activity;
        onActivity();
    }

    /** Resets the inactivity timer. */
    public void onActivity() {
        cancel();
        scheduledTask = executor.schedule(new FinishListener(activity), 300L, TimeUnit.SECONDS);
    }

    /** Cancels inactivity timer. */
    private void cancel() {
        if (scheduledTask != null) {
            // Passing true interrupts the task if it is already running.
            scheduledTask.cancel(true);
            scheduledTask = null;
        }
    }

    /** Cancels inactivity timer and shuts down the executor. */
    public void shutdown() {
        cancel();
        executor.shutdown();
    }

    private static final class DaemonThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    }

}
