/*
 * Runs a call through the client's interceptors, signalling callStart first. It copies
 * client.interceptors into a new list and appends a terminal CallInterceptor. It then invokes the
 * first interceptor with a chain positioned at index 1, which is where the chain resumes when that
 * interceptor proceeds.
 */
package com.heytap.msp.okipc.client;

import interceptor.Interceptor;
import interceptor.InterceptorChain;
import ipc.AbstractIpcCall;
import ipc.IpcRequest;

import java.util.ArrayList;
import java.util.List;

public final class InterceptorChainRunner implements Runnable {

    public final IPCClient client;
    public final AbstractIpcCall call;

    public InterceptorChainRunner(IPCClient client, IPCClientCall call) {
        this.client = client;
        this.call = call;
    }

    @Override
    public void run() {
        IPCClient client = this.client;
        AbstractIpcCall call = this.call;
        CallEventListener listener = IPCClient.eventListenerOf(call);

        listener.callStart(call);
        // Copying the list per run means later changes to client.interceptors do not affect a call
        // already running.
        List<Object> interceptors = new ArrayList<>(client.interceptors.size() + 1);
        interceptors.addAll(client.interceptors);
        // The terminal interceptor always comes after every user interceptor, so it is the chain's
        // final step.
        interceptors.add(client.new CallInterceptor(client));
        IpcRequest request = call.request;
        try {
            if (interceptors.size() <= 0) {
                throw new IndexOutOfBoundsException("interceptors out bounds");
            }
            ((Interceptor) interceptors.get(0)).intercept(new InterceptorChain<>(interceptors, 1, request, call));
        } catch (Throwable e) {
            // Any throwable from the chain, including runtime errors, fails the call; fail reports
            // it to the listener.
            call.fail(e);
        }
    }
}
