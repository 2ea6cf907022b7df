// Stand-in for an obfuscated outside class the code names com.google.gson.internal.a_2 (not Gson).
// Two callers use it: the vendor device-id SDK (init, isSupported, getIds for the flags; flag 4 =
// DUID), here answered from the platform's Settings.Secure.ANDROID_ID; and physics/World, which
// keeps its scale constants frameInterval, epsilon and pixelsPerUnit here.
package com.google.gson.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

public final class a_2 {
    /** Physics: frame interval in seconds, epsilon, pixels per unit (set by physics.World). */
    public static float frameInterval = 1.0f / 60.0f;
    public static float epsilon;
    public static float pixelsPerUnit;

    private static volatile Context context;

    private a_2() {
    }

    /** The device ids the SDK was asked for. */
    public static final class Ids {
        private final String duid;

        Ids(String duid) {
            this.duid = duid;
        }

        public String getDUID() {
            return duid;
        }
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static boolean isSupported() {
        return context != null;
    }

    @SuppressLint("HardwareIds")
    public static Ids getIds(int flags) {
        Context ctx = context;
        String duid = (flags & 4) != 0 && ctx != null
                ? Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
        return new Ids(duid != null ? duid : "");
    }
}
