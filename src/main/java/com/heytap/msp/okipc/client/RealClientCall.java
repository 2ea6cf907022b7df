/*
 * Builds and starts an IPCClientCall for a prepared request. createCall fills in the sender
 * package and a default channel, then creates the call with its event listener. The default
 * channel is the client's provider authority or its service action, depending on the method.
 * enqueue creates that call once and wraps the user's callback so results come back through
 * IPCClientCall.CallbackWrapper. It then submits an InterceptorChainRunner to the client's
 * executor.
 */
package com.heytap.msp.okipc.client;

import android.text.TextUtils;

import com.heytap.msp.okipc.IPCMethod;
import com.heytap.msp.okipc.exception.ClientCallCreateException;

import ipc.IpcCallback;
import ipc.IpcRequest;

import java.util.concurrent.RejectedExecutionException;

public final class RealClientCall<T> implements ClientCall<T> {


    public final IPCClient client;
    public final ResponseConverter<byte[], T> converter;
    public final IpcRequest callConfig;
    public IPCClientCall call;

    public RealClientCall(IpcRequest callConfig,
                          IPCClient client,
                          ResponseConverter<byte[], T> converter) {
        this.callConfig = callConfig;
        this.client = client;
        this.converter = converter;
    }


    public final IPCClientCall createCall() {
        IPCClient client = this.client;

        /*
            1. auth是否为空，若为空，使用默认值
         */
        IpcRequest request = callConfig;
        // callConfig is edited in place, so the stored request keeps the filled-in sender and
        // channel afterwards.
        request.from = client.context.getPackageName();
        if (TextUtils.isEmpty(request.channel)) {
            if (request.method == IPCMethod.Provider) {
                String auth = client.providerAuthority;
                if (auth == null || auth.isEmpty()) {
                    auth = "";
                }
                request.channel = auth;

            } else if (request.method == IPCMethod.Service) {
                String action = client.serviceAction;
                if (action == null || action.isEmpty()) {
                    action = "";
                }
                request.channel = action;
            }
        }

        // Reached with an empty channel when no default applies: the method is neither Provider
        // nor Service, or the authority or action is empty. enqueue turns the resulting exception
        // into ClientCallCreateException.
        if (TextUtils.isEmpty(request.channel)) {
            throw new IllegalArgumentException("authOrAction is empty");
        }

        /*
            2. 创建call，通过工厂创建事件监听
         */
        IPCClientCall call = new IPCClientCall(client, request);
        call.eventListener = client.callFactory.create(call);

        return call;
    }


    /**
     * 同步处理，保证多线程安全。
     */
    public final void enqueue(final ClientResultCallback<T> callback) {
        IPCClientCall call;
        synchronized (this) {
            // The call is created only on the first enqueue; later enqueues reuse it and replace
            // its callback.
            if (this.call == null) {
                try {
                    this.call = call = createCall();
                } catch (Exception e) {
                    callback.onFailure(this, new ClientCallCreateException(e));
                    return;
                }

            } else {
                call = this.call;
            }
        }


        /*
            1. 创建callback包装上callback
         */
        final IpcCallback adapter = new CallbackAdapter<>(this, callback);
        call.callback = new IPCClientCall.CallbackWrapper(call, adapter, call.client.callbackExecutor);

        /*
            2. run
         */
        try {
            call.client.executor.execute(new InterceptorChainRunner(call.client, call));
        } catch (RejectedExecutionException e) {
            // A rejected submission fails the call, which reaches callback.onFailure through the
            // wrapper installed just above.
            call.fail(e);
        }
    }

    /**
     * Carries the client callback and its call to {@link IPCClientCall.CallbackWrapper}.
     */
    static final class CallbackAdapter<T> implements IpcCallback {

        /**
         * CallbackWrapper reads this for the converter and passes it back to the callback as the
         * ClientCall.
         */
        final RealClientCall<T> outer;
        final ClientResultCallback<T> clientCallback;

        CallbackAdapter(RealClientCall<T> outer, ClientResultCallback<T> clientCallback) {
            this.outer = outer;
            this.clientCallback = clientCallback;
        }
    }

}
