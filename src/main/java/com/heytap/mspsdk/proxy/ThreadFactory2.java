package com.heytap.mspsdk.proxy;

import android.os.Parcelable;

import w2.IpcClient;

/** The state of one proxied interface: its class, its stub, and the client built on first call. */
public final class ThreadFactory2 {
    public final Object target;
    public final Parcelable parcelable;
    public IpcClient client;

    public ThreadFactory2(Object target, Parcelable parcelable) {
        this.target = target;
        this.parcelable = parcelable;
    }
}
