package com.oplus.drs.rom.sdk.comm.util;

import android.content.Context;

/** The signed-in account's token. The app has no account service, so there is none. */
public final class UserTokenHelper {

    private UserTokenHelper() {
    }

    public static String getUserToken(Context context) {
        return null;
    }
}
