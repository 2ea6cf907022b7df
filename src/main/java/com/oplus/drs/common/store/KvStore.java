/*
 * Wraps one private SharedPreferences file, opened by name on each get call; reads pass the
 * default through and writes are committed with apply.
 */
package com.oplus.drs.common.store;

import android.content.Context;
import android.content.SharedPreferences;

/** A named key-value store of the SDK (a SharedPreferences file). */
public final class KvStore {

    private final SharedPreferences prefs;

    private KvStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static KvStore get(Context context, String name) {
        return new KvStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        // apply updates memory at once and writes to disk in the background, so a later read sees
        // the value, but no success result is reported.
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
