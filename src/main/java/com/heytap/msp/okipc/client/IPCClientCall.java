/*
 * Represents one IPC request on the client and turns its outcomes into calls on the user's
 * ClientResultCallback. fail reports the first failure to the event listener. When the attached
 * channel callback is a CallbackWrapper, fail also reports it to onFailure. CallbackWrapper
 * receives the server response, records it on the call and signals callEnd. It then either reports
 * a non-200 status as an IPCException, or converts the body with the RealClientCall's converter
 * and delivers it through onResponse. Exceptions thrown by user callbacks are swallowed.
 */
package com.heytap.msp.okipc.client;

import com.heytap.msp.okipc.aidl.IChannelCallback;
import com.heytap.msp.okipc.exception.IPCException;

import ipc.AbstractIpcCall;
import ipc.IpcCallback;
import ipc.IpcIntermediate;
import ipc.IpcRequest;
import ipc.IpcResponse;
import listener.ClientErrorListener;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Call object for one IPC request; its fail() and CallbackWrapper route outcomes back to the
 * enqueuing ClientResultCallback.
 */
public final class IPCClientCall extends AbstractIpcCall {

    public final IPCClient client;
    /**
     * Set once by fail, so repeated failures (for example a disconnect after a chain error) reach
     * the listeners only once.
     */
    public final AtomicBoolean failed = new AtomicBoolean(false);
    /**
     * Replaced by the client's callFactory when RealClientCall.createCall builds the call; NONE
     * ignores every event.
     */
    public CallEventListener eventListener = CallEventListener.NONE;

    public IPCClientCall(IPCClient client, IpcRequest request) {
        this.client = client;
        super.request = request;
    }

    @Override
    public final void fail(Throwable e) {
        if (failed.compareAndSet(false, true)) {
            eventListener.callFailed(this, e);
            try {
                // Only a callback that implements ClientErrorListener, such as CallbackWrapper,
                // learns of client-side errors; other callbacks hear nothing.
                IChannelCallback callback = this.callback;
                if (callback instanceof ClientErrorListener) {
                    ((ClientErrorListener) callback).onClientError(e);
                }
            } catch (Throwable ignored) {
                // callback errors are not passed back to the caller
            }
        }
    }

    /**
     * Delivers server responses and client errors to the ClientResultCallback held in a
     * RealClientCall.CallbackAdapter.
     */
    public static class CallbackWrapper extends IChannelCallbackWrapper implements ClientErrorListener {

        IpcCallback callback;
        IPCClientCall call;

        public CallbackWrapper(final IPCClientCall call, IpcCallback callback, Executor executor) {
            super(executor);
            this.callback = callback;
            this.call = call;
        }

        @Override
        public void onClientError(Throwable t) {
            try {
                // Assumes the adapter supplied by RealClientCall.enqueue; any other callback type
                // throws ClassCastException here, and that exception is ignored.
                final RealClientCall.CallbackAdapter ca = (RealClientCall.CallbackAdapter) callback;
                ca.clientCallback.onFailure(ca.outer, t);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onIntermediate(IpcIntermediate intermediate) {
            super.onIntermediate(intermediate);
        }

        @Override
        public void onResponse(final IpcResponse response) {
            super.onResponse(response);

            IPCClientCall call = this.call;
            call.response = response;
            call.eventListener.callEnd(call);

            RealClientCall.CallbackAdapter ca;
            RealClientCall outer;
            // report server side error
            try {
                // Only a status of exactly 200 counts as success here. Any other status, such as
                // 204 or 500, becomes an IPCException delivered through onFailure, and nothing
                // further runs.
                if (!(response.statusCode == 200)) {
                    IPCException error = response.toException();
                    final RealClientCall.CallbackAdapter failedCa = (RealClientCall.CallbackAdapter) callback;
                    failedCa.clientCallback.onFailure(failedCa.outer, error);
                    return;
                }
                ca = (RealClientCall.CallbackAdapter) callback;
                outer = ca.outer;
            } catch (Throwable ignored) {
                return;
            }

            final ClientResultCallback cb = ca.clientCallback;
            ClientResult result = null;
            try {
                byte[] data = response.body;
                int statusCode = response.statusCode;
                if (statusCode >= 200 && statusCode < 300) {
                    try {
                        // The RealClientCall's converter decodes the raw body; an IOException
                        // yields a result with a null value instead of a failure.
                        Object value = outer.converter.convert(data);
                        result = new ClientResult<>(value);
                    } catch (IOException e) {
                        result = new ClientResult<>(null);
                    }
                } else {
                    result = new ClientResult<>(null);
                }
            } catch (Throwable t) {
                // A conversion that throws is reported by onFailure alone.
                try {
                    cb.onFailure(ca.outer, t);
                } catch (Throwable ignored) {
                }
                return;
            }

            try {
                // Reached only with a result built above; errors from onResponse are swallowed
                // like every other callback error.
                cb.onResponse(outer, result);
            } catch (Throwable ignored) {
            }
        }
    }
}
