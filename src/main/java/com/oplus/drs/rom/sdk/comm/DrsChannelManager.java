package com.oplus.drs.rom.sdk.comm;

import android.content.Context;
import android.content.Intent;

import com.oplus.drs.rom.sdk.comm.strategy.IpcFailoverManager;

/** Which channel the events take: the DRS service of the other app, when it is installed. */
public final class DrsChannelManager {

    /** The action the DRS service binds for. */
    public static final String ACTION_DRS_CHANNEL = "com.oplus.framework.network.drs.action.DRS_CHANNEL";

    private DrsChannelManager() {
    }

    /** True when a service on the device answers the DRS channel action. */
    public static boolean isDrsInstalled() {
        Context context = AppCxt.getOrNull();
        return context != null
                && !context.getPackageManager().queryIntentServices(new Intent(ACTION_DRS_CHANNEL), 0).isEmpty();
    }

    /** Uploads go over IPC to the remote DRS service whenever it is installed. */
    public static boolean isConnectRemoteDrs() {
        return isDrsInstalled();
    }

    public static boolean isForceDcsOldChannelActive() {
        return getForceDcsOldRemainingMs() > 0;
    }

    public static long getForceDcsOldRemainingMs() {
        Context context = AppCxt.getOrNull();
        return context == null ? 0L : IpcFailoverManager.getForceDcsOldRemainingMs(context);
    }
}
