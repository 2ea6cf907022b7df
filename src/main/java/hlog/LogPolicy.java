package hlog;

import logfile.LogFileWriter;

/**
 * When the log files are written out: at once on a crash or when the app goes to the
 * background.
 */
public final class LogPolicy {

    public final LogFileWriter writer;

    public LogPolicy(LogFileWriter writer) {
        this.writer = writer;
    }

    public void flushNow() {
        if (writer != null) {
            writer.flushNow();
        }
    }
}
