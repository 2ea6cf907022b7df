package w2;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.heytap.msp.ipc.common.exception.IPCBridgeException;

import v2.IpcModule;
import y2.ProxyFilter;

/** Sends calls with the module's stub and waits for the reply value. */
public class ParcelClient extends IpcClient {
    public final Parcelable stub;
    public ProxyFilter serverFilter;

    public ParcelClient(Context context, IpcModule ipcModule, Parcelable stub, Bundle options) {
        super(context, ipcModule, options);
        this.stub = stub;
    }

    /** The server filter picks the target; without one, the client's proxy filter does. */
    public Object send(Context context, IpcModule ipcModule, Parcelable stub, int methodId, Object[] args) throws IPCBridgeException {
        ServiceTarget target = findTarget(serverFilter != null ? serverFilter : proxyFilter);
        return transact(target, stub, methodId, args, false);
    }
}
