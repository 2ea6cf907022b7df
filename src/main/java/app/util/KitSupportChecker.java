package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The log kit app (com.heytap.htms) is installed and carries the kit version meta-data.
 */
public final class KitSupportChecker {

    private KitSupportChecker() {
    }

    public static boolean isSupported(Context context) {
        try {
            android.os.Bundle meta = context.getPackageManager()
                    .getApplicationInfo("com.heytap.htms", PackageManager.GET_META_DATA).metaData;
            return meta != null && meta.containsKey("kit_hlog_vercode");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
