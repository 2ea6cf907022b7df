package com.heytap.mspsdk.core;

import android.content.Context;

/** Holds the application context that MspSdk.init sets. */
public final class MspCore {
    public static Context context;
}
