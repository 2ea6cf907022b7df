package handler;

import android.content.Context;

/**
 * Runs the logger's startup housekeeping off the calling thread.
 */
public final class StartupRunnable implements Runnable {

    public final UploadScheduler scheduler;
    public final Context context;

    public StartupRunnable(UploadScheduler scheduler, Context context) {
        this.scheduler = scheduler;
        this.context = context;
    }

    @Override
    public void run() {
        scheduler.onStartup(context);
    }
}
