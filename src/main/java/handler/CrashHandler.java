package handler;

import android.util.Log;

import app.logging.LogController;
import hlog.HLogCore;
import hlog.LogPolicy;
import hlog.LogRecord;

/**
 * Records an uncaught exception in the log file and writes the file out, then hands the crash
 * to the handler that was installed before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final LogPolicy policy;
    public final LogController controller;
    public Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(LogPolicy policy, LogController controller) {
        this.policy = policy;
        this.controller = controller;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            String text = "crash in thread " + thread.getName() + ": " + Log.getStackTraceString(throwable);
            HLogCore core = controller.getConfig();
            if (core.writer != null && core.writer.isReady()) {
                core.writer.append(new LogRecord((byte) 5, "CrashHandler", text));
            }
            policy.flushNow();
        } catch (Throwable ignored) {
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
