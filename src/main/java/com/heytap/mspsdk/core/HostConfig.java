package com.heytap.mspsdk.core;

/** The host a proxy talks to: the package whose service target is chosen. */
public final class HostConfig {
    public final String packageName;

    public HostConfig(String packageName) {
        this.packageName = packageName;
    }
}
