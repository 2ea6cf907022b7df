package com.heytap.log.core;

import app.logging.LogController;
import app.privacy.LogSanitizer;

/**
 * The native log writer: its writer holds the output settings, whose sanitizer masks text before
 * it is written.
 */
public final class NLogWriter {

    public final Writer writer;

    public NLogWriter(LogController controller) {
        this.writer = new Writer(controller);
    }

    public static final class Writer {
        public final LogController controller;
        public final Output output = new Output();

        Writer(LogController controller) {
            this.controller = controller;
        }
    }

    public static final class Output {
        public LogSanitizer sanitizer;
    }
}
