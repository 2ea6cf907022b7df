package com.heytap.msp.okipc.exception;

/** The call could not be created (e.g. no channel to send it on). */
public class ClientCallCreateException extends IPCException {

    public static final int CODE = -2;

    public ClientCallCreateException(Exception cause) {
        super(CODE, "create call failed: " + cause.getMessage(), cause);
    }
}
