/*
 * Reads the app's own PackageInfo from the PackageManager on each call and returns its version
 * name or long version code; when the package cannot be found, the name is "" and the code is 0.
 */
package com.oplus.drs.statistics.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The app's own package version, as the recorded events carry it. */
public final class ApkInfoUtil {

    private ApkInfoUtil() {
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // A null versionName also yields "", so this method never returns null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0L : info.getLongVersionCode();
    }
}
