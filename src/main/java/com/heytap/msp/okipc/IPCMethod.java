package com.heytap.msp.okipc;

/** How a request reaches the other process: through a content provider or a bound service. */
public enum IPCMethod {
    Provider,
    Service
}
