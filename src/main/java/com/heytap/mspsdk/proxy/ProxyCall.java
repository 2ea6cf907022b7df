package com.heytap.mspsdk.proxy;

import android.os.Bundle;

import com.heytap.mspsdk.core.HostConfig;

import java.lang.reflect.Method;

/** One call on a proxied interface: the host, the interface class, the method and its arguments. */
public final class ProxyCall {
    public final HostConfig hostConfig;
    public final Object target;
    public final Method method;
    public final Bundle options;
    public final Object[] args;

    public ProxyCall(HostConfig hostConfig, Object target, Method method, Bundle options, Object[] args) {
        this.hostConfig = hostConfig;
        this.target = target;
        this.method = method;
        this.options = options;
        this.args = args;
    }
}
