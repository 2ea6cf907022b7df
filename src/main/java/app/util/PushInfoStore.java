package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.oplus.drs.base.DrsRuntime;

/**
 * The logger's key-value store (preferences file "hlog_push_info"): pushed trace tasks, the log
 * directories and deadlines. It opens on the logger's context, or DrsRuntime's before that is
 * set; without either, reads give "" and writes do nothing.
 */
public final class PushInfoStore {

    private static PushInfoStore instance;

    public SharedPreferences prefs;

    public static synchronized PushInfoStore getInstance() {
        if (instance == null) {
            instance = new PushInfoStore();
        }
        if (instance.prefs == null) {
            Context context = SystemAppChecker.appContext != null ? SystemAppChecker.appContext : DrsRuntime.context();
            if (context != null) {
                instance.prefs = context.getSharedPreferences("hlog_push_info", Context.MODE_PRIVATE);
            }
        }
        return instance;
    }

    public String getString(String key) {
        return prefs == null ? "" : prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public void putLong(String key, long value) {
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }
}
