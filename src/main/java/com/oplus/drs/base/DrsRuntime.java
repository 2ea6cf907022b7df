/*
 * Keeps process-wide runtime state in static fields: the application context, a storage context,
 * the channel mode and cached version strings. init must run first; before it, context() and
 * storageContext() return null and the mode stays STANDALONE. init picks the mode from the package
 * name, and the storage context depends on that mode. getAppVersionInfo caches its first non-empty
 * lookup, while getSdkVersionName prefers a name set from outside in standalone mode.
 */
package com.oplus.drs.base;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.drs.base.util.AppUtils;
import com.oplus.drs.base.util.StorageContextUtils;

public class DrsRuntime {
    private static ChannelMode sChannelMode = ChannelMode.STANDALONE;
    private static Context sContext;
    private static Context sStorageContext;

    private static volatile String sAppVersionInfo;
    private static final Object sAppInfoLock = new Object();
    private static volatile String sSdkVersionName = "";

    public static ChannelMode channelMode() {
        return sChannelMode;
    }

    public static Context context() {
        return sContext;
    }

    public static String getAppVersionInfo(Context context) {
        if (!TextUtils.isEmpty(sAppVersionInfo)) {
            return sAppVersionInfo;
        }
        // Only the lock holder runs the lookup; if it yields an empty string, the next call
        // queries again.
        synchronized (sAppInfoLock) {
            // 再次检查，双重校验
            if (TextUtils.isEmpty(sAppVersionInfo)) {
                sAppVersionInfo = AppUtils.getVersionInfo(context);
            }
            return sAppVersionInfo;
        }
    }

    public static String getSdkVersionName() {
        // In STANDALONE mode with a name set via setSdkVersionName, that name wins; otherwise the
        // version name is read from the context, and the stored name is only a fallback when init
        // never ran.
        if (sChannelMode == ChannelMode.STANDALONE
                && !TextUtils.isEmpty(sSdkVersionName)) {
            //独立部署环境下，sSdkVersionName 外部采集
            return sSdkVersionName;
        } else if (sContext != null) {
            return AppUtils.getVersionName(sContext);
        } else {
            return sSdkVersionName;
        }
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // Keeps the application context so the static field does not hold on to a shorter-lived
        // context.
        sContext = context.getApplicationContext();
        resolveChannelMode(sContext);
        if (channelMode() == ChannelMode.DRS) {
            sStorageContext = StorageContextUtils.getStorageContext(context);
        } else {
            // Here the caller's context is stored as passed, not its application context.
            sStorageContext = context;
        }
    }

    private static void resolveChannelMode(Context context) {
        try {
            String packageName = context.getPackageName();
            if ("com.oplus.framework.network.drs".equals(packageName)) {
                sChannelMode = ChannelMode.DRS;
            } else {
                sChannelMode = ChannelMode.STANDALONE;
            }
        } catch (Throwable ignored) {
            // Any failure while reading the package name falls back to STANDALONE.
            sChannelMode = ChannelMode.STANDALONE;
        }
    }

    public static void setSdkVersionName(String sdkVersionName) {
        // Null or empty names are ignored, so a stored name can be replaced but never cleared.
        if (!TextUtils.isEmpty(sdkVersionName)) {
            sSdkVersionName = sdkVersionName;
        }
    }

    public static Context storageContext() {
        return sStorageContext;
    }
}
