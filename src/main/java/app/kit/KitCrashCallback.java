package app.kit;

/**
 * When a kit process dies, the kit is no longer used: uploads go through the SDK.
 */
public final class KitCrashCallback {

    public final KitStrategyHelper helper;

    public KitCrashCallback(KitStrategyHelper helper) {
        this.helper = helper;
    }

    public void onCrash(String processName) {
        KitStrategyHelper.debugLog("kit process died: " + processName);
        helper.canAccessKit = false;
        helper.useKitMode = false;
        helper.kitStarted.set(false);
    }
}
