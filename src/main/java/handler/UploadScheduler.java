/*
 * Deletes the plain files in the configured log directory whose last-modified time is older than
 * the configured retention time, leaving subdirectories alone.
 */
package handler;

import android.content.Context;

import java.io.File;

import hlog.HLogCore;
import hlog.LogPolicy;

/**
 * Startup housekeeping: deletes log files older than the retention time.
 */
public final class UploadScheduler {

    public final LogPolicy policy;
    public final HLogCore core;

    public UploadScheduler(LogPolicy policy, HLogCore core) {
        this.policy = policy;
        this.core = core;
    }

    public void onStartup(Context context) {
        // Nothing is deleted until the controller, its config and a log directory all exist.
        if (core.controller == null || core.controller.core == null || core.controller.core.logDir == null) {
            return;
        }
        File[] files = new File(core.controller.core.logDir).listFiles();
        if (files == null) {
            return;
        }
        // The cutoff is in wall-clock ms: with a retention of 604800000 (7 days), a file last
        // modified 8 days ago falls below it and is removed.
        long oldest = System.currentTimeMillis() - core.controller.core.retentionMs;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
