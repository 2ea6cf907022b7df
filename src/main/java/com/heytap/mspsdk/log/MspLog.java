package com.heytap.mspsdk.log;

import android.util.Log;

/** The SDK's log: iIgnore lines show only while enabled; errors always. */
public final class MspLog {
    public static volatile boolean enabled;

    public static void iIgnore(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
