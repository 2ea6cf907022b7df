/*
 * Names each failure status the service can answer with and pairs it with its HTTP-style numeric
 * code, which getStatusCode returns.
 */
package com.heytap.msp.okipc.exception;

/** The failure statuses the IPC service answers with. */
public enum IPCServerExceptionType {
    BAD_REQUEST(400),
    PERMISSION_DENIED(403),
    METHOD_NOT_FOUND(404),
    TIMEOUT(408),
    SERVER_ERROR(500),
    SERVICE_UNAVAILABLE(503);

    private final int statusCode;

    IPCServerExceptionType(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
