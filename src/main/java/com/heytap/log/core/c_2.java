package com.heytap.log.core;

import app.logging.LogController;
import app.privacy.LogSanitizer;

/**
 * The native log writer: its writer (a) holds the output settings (d), whose sanitizer (u)
 * masks text before it is written.
 */
public final class c_2 {

    public final Writer a;

    public c_2(LogController controller) {
        this.a = new Writer(controller);
    }

    public static final class Writer {
        public final LogController controller;
        public final Output d = new Output();

        Writer(LogController controller) {
            this.controller = controller;
        }
    }

    public static final class Output {
        public LogSanitizer u;
    }
}
