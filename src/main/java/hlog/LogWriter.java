package hlog;

/**
 * Takes log records for the log files.
 */
public interface LogWriter {

    boolean isReady();

    void append(LogRecord record);
}
