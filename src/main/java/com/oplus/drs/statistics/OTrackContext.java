package com.oplus.drs.statistics;

import android.content.Context;

import com.oplus.drs.rom.sdk.comm.AppCxt;

import app.gamesettings.util.SharedPrefs;

/** The user's consent to the statistics: the privacy statement accepted in the app. */
public final class OTrackContext {

    private OTrackContext() {
    }

    public static boolean isCatPassed() {
        Context context = AppCxt.getOrNull();
        return context != null
                && SharedPrefs.INSTANCE.getBoolean(context, "privacy_policy_state", false);
    }
}
