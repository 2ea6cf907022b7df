// Stand-in for the feedback SDK's com.customer.feedback.sdk.util.LogUtil: android.util.Log.
package com.customer.feedback.sdk.util;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
