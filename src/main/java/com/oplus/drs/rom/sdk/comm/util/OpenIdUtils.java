package com.oplus.drs.rom.sdk.comm.util;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.gamesettings.util.DeviceUtil;

/**
 * The device's open ids. The DUID is the app's device id (DeviceIdUtil), or the one it saved last
 * ("duid" in the preferences file); no OUID or GUID source exists on this device build.
 */
public final class OpenIdUtils {

    private OpenIdUtils() {
    }

    public static String getDUID(Context context) {
        String id = null;
        try {
            id = DeviceUtil.INSTANCE.getDeviceIdUtil().getDeviceId();
        } catch (Throwable ignored) {
        }
        if (TextUtils.isEmpty(id)) {
            id = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("duid", null);
        }
        return id;
    }

    public static String getOUID(Context context) {
        return null;
    }

    public static String getGUID(Context context) {
        return null;
    }
}
