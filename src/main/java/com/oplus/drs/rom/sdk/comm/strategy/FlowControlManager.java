package com.oplus.drs.rom.sdk.comm.strategy;

import android.content.Context;

import com.oplus.drs.common.store.KvStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Server flow control: an app id the service refused is blocked for the rest of that day. */
public final class FlowControlManager {

    private static final String STORE = "drs_flow_control";
    private static final String KEY_PREFIX = "flow_control_date_";

    private final KvStore store;

    public FlowControlManager(Context context) {
        this.store = KvStore.get(context, STORE);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public void markFlowControlTriggered(String appId) {
        store.putString(KEY_PREFIX + appId, today());
    }

    public boolean isFlowControlActive(String appId) {
        return today().equals(getFlowControlDate(appId));
    }

    /** The day the app id was last blocked, or null. */
    public String getFlowControlDate(String appId) {
        return store.getString(KEY_PREFIX + appId, null);
    }
}
