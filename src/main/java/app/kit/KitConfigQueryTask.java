/*
 * Asks the kit app's provider for this app's config through a ContentResolver call with method
 * "queryConfig" and the app key. The "kitconfig" string of the reply is passed to
 * ResultUtil.syncKitStrategyConfig.
 */
package app.kit;

import android.content.Context;
import android.os.Bundle;

import app.provider.KitProviderClient;

/**
 * Asks the kit's provider for this app's kit config and hands it on as the strategy broadcast.
 */
public final class KitConfigQueryTask implements Runnable {

    public final KitStrategyHelper helper;
    public final Context context;
    public final String appKey;

    public KitConfigQueryTask(KitStrategyHelper helper, Context context, String appKey) {
        this.helper = helper;
        this.context = context;
        this.appKey = appKey;
    }

    @Override
    public void run() {
        try {
            String authority = new KitProviderClient(context, null).getAuthority();
            // An empty authority means the kit app is not installed, so nothing is asked.
            if (authority.isEmpty()) {
                return;
            }
            Bundle result = context.getContentResolver().call(authority, "queryConfig", appKey, null);
            if (result != null) {
                ResultUtil.syncKitStrategyConfig(result.getString("kitconfig"));
            }
        } catch (Throwable e) {
            // Any failure, including a missing or refusing provider, is only logged, so run never
            // throws.
            KitStrategyHelper.debugLog("queryConfig failed: " + e);
        }
    }
}
