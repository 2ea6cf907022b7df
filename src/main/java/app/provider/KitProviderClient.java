package app.provider;

import android.content.Context;

import com.opos.process.bridge.client.BaseProviderClient;

/**
 * Client of the log kit's provider in the kit app (com.heytap.htms): its authority, or "" when
 * the kit app is not installed.
 */
public final class KitProviderClient extends BaseProviderClient {

    public static final String AUTHORITY = "com.heytap.htms.hlog.provider";

    public KitProviderClient(Context context, Object options) {
        super(context, options);
    }

    @Override
    public String getAuthority() {
        return context.getPackageManager().resolveContentProvider(AUTHORITY, 0) != null ? AUTHORITY : "";
    }
}
