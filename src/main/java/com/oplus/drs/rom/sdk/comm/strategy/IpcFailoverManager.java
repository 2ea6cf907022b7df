/*
 * The failure counters are static atomics, one per type, that live only as long as the process,
 * while each window's end time is written to the store and so lasts across restarts. Callers
 * report each IPC outcome through onIpcCallFailed or onIpcCallSuccess and check the force methods
 * before choosing a channel.
 */
package com.oplus.drs.rom.sdk.comm.strategy;

import android.content.Context;

import com.oplus.drs.common.store.KvStore;
import com.oplus.drs.core.model.TrackType;
import com.oplus.drs.rom.sdk.comm.log.TrackLogger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts IPC failures in a row per channel type. After MAX_FAILURES of them the type is sent to
 * its old channel for a while: DCS events to the old DCS channel, OBUS events to standalone.
 * The windows end at a time stored in "drs_sdk_storage".
 */
public final class IpcFailoverManager {

    private static final String TAG = "DRS_SDK_COMMON_IpcFailover";
    private static final String STORE = "drs_sdk_storage";
    private static final String KEY_FORCE_DCS_OLD_UNTIL = "ipc_force_dcs_old_until_ms";
    private static final String KEY_FORCE_STANDALONE_UNTIL = "ipc_force_standalone_until_ms";
    private static final int MAX_FAILURES = 3;
    /**
     * 30 minutes, that is 1,800,000 ms.
     */
    private static final long FORCE_WINDOW_MS = 30 * 60 * 1000L;

    private static final AtomicInteger DCS_FAILURES = new AtomicInteger();
    private static final AtomicInteger OBUS_FAILURES = new AtomicInteger();

    private IpcFailoverManager() {
    }

    /**
     * Any type other than DCS uses the OBUS counter.
     */
    private static AtomicInteger failures(TrackType type) {
        return type == TrackType.DCS ? DCS_FAILURES : OBUS_FAILURES;
    }

    private static long remaining(Context context, String key) {
        long until = KvStore.get(context, STORE).getLong(key, 0L);
        long now = System.currentTimeMillis();
        // 0 when no end time is stored (default 0) or it has passed; an end time 5000 ms ahead
        // gives 5000.
        return until <= now ? 0L : until - now;
    }

    public static long getForceDcsOldRemainingMs(Context context) {
        return remaining(context, KEY_FORCE_DCS_OLD_UNTIL);
    }

    public static boolean isForceDcsOldChannelActive(Context context) {
        return getForceDcsOldRemainingMs(context) > 0;
    }

    public static boolean isForceStandaloneActive(Context context, TrackType type) {
        // Only OBUS can be forced to standalone, so DCS gets false even while that window runs.
        return type == TrackType.OBUS && remaining(context, KEY_FORCE_STANDALONE_UNTIL) > 0;
    }

    public static void onIpcCallFailed(Context context, TrackType type, String reason) {
        int count = failures(type).incrementAndGet();
        TrackLogger.w(TAG, "ipc call failed (%s in a row), type=%s, reason=%s", count, type, reason);
        // On the third failure in a row the counter goes back to 0 and the window ends at now + 30
        // minutes; a later failure starts again from 1, and three more restart the window from
        // that moment.
        if (count >= MAX_FAILURES) {
            failures(type).set(0);
            String key = type == TrackType.DCS ? KEY_FORCE_DCS_OLD_UNTIL : KEY_FORCE_STANDALONE_UNTIL;
            KvStore.get(context, STORE).putLong(key, System.currentTimeMillis() + FORCE_WINDOW_MS);
            TrackLogger.w(TAG, "too many ipc failures, %s leaves the ipc channel for %s ms", type, FORCE_WINDOW_MS);
        }
    }

    public static void onIpcCallSuccess(TrackType type) {
        failures(type).set(0);
    }
}
