/*
 * Bridges binder callbacks to an executor: onResult and onProgress are final and only post the
 * matching hook. Subclasses override onResponse or onIntermediate, which then run on the executor
 * rather than on the binder thread.
 */
package com.heytap.msp.okipc.client;

import com.heytap.msp.okipc.aidl.IChannelCallback;

import ipc.IpcIntermediate;
import ipc.IpcResponse;

import java.util.concurrent.Executor;

/** Receives a call's binder callbacks and hands them on as onIntermediate/onResponse on the executor. */
public abstract class IChannelCallbackWrapper extends IChannelCallback.Stub {

    private final Executor executor;

    protected IChannelCallbackWrapper(Executor executor) {
        this.executor = executor;
    }

    @Override
    public final void onResult(final IpcResponse response) {
        executor.execute(() -> onResponse(response));
    }

    @Override
    public final void onProgress(final IpcIntermediate intermediate) {
        executor.execute(() -> onIntermediate(intermediate));
    }

    /**
     * Both hooks default to no-ops, so a subclass overrides only the ones it uses.
     */
    public void onIntermediate(IpcIntermediate intermediate) {
    }

    public void onResponse(IpcResponse response) {
    }
}
