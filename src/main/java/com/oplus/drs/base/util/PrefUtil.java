package com.oplus.drs.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.gamesettings.util.DeviceUtil;

/**
 * Device ids for the log service. The DUID is the app's DeviceIdUtil value, or the one it saved
 * under "duid" in the "preferences" file; no OUID source exists, so it is "".
 */
public final class PrefUtil {

    private PrefUtil() {
    }

    public static String getDUID(Context context) {
        String duid = DeviceUtil.INSTANCE.getDeviceIdUtil().getDeviceId();
        if (TextUtils.isEmpty(duid) && context != null) {
            duid = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("duid", "");
        }
        return duid == null ? "" : duid;
    }

    public static String getOUID(Context context) {
        return "";
    }
}
