/*
 * Buffers log records in memory and appends them as text lines to a per-day file in the configured
 * directory. flushNow snapshots and empties the buffer, then writes the snapshot. It runs on the
 * caller's thread, on the single daemon thread (repeatedly after start(), once via flush()), or
 * both. Config is read from the controller on each call, so a change to it is seen by the next
 * write.
 */
package logfile;

import android.util.Log;

import com.heytap.log.core.LogCoreConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.logging.LogController;
import hlog.LogRecord;
import hlog.LogWriter;

/**
 * Writes log lines to one file a day, <logDir>/<fileNamePrefix><yyyyMMdd>.log. Lines are queued
 * (at most maxLogCount) and written on flush; after start() a background thread flushes every
 * flushIntervalMs. The encryption key from the hidden-string decoder is empty, so files are plain
 * text.
 */
public final class LogFileWriter implements LogWriter {

    private static final String TAG = "LogFileWriter";

    public final LogController controller;
    private final List<LogRecord> queue = new ArrayList<>();
    /**
     * One daemon thread serves both the periodic and the one-off flushes, so those never overlap
     * each other, and the thread does not keep the process alive.
     */
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "HLog-Writer");
        t.setDaemon(true);
        return t;
    });
    private boolean started;

    public LogFileWriter(LogController controller) {
        this.controller = controller;
    }

    private LogCoreConfig config() {
        return controller.core;
    }

    @Override
    public boolean isReady() {
        LogCoreConfig config = config();
        return config != null && config.logDir != null;
    }

    @Override
    public void append(LogRecord record) {
        synchronized (queue) {
            LogCoreConfig config = config();
            // When the buffer already holds maxLogCount records, the oldest is dropped first. With
            // a limit of 3 and a, b, c queued, appending d leaves b, c, d. A limit of 0 or less
            // means no cap.
            if (config != null && config.maxLogCount > 0 && queue.size() >= config.maxLogCount) {
                queue.remove(0);
            }
            queue.add(record);
        }
    }

    /** Starts the background flush once. */
    public synchronized void start() {
        if (started || config() == null) {
            return;
        }
        started = true;
        // The period is at least 500 ms: a configured 0 gives 500, and 2000 stays 2000. The first
        // run comes one period after start.
        long interval = Math.max(500L, config().flushIntervalMs);
        thread.scheduleWithFixedDelay(this::flushNow, interval, interval, TimeUnit.MILLISECONDS);
    }

    /** Writes the queue on the writer's thread. */
    public void flush(Object unused) {
        thread.execute(this::flushNow);
    }

    /** Writes the queued lines now, on the caller's thread. */
    public void flushNow() {
        List<LogRecord> lines;
        synchronized (queue) {
            if (queue.isEmpty()) {
                return;
            }
            // The records are copied and the buffer cleared inside its lock, so appends can go on
            // while the file is written outside it.
            lines = new ArrayList<>(queue);
            queue.clear();
        }
        LogCoreConfig config = config();
        if (config == null || config.logDir == null) {
            return;
        }
        // Writes hold this object's monitor, so flushes from different threads append whole
        // batches one after another.
        synchronized (this) {
            File dir = new File(config.logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            // The day is taken when the flush runs, not from each record's time, so records queued
            // before midnight and flushed after it go to the next day's file.
            File file = new File(dir, config.fileNamePrefix + day.format(new Date()) + ".log");
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                for (LogRecord r : lines) {
                    // The level indexes into ?VDIWE after clamping to 0..5: 4 gives W, 5 or more
                    // gives E, and 0 or a negative level gives ?.
                    out.write(time.format(new Date(r.time)) + " " + "?VDIWE".charAt(Math.max(0, Math.min(5, r.level)))
                            + "/" + r.tag + " [" + r.thread + "]: " + r.msg + "\n");
                }
            } catch (IOException e) {
                Log.e(TAG, "flush failed: " + e);
            }
        }
    }
}
