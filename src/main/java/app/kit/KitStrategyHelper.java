package app.kit;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.logging.LogController;

/**
 * Whether the log kit app can be used, and whether uploads go through it (kit mode) or through
 * this SDK; the kit's strategy (versions it needs, salvage model) and the controllers by app key.
 */
public final class KitStrategyHelper {

    private static final KitStrategyHelper INSTANCE = new KitStrategyHelper();

    public final AtomicBoolean kitStarted = new AtomicBoolean(false);
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final ConcurrentHashMap<String, LogController> controllerMap = new ConcurrentHashMap<>();
    public volatile Context context;
    public volatile boolean canAccessKit;
    public volatile boolean useKitMode;
    private final Strategy strategy = new Strategy();

    public static KitStrategyHelper getInstance() {
        return INSTANCE;
    }

    public static void debugLog(String msg) {
        Log.d("HLog_KitStrategyHelper", msg);
    }

    public void startKit(Context context) {
        if (kitStarted.compareAndSet(false, true)) {
            debugLog("start kit with " + context);
        }
    }

    public boolean isKitSupported() {
        return canAccessKit;
    }

    public boolean isKitMode() {
        return useKitMode;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    /** The kit's strategy; the defaults keep SDK mode (salvageModel 0). */
    public static final class Strategy {
        public long minSdkVer;
        public long minKitVerCode;
        public int salvageModel;
    }
}
