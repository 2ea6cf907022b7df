package ipcerror;

import com.heytap.msp.okipc.exception.IPCException;
import com.heytap.msp.okipc.exception.IPCServerExceptionType;

/** Turns a failure status of the IPC service into its exception. */
public final class IpcExceptionFactory {

    private IpcExceptionFactory() {
    }

    /** Throws IllegalArgumentException for a status that is not a known server failure. */
    public static IPCException create(int status, String msg) {
        for (IPCServerExceptionType type : IPCServerExceptionType.values()) {
            if (type.getStatusCode() == status) {
                return new IPCException(status, type.name() + ": " + msg);
            }
        }
        throw new IllegalArgumentException("unknown status " + status);
    }
}
