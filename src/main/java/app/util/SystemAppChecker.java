package app.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the process the logger runs in: its context, name, whether it is a system or
 * debuggable app.
 */
public final class SystemAppChecker {

    public static Context appContext;
    public static Context application;
    public static long versionCode;

    private SystemAppChecker() {
    }

    public static void setContext(Context context) {
        if (context == null) {
            return;
        }
        appContext = context;
        if (context instanceof Application) {
            application = context;
        } else if (context.getApplicationContext() instanceof Application) {
            application = context.getApplicationContext();
        }
    }

    public static String getProcessName(Context context) {
        String name = Application.getProcessName();
        return name != null ? name : context.getPackageName();
    }

    /** The part of the process name after ':' ("" in the main process). */
    public static String getSuffix(Context context) {
        String name = getProcessName(context);
        int colon = name.indexOf(':');
        return colon < 0 ? "" : name.substring(colon + 1);
    }

    public static boolean isDebug() {
        return appContext != null
                && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isSystemApp() {
        return appContext != null
                && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
