package com.heytap.mspsdk.proxy;

import android.os.Parcelable;

import w2.IpcClient;

/** The state of one proxied interface: its class, its stub, and the client built on first call. */
public final class ProxyState {
    public final Object target;
    public final Parcelable parcelable;
    public IpcClient client;

    public ProxyState(Object target, Parcelable parcelable) {
        this.target = target;
        this.parcelable = parcelable;
    }
}
