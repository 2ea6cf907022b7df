package hlog;

/**
 * One log line for the file writer: level 1..5 (v, d, i, w, e), tag, message and the time it
 * was made.
 */
public final class LogRecord {
    public final byte level;
    public final String tag;
    public final String msg;
    public final boolean localOnly;
    public final long time = System.currentTimeMillis();
    public final String thread = Thread.currentThread().getName();

    public LogRecord(byte level, String tag, String msg) {
        this(level, tag, msg, false);
    }

    public LogRecord(byte level, String tag, String msg, boolean localOnly) {
        this.level = level;
        this.tag = tag;
        this.msg = msg;
        this.localOnly = localOnly;
    }
}
