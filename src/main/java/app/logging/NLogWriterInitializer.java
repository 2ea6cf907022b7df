package app.logging;

import android.util.Log;

import app.privacy.LogSanitizer;

public final class NLogWriterInitializer {

    public final LogController controller;
    public com.heytap.log.core.c_2 writer = null;

    public NLogWriterInitializer(LogController controller) {
        this.controller = controller;
    }

    public void init() {
        // Errors are logged, not thrown; the field stays null only if construction itself fails.
        try {
            com.heytap.log.core.c_2 newWriter = writer = new com.heytap.log.core.c_2(controller);
            LogSanitizer sanitizer = new LogSanitizer();
            // The sanitizer is attached right after construction, before the writer is used.
            newWriter.a.d.u = sanitizer;
        } catch (Throwable throwable) {
            Log.e("NLogWriter", "init : " + throwable.toString());
        }
    }
}
