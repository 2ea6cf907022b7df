package kit;

import android.content.Context;
import android.os.Bundle;

import app.provider.KitProviderClient;

/**
 * Asks the log kit app to upload a trace task's logs through its provider.
 */
public final class KitClient {

    private KitClient() {
    }

    public static void requestUpload(Context context, String business, String traceId) {
        String authority = new KitProviderClient(context, null).getAuthority();
        if (authority.isEmpty()) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("business", business);
        extras.putString("traceId", traceId);
        context.getContentResolver().call(authority, "requestUpload", traceId, extras);
    }
}
