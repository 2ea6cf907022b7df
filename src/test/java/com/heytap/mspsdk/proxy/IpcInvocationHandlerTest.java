/*
 * Tests the invocation handler that turns a call on an annotated interface into a binder
 * transaction to the host's server, and one client case where a reply cannot be converted. A
 * content provider registered under the module's authority returns a list of target packages with
 * one binder each. Given a ProxyCall whose host is "host.app", the handler must use that host's
 * binder, which adds no bias, so add(2, 3) returns 5 rather than 1005. Calls run through a Chain
 * that holds only the handler. Refusals are checked by the exception's code, and the last test
 * sets a shared channel singleton that it clears afterwards.
 */
package com.heytap.mspsdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.heytap.msp.okipc.IPCMethod;
import com.heytap.msp.okipc.aidl.IChannel;
import com.heytap.msp.okipc.aidl.IChannelCallback;
import com.heytap.msp.okipc.client.ChannelHolder;
import com.heytap.msp.okipc.client.ClientCall;
import com.heytap.msp.okipc.client.ClientResultCallback;
import com.heytap.msp.okipc.client.ClientResult;
import com.heytap.msp.okipc.client.IPCClient;
import com.heytap.msp.okipc.client.RealClientCall;
import com.heytap.mspsdk.core.HostConfig;
import com.heytap.mspsdk.core.MspCore;
import com.heytap.mspsdk.exception.MspSdkException;
import com.heytap.mspsdk.interceptor.Chain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ipc.IpcRequest;
import ipc.IpcResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import v2.IpcMethod;
import v2.IpcModule;
import v2.IpcType;

/** Issue 15: a proxied interface call goes through the module's client to the host's server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IpcInvocationHandlerTest {
    /**
     * Used as the provider's authority, the module's authority and the interface token that the
     * server enforces.
     */
    static final String AUTHORITY = "test.ipc.calculator";

    @IpcModule(authority = AUTHORITY, ipcType = IpcType.BINDER)
    public interface Calculator {
        /**
         * add and addAndForget share methodId 1, so the server computes the sum for both; the void
         * method throws the sum away.
         */
        @IpcMethod(methodId = 1)
        int add(int a, int b);

        @IpcMethod(methodId = 2)
        int nothing();

        @IpcMethod(methodId = 1)
        void addAndForget(int a, int b);

        /**
         * This method has no IpcMethod annotation, which the handler refuses with code 2008.
         */
        int notAnnotated();
    }

    /** A server that answers add with a + b + bias and every other method with null. */
    static Binder server(int bias) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The server reads in the order the handler must write: the interface token, then
                // one parcelable, then the argument array; the transaction code is the methodId.
                data.enforceInterface(AUTHORITY);
                data.readParcelable(getClass().getClassLoader());
                Object[] args = data.readArray(getClass().getClassLoader());
                reply.writeNoException();
                // Code 1 writes a + b + bias; every other code writes null, which tests how null
                // replies are handled.
                reply.writeValue(code == 1 ? (Integer) args[0] + (Integer) args[1] + bias : null);
                return true;
            }
        };
    }

    /** Stand-in of the module's provider: two servers, the host's one and another app's. */
    public static class TargetsProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle reply = new Bundle();
            // "other.app" comes first, so a handler that simply took the first target would return
            // 1005 for add(2, 3) instead of 5.
            reply.putStringArrayList("targets", new ArrayList<>(java.util.Arrays.asList("other.app", "host.app")));
            reply.putBinder("other.app", server(1000));
            reply.putBinder("host.app", server(0));
            return reply;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static Object call(IpcInvocationHandler handler, Object target, String method, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        // Every parameter type is int.class, so only methods whose parameters are all int can be
        // looked up; with no arguments the array is empty.
        java.util.Arrays.fill(types, int.class);
        // HostConfig names the host package, which selects the server binder; target is the object
        // whose class the handler checks.
        ProxyCall call = new ProxyCall(new HostConfig("host.app"), target, Calculator.class.getMethod(method, types), new Bundle(), args);
        // The chain starts at index 0 with the handler as its only element, so proceed runs the
        // handler directly.
        return new Chain<ProxyCall, Object>(Collections.singletonList(handler), 0, call).proceed(call);
    }

    @Test
    public void proxiedCallReachesTheHostServerAndReturnsItsValue() throws Exception {
        // The context must be set before the handler looks up the provider.
        MspCore.context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TargetsProvider.class, AUTHORITY);
        IpcInvocationHandler handler = new IpcInvocationHandler(new ProxyState(Calculator.class, null));

        assertEquals(5, call(handler, Calculator.class, "add", 2, 3));
        // a primitive with a null reply gives its default; a void method gives null
        assertEquals(0, call(handler, Calculator.class, "nothing"));
        assertNull(call(handler, Calculator.class, "addAndForget", 2, 3));
    }

    @Test
    public void nonInterfaceOrUnannotatedMethodIsRefused() throws Exception {
        IpcInvocationHandler handler = new IpcInvocationHandler(new ProxyState(Calculator.class, null));
        try {
            // The target String.class is not the proxied interface, so the call is refused with
            // code 2007.
            call(handler, String.class, "add", 1, 2);
            fail();
        } catch (MspSdkException e) {
            assertEquals(2007, e.code);
        }
        try {
            call(handler, Calculator.class, "notAnnotated");
            fail();
        } catch (MspSdkException e) {
            assertEquals(2008, e.code);
        }
    }

    @Test
    public void clientReplyThatFailsToConvertGivesOnlyOnFailure() throws Exception {
        IpcRequest request = new IpcRequest("getIpcFreq", "t", IPCMethod.Service, null);
        ChannelHolder holder = ChannelHolder.SingletonHolder.INSTANCE;
        // The singleton holder gets an intent and an in-process channel, so the client uses this
        // channel directly; it replies at once with status 200 and the bytes of "soon".
        holder.intent = new Intent(request.channel);
        holder.channel = new IChannel.Stub() {
            @Override
            public void call(IpcRequest r, IChannelCallback callback) throws android.os.RemoteException {
                callback.onResult(new IpcResponse("soon".getBytes(), null, 200));
            }
        };
        IPCClient client = new IPCClient(RuntimeEnvironment.getApplication(), null, null);
        List<String> outcomes = new CopyOnWriteArrayList<>();
        try {
            // The converter parses the bytes as an Integer, so "soon" fails with
            // NumberFormatException.
            new RealClientCall<Integer>(request, client, bytes -> Integer.valueOf(new String(bytes)))
                    .enqueue(new ClientResultCallback<Integer>() {
                        @Override
                        public void onResponse(ClientCall<Integer> call, ClientResult<Integer> result) {
                            outcomes.add("onResponse");
                        }

                        @Override
                        public void onFailure(ClientCall<Integer> call, Throwable t) {
                            outcomes.add(t.getClass().getSimpleName());
                        }
                    });
            // Polls for up to 250 × 20 ms = 5 s for the first outcome.
            for (int i = 0; i < 250 && outcomes.isEmpty(); i++) {
                Thread.sleep(20);
            }
            // the reply's whole delivery has run once the single callback thread takes the next task
            CountDownLatch drained = new CountDownLatch(1);
            // Any second outcome, such as onResponse after onFailure, would already be in the list
            // before the latch counts down, so the single-element check below is complete.
            client.callbackExecutor.execute(drained::countDown);
            assertTrue(drained.await(5, TimeUnit.SECONDS));
            assertEquals(Collections.singletonList("NumberFormatException"), outcomes);
        } finally {
            // Cleared in finally, so the singleton's channel does not carry over into other tests,
            // even after a failure.
            holder.channel = null;
            holder.intent = null;
        }
    }
}
