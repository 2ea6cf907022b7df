// Stand-in for the process bridge's com.opos.process.bridge.client.BaseProviderClient: a client of
// a provider in another app, named by its authority.
package com.opos.process.bridge.client;

import android.content.Context;

public abstract class BaseProviderClient {
    protected final Context context;
    protected final Object options;

    public BaseProviderClient(Context context, Object options) {
        this.context = context;
        this.options = options;
    }

    public abstract String getAuthority();
}
