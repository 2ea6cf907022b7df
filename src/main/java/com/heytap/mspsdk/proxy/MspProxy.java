package com.heytap.mspsdk.proxy;

/** The router's MSP proxy handle, shared by every PrinodorContext. */
public final class MspProxy {
}
