package com.heytap.msp.okipc.exception;

/** A failed IPC call, with the status code it failed with. */
public class IPCException extends Exception {

    public final int code;

    public IPCException(int code, String message) {
        super(message);
        this.code = code;
    }

    public IPCException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
