package com.heytap.msp.okipc.client;

/**
 * Handle passed back to ClientResultCallback; it declares no methods.
 */
public interface ClientCall<T> {
}
