package n4;

import android.util.Log;

/** The router's logger: debug lines only while enabled; warnings always. */
public final class Logger {
    public static volatile boolean enabled;

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }
}
