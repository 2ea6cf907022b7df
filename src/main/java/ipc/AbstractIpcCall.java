package ipc;

import com.heytap.msp.okipc.aidl.IChannelCallback;

/** A call with its request, the binder callback the reply comes to, and the reply. */
public abstract class AbstractIpcCall implements IpcCall {
    public IpcRequest request;
    public IChannelCallback callback;
    public IpcResponse response;

    public abstract void fail(Throwable e);
}
