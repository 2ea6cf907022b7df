/*
 * Holds a client's context, target names, executors and interceptor list, and defines
 * CallInterceptor, the step that sends a request over binder. CallInterceptor reuses the IChannel
 * cached in the ChannelHolder singleton while it matches the request's action and is alive.
 * Otherwise it binds a service resolved from that action, waits up to ten seconds on a latch and
 * reads the holder again. It reports to the call's listener in order: connectStart or
 * connectFailed while binding, then connectionAcquired, requestStart, and requestFailed or
 * requestEnd.
 */
package com.heytap.msp.okipc.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import com.heytap.msp.okipc.IPCMethod;
import com.heytap.msp.okipc.aidl.IChannel;
import com.heytap.msp.okipc.exception.IPCException;

import interceptor.Interceptor;
import interceptor.InterceptorChain;
import ipc.AbstractIpcCall;
import ipc.IpcRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The IPC client: calls run on its executor through its interceptors and then CallInterceptor,
 * which binds the channel service and sends the request; replies come on the callback executor.
 */
public final class IPCClient {

    /** How long a call waits for the channel service to connect. */
    private static final long BIND_TIMEOUT_SECONDS = 10;
    /** The failure code of a call whose method the client cannot send. */
    private static final int CODE_UNSUPPORTED_METHOD = 405;

    public final Context context;
    public final String providerAuthority;
    public final String serviceAction;
    public final CallEventListener.Factory callFactory;
    public final Executor executor;
    public final Executor callbackExecutor;
    public final Collection<Interceptor> interceptors;

    public IPCClient(Context context, String providerAuthority, String serviceAction) {
        // Keeping the application context stops the client from holding on to a short-lived
        // Activity or Service context.
        this.context = context.getApplicationContext();
        this.providerAuthority = providerAuthority;
        this.serviceAction = serviceAction;
        this.callFactory = call -> CallEventListener.NONE;
        // One core thread and at most four; ThreadPoolExecutor adds threads past the core only
        // once the 64-slot queue is full. With one busy thread, tasks 2 to 65 wait, the 66th
        // starts a second thread, and with four running and 64 waiting the next goes to
        // ExhaustedPoolHandler.
        this.executor = new ThreadPoolExecutor(1, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(64),
                new NamedThreadFactory("okipc-call"), new ExhaustedPoolHandler("okipc-call"));
        // A single thread over an unbounded queue runs callbacks one at a time, in the order they
        // were submitted.
        this.callbackExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                new NamedThreadFactory("okipc-callback"), new ExhaustedPoolHandler("okipc-callback"));
        this.interceptors = new ArrayList<>();
    }

    /** The event listener of the call, or NONE. */
    public static CallEventListener eventListenerOf(AbstractIpcCall call) {
        // Other call types get NONE, so the listener calls below need no null check.
        return call instanceof IPCClientCall ? ((IPCClientCall) call).eventListener : CallEventListener.NONE;
    }

    /** The last interceptor: gets the bound channel (binding it if needed) and sends the request. */
    public final class CallInterceptor implements Interceptor {

        public final IPCClient client;

        public CallInterceptor(IPCClient client) {
            this.client = client;
        }

        @Override
        public Object intercept(InterceptorChain<?> chain) throws Exception {
            AbstractIpcCall call = chain.call;
            IpcRequest request = chain.request;
            CallEventListener listener = eventListenerOf(call);
            // Only the Service method is sent; any other fails with 405 before binding or any
            // listener event.
            if (request.method != IPCMethod.Service) {
                throw new IPCException(CODE_UNSUPPORTED_METHOD, "unsupported method " + request.method);
            }
            ChannelHolder holder = ChannelHolder.SingletonHolder.INSTANCE;
            IChannel channel = holder.channel;
            Intent bound = holder.intent;
            // Rebinds when nothing is cached, when the cached intent's action differs from
            // request.channel (cached for "a", requested for "b"), or when the cached binder has
            // died.
            if (channel == null || bound == null || !request.channel.equals(bound.getAction())
                    || !channel.asBinder().isBinderAlive()) {
                channel = bind(call, request, listener);
            }
            listener.connectionAcquired(call);
            listener.requestStart(call);
            try {
                // The reply comes back through the call's callback, not as a return value, so
                // intercept returns null.
                channel.call(request, call.callback);
            } catch (RemoteException e) {
                // On a RemoteException only requestFailed is reported before rethrowing;
                // requestEnd is skipped.
                listener.requestFailed(call, e);
                throw e;
            }
            listener.requestEnd(call);
            return null;
        }

        private IChannel bind(AbstractIpcCall call, IpcRequest request, CallEventListener listener)
                throws Exception {
            Intent intent = new Intent(request.channel);
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
            // The first matching service makes the intent explicit; with no match it stays
            // implicit and bindService resolves it.
            if (!services.isEmpty()) {
                intent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName,
                        services.get(0).serviceInfo.name));
            }
            listener.connectStart(call);
            CountDownLatch latch = new CountDownLatch(1);
            ServiceConnectionImpl connection = new ServiceConnectionImpl(client, intent, call, latch);
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                RemoteException e = new RemoteException("bindService failed: " + request.channel);
                listener.connectFailed(call, e);
                throw e;
            }
            // The await result is ignored: after a timeout the holder check below decides whether
            // the bind succeeded.
            latch.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            IChannel channel = ChannelHolder.SingletonHolder.INSTANCE.channel;
            if (channel == null) {
                RemoteException e = new RemoteException("channel not connected: " + request.channel);
                listener.connectFailed(call, e);
                throw e;
            }
            return channel;
        }
    }

}
