package com.heytap.msp.okipc.client;

/**
 * Handle passed back to ClientCallback2; it declares no methods.
 */
public interface ClientCall<T> {
}
