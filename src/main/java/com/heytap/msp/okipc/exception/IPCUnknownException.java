package com.heytap.msp.okipc.exception;

/** A failure status the client does not know. */
public class IPCUnknownException extends IPCException {

    public static final int CODE = -1;

    public IPCUnknownException(String message) {
        super(CODE, message);
    }
}
