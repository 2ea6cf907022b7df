/*
 * Reads the running package's PackageInfo through the package manager; each method catches any
 * Throwable and answers "" instead of failing.
 */
package com.oplus.drs.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Version facts of the running package; "" when the package manager cannot tell.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** "packageName_versionName_versionCode", e.g. "com.example_1.2_12". */
    public static String getVersionInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode exists only from API 28; on older devices it throws
            // NoSuchMethodError, which the catch turns into "".
            return context.getPackageName() + "_" + info.versionName + "_" + info.getLongVersionCode();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName is returned as "".
            return name == null ? "" : name;
        } catch (Throwable e) {
            return "";
        }
    }
}
