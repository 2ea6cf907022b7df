// Stand-in for an obfuscated outside class the code names com.google.gson.internal.a_2 (not Gson).
// Two callers use it: the vendor device-id SDK (x = initialize, y = is supported, w = the ids for
// the flags; flag 4 = DUID), here answered from the platform's Settings.Secure.ANDROID_ID; and
// physics/World, which keeps its scale constants J, K and L here.
package com.google.gson.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

public final class a_2 {
    /** Physics: frame interval in seconds, epsilon, pixels per unit (set by physics.World). */
    public static float J = 1.0f / 60.0f;
    public static float K;
    public static float L;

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

    public static void x(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static boolean y() {
        return context != null;
    }

    @SuppressLint("HardwareIds")
    public static Ids w(int flags) {
        Context ctx = context;
        String duid = (flags & 4) != 0 && ctx != null
                ? Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
        return new Ids(duid != null ? duid : "");
    }
}
