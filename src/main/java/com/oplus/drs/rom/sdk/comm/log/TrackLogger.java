/*
 * Static logging facade over android.util.Log, where each level method first offers the message to
 * an optional ILogHook and writes to Log only when no hook takes it. Verbose and debug calls are
 * dropped unless sEnableLog is set, while info, warn and error are always emitted. The hook
 * receives the raw message and args, and only the default path formats them through fmt with
 * Locale.US. setEnableLog and setLogHook mark the configuration as explicit, after which
 * initIfUninitialized no longer changes anything.
 */
package com.oplus.drs.rom.sdk.comm.log;

import android.util.Log;

import androidx.annotation.Nullable;

import java.util.Locale;

public final class TrackLogger {

    public enum Level {
        V,
        D,
        I,
        W,
        E
    }

    private TrackLogger() {}

    /**
     * Starts false, so v and d output is discarded until one of the enabling calls runs; i, w and
     * e never read it.
     */
    private static volatile boolean sEnableLog;
    /** 区分 initIfUninitialized 与 setEnableLog/setLogHook；后者为显式设置，前者不可覆盖。 */
    private static volatile boolean sHasExplicitConfig;
    @Nullable
    private static volatile ILogHook sHook;

    public static void setEnableLog(boolean enable) {
        sHasExplicitConfig = true;
        sEnableLog = enable;
    }

    /** 若已调用过 setEnableLog 或 setLogHook 则不覆盖，保证显式设置优先。 */
    public static void initIfUninitialized(boolean enable) {
        // Any earlier setEnableLog or setLogHook call, even setLogHook(null), makes this a no-op.
        if (sHasExplicitConfig) {
            return;
        }
        sEnableLog = enable;
    }

    public static void setLogHook(@Nullable ILogHook hook) {
        sHasExplicitConfig = true;
        sHook = hook;
    }

    /**
     * A null msg yields "", and empty args return msg untouched so a literal % survives.
     * fmt("n=%d", [5]) gives "n=5", but fmt("n=%d", ["x"]) throws inside format and returns "n=%d"
     * unchanged.
     */
    private static String fmt(String msg, Object[] args) {
        if (msg == null) {
            return "";
        }
        if (args != null && args.length != 0) {
            try {
                return String.format(Locale.US, msg, args);
            } catch (Throwable ignored) {
                // Avoid crashing caller due to invalid format args.
                return msg;
            }
        }
        return msg;
    }

    private static boolean consumeByHook(Level level, String tag, String msg, @Nullable Throwable th, Object[] args) {
        // Reading the volatile into a local means a concurrent setLogHook(null) cannot clear it
        // between the null check and the call.
        ILogHook hook = sHook;
        if (hook == null) {
            return false;
        }
        try {
            switch (level) {
                case V:
                    return hook.v(tag, msg, th, args);
                case D:
                    return hook.d(tag, msg, th, args);
                case I:
                    return hook.i(tag, msg, th, args);
                case W:
                    return hook.w(tag, msg, th, args);
                case E:
                    return hook.e(tag, msg, th, args);
                default:
                    return false;
            }
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void v(String tag, String msg, Object... args) {
        v(tag, msg, null, args);
    }

    public static void v(String tag, String msg, @Nullable Throwable th, Object... args) {
        // Disabled verbose logging skips the hook as well, not only Log.
        if (!sEnableLog) {
            return;
        }
        if (consumeByHook(Level.V, tag, msg, th, args)) {
            return;
        }
        Log.v(tag, fmt(msg, args), th);
    }

    public static void d(String tag, String msg, Object... args) {
        d(tag, msg, null, args);
    }

    public static void d(String tag, String msg, @Nullable Throwable th, Object... args) {
        if (!sEnableLog) {
            return;
        }
        if (consumeByHook(Level.D, tag, msg, th, args)) {
            return;
        }
        Log.d(tag, fmt(msg, args), th);
    }

    public static void i(String tag, String msg, Object... args) {
        i(tag, msg, null, args);
    }

    public static void i(String tag, String msg, @Nullable Throwable th, Object... args) {
        // Unlike v and d, there is no sEnableLog check, so the hook and Log run regardless of that
        // flag.
        if (consumeByHook(Level.I, tag, msg, th, args)) {
            return;
        }
        Log.i(tag, fmt(msg, args), th);
    }

    public static void w(String tag, String msg, Object... args) {
        w(tag, msg, null, args);
    }

    public static void w(String tag, String msg, @Nullable Throwable th, Object... args) {
        if (consumeByHook(Level.W, tag, msg, th, args)) {
            return;
        }
        Log.w(tag, fmt(msg, args), th);
    }

    public static void e(String tag, String msg, Object... args) {
        e(tag, msg, null, args);
    }

    public static void e(String tag, String msg, @Nullable Throwable th, Object... args) {
        if (consumeByHook(Level.E, tag, msg, th, args)) {
            return;
        }
        Log.e(tag, fmt(msg, args), th);
    }
}
