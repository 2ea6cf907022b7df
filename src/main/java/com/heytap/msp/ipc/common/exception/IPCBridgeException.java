package com.heytap.msp.ipc.common.exception;

/** A call over the IPC bridge failed: no server, no binder, or the remote side threw. */
public class IPCBridgeException extends Exception {
    public IPCBridgeException(String message) {
        super(message);
    }

    public IPCBridgeException(String message, Throwable cause) {
        super(message, cause);
    }
}
