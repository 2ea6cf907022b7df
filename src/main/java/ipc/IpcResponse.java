/*
 * Holds a reply's body, headers and status code, and turns a failed reply into an exception. Null
 * body or headers become empty values, so later reads need no null checks.
 */
package ipc;

import com.heytap.msp.okipc.exception.IPCException;
import com.heytap.msp.okipc.exception.IPCUnknownException;

import ipcerror.IpcExceptionFactory;

import java.nio.charset.StandardCharsets;

public final class IpcResponse {
    public final byte[] body;
    public final BundleMap headers;
    public final int statusCode;

    public final IPCException toException() {
        // The body is read as UTF-8 text and used as the error message.
        String message = new String(this.body, StandardCharsets.UTF_8);
        int code = this.statusCode;
        try {
            // The factory maps the status code to a specific exception type.
            return IpcExceptionFactory.create(code, message);
        } catch (Exception unused) {
            return new IPCUnknownException("code:" + code + ", msg:" + message);
        }
    }

    @Override
    public final String toString() {
        return "IPCRawResponse(statusCode=" + this.statusCode + ", headers=" + this.headers + ", body=" + new String(this.body) + ")";
    }

    public IpcResponse(byte[] body, BundleMap headers, int statusCode) {
        BundleMap resolvedHeaders;
        if (body == null) {
            body = new byte[0];
        }
        this.body = body;
        if (headers == null) {
            resolvedHeaders = new BundleMap();
        } else {
            resolvedHeaders = headers;
        }
        this.headers = resolvedHeaders;
        this.statusCode = statusCode;
    }
}
