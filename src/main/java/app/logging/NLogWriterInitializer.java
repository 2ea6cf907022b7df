/*
 * Builds an NLogWriter for the controller and fits a LogSanitizer to its output stage. init must
 * run before writer is used.
 */
package app.logging;

import android.util.Log;

import app.privacy.LogSanitizer;
import com.heytap.log.core.NLogWriter;

public final class NLogWriterInitializer {

    public final LogController controller;
    public NLogWriter writer = null;

    public NLogWriterInitializer(LogController controller) {
        this.controller = controller;
    }

    public void init() {
        try {
            writer = new NLogWriter(controller);
            // The sanitizer is attached only after construction succeeds.
            writer.writer.output.sanitizer = new LogSanitizer();
        } catch (Throwable throwable) {
            Log.e("NLogWriter", "init : " + throwable.toString());
        }
    }
}
