package com.heytap.mspsdk.interceptor;

/** One step of a call chain: answers the chain's request, or passes it on with chain.proceed. */
public interface Interceptor<Req, Resp> {
    Resp intercept(Chain<Req, Resp> chain);
}
