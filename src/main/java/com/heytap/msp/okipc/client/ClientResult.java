/*
 * Holds a decoded value; the cast is unchecked, so mismatches surface at use.
 */
package com.heytap.msp.okipc.client;

public final class ClientResult<T> {

    public final T value;

    @SuppressWarnings("unchecked")
    public ClientResult(Object result) {
        this.value = (T) result;
    }

}
