package com.oplus.drs.rom.sdk.comm.rule;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.drs.common.store.KvStore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server rules applied before an event is cached. The rules of an app code are kept in the
 * store "drs_sdk_rule" under "blocked_events_<appCode>": a comma-separated list of
 * "group/eventId" that are not collected. An event without a DUID (the user has not agreed to the
 * statistics) is not collected either.
 */
public final class SdkRuleManager {

    private static final String STORE = "drs_sdk_rule";
    private static final String KEY_BLOCKED_PREFIX = "blocked_events_";
    private static final SdkRuleManager INSTANCE = new SdkRuleManager();

    private final Map<String, Set<String>> blocked = new ConcurrentHashMap<>();

    private SdkRuleManager() {
    }

    public static SdkRuleManager getInstance() {
        return INSTANCE;
    }

    /** Loads the rules of the app code. */
    public void init(Context context, String appCode) {
        String list = KvStore.get(context, STORE).getString(KEY_BLOCKED_PREFIX + appCode, "");
        Set<String> set = new HashSet<>();
        if (!TextUtils.isEmpty(list)) {
            set.addAll(Arrays.asList(list.split(",")));
        }
        blocked.put(String.valueOf(appCode), set);
    }

    public boolean shouldUpload(String appCode, String group, String eventId, String duid) {
        if (TextUtils.isEmpty(duid)) {
            return false;
        }
        Set<String> set = blocked.get(String.valueOf(appCode));
        return set == null || !set.contains(group + "/" + eventId);
    }
}
