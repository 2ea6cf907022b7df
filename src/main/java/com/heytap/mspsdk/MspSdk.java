package com.heytap.mspsdk;

import android.content.Context;
import android.util.Log;

import com.heytap.mspsdk.core.MspCore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Entry point of the MSP SDK: init keeps the application context; log writes the SDK's log line. */
public final class MspSdk {
    /** Told when a watched MSP process dies. */
    public interface ProcessCrashListener {
        void onProcessCrash(String processName);
    }

    public static final Map<String, List<ProcessCrashListener>> crashListeners = new ConcurrentHashMap<>();

    public static void init(Context context) {
        MspCore.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void addMspProcessCrashListener(Context context, String processName, ProcessCrashListener listener) {
        crashListeners.computeIfAbsent(processName, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Writes one log line at the android.util.Log level given. */
    public static void log(int level, String tag, String msg) {
        Log.println(level, tag, msg == null ? "" : msg);
    }
}
