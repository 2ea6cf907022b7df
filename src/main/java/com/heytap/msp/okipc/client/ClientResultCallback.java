/*
 * Receives a call's outcome: a converted result or a failure.
 */
package com.heytap.msp.okipc.client;

public interface ClientResultCallback<T> {
    void onResponse(ClientCall<T> call, ClientResult<T> result);

    void onFailure(ClientCall<T> call, Throwable t);
}
