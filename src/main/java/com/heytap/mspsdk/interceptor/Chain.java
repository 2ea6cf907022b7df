package com.heytap.mspsdk.interceptor;

import java.util.List;

/** A request on its way through a list of interceptors, at position index. */
public final class Chain<Req, Resp> {
    public final List<Interceptor<Req, Resp>> interceptors;
    public final int index;
    public final Req request;

    public Chain(List<Interceptor<Req, Resp>> interceptors, int index, Req request) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
    }

    /** Hands the request to the interceptor at index, with a chain positioned after it. */
    public Resp proceed(Req request) {
        return interceptors.get(index).intercept(new Chain<>(interceptors, index + 1, request));
    }
}
