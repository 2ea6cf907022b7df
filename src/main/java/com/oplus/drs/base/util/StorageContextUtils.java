package com.oplus.drs.base.util;

import android.content.Context;

/**
 * The context whose files and preferences the SDK uses: device-protected storage, so it works
 * before the user unlocks the device.
 */
public final class StorageContextUtils {

    private StorageContextUtils() {
    }

    public static Context getStorageContext(Context context) {
        if (context.isDeviceProtectedStorage()) {
            return context;
        }
        Context storage = context.createDeviceProtectedStorageContext();
        return storage == null ? context : storage;
    }
}
