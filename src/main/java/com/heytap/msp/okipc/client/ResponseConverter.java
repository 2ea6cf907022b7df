package com.heytap.msp.okipc.client;

import java.io.IOException;

/** Turns a response body into the value the caller wants. */
public interface ResponseConverter<F, T> {
    T convert(F from) throws IOException;
}
