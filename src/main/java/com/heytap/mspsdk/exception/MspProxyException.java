package com.heytap.mspsdk.exception;

import com.heytap.msp.ipc.common.exception.IPCBridgeException;

/** A proxied call whose IPC bridge failed; the bridge exception is the cause. */
public class MspProxyException extends RuntimeException {
    public MspProxyException(IPCBridgeException cause) {
        super(cause.getMessage(), cause);
    }
}
