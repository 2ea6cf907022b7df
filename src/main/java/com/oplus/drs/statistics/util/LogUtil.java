package com.oplus.drs.statistics.util;

import android.util.Log;

/** The statistics SDK's logger: messages come as Suppliers and are built only when printed. */
public final class LogUtil {

    private static volatile boolean sEnableLog;

    private LogUtil() {
    }

    /** Debug lines print only when enabled; info and errors always print. */
    public static void setEnableLog(boolean enable) {
        sEnableLog = enable;
    }

    public static void d(String tag, Supplier<String> message) {
        if (sEnableLog) {
            Log.d(tag, message.get());
        }
    }

    public static void i(String tag, Supplier<String> message) {
        Log.i(tag, message.get());
    }

    public static void e(String tag, Supplier<String> message) {
        Log.e(tag, message.get());
    }
}
