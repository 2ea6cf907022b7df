/*
 * Sends one-way calls: invoke picks a target through proxyFilter and transacts with no stub and
 * FLAG_ONEWAY, so nothing comes back.
 */
package w2;

import android.content.Context;
import android.os.Bundle;

import com.heytap.msp.ipc.common.exception.IPCBridgeException;

import v2.IpcModule;

/** Sends calls one way: no reply is awaited. */
public final class SimpleClient extends IpcClient {
    public SimpleClient(Context context, IpcModule ipcModule, Bundle options) {
        super(context, ipcModule, options);
    }

    /**
     * Throws IPCBridgeException when proxyFilter is null or picks no target with a binder.
     */
    public void invoke(int methodId, Object[] args) throws IPCBridgeException {
        transact(findTarget(proxyFilter), null, methodId, args, true);
    }
}
