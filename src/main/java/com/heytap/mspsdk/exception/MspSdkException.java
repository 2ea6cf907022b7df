package com.heytap.mspsdk.exception;

/** An SDK error with its code (2007: bad module interface, 2008: method without IpcMethod). */
public class MspSdkException extends RuntimeException {
    public final int code;

    public MspSdkException(int code, String message) {
        super(message);
        this.code = code;
    }
}
