package com.oplus.drs.rom.sdk.comm;

import android.content.Context;

/** The statistics SDK's holder of the application context, set when the SDK is initialised. */
public final class AppCxt {

    private static volatile Context sContext;

    private AppCxt() {
    }

    public static void set(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getOrNull() {
        return sContext;
    }
}
