/*
 * Defines the channel's binder interface with its own Stub and Proxy. A client gets an IChannel
 * from asInterface, and its call flattens an IpcRequest into a Parcel and sends it one-way. On the
 * server, Stub.onTransact rebuilds the request field by field and passes it, with the callback, to
 * its own call. Both sides rely on one shared field order and the DESCRIPTOR token.
 */
package com.heytap.msp.okipc.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.heytap.msp.okipc.IPCMethod;

import ipc.IpcRequest;

import java.util.Map;

/** The channel the DRS service offers: a request goes in, the reply comes to the callback. */
public interface IChannel extends IInterface {

    void call(IpcRequest request, IChannelCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IChannel {
        static final String DESCRIPTOR = "com.heytap.msp.okipc.aidl.IChannel";
        /**
         * This is the only custom transaction code. Every other code, apart from
         * INTERFACE_TRANSACTION, goes to Binder's default handling.
         */
        static final int TRANSACTION_call = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. In the same process the binder is the Stub itself and is
         * returned directly, so calls skip parcelling. A binder from another process is wrapped in
         * a Proxy.
         */
        public static IChannel asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IChannel) {
                return (IChannel) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's query for which interface this binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_call) {
                // Rejects a parcel written for another interface. The reads below must follow the
                // order Proxy.call writes: name, tag, method name, body, from, channel, headers,
                // then the callback binder. Moving one read shifts every field after it.
                data.enforceInterface(DESCRIPTOR);
                String name = data.readString();
                String tag = data.readString();
                String method = data.readString();
                byte[] body = data.createByteArray();
                // Enum valueOf throws when the name matches no IPCMethod constant, and also when
                // the name is null.
                IpcRequest request = new IpcRequest(name, tag, IPCMethod.valueOf(method), body);
                request.from = data.readString();
                request.channel = data.readString();
                Bundle headers = data.readBundle(getClass().getClassLoader());
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        // Only String values are carried over. getString yields null for a key
                        // that holds another type.
                        request.headers.entries.put(key, headers.getString(key));
                    }
                }
                call(request, IChannelCallback.Stub.asInterface(data.readStrongBinder()));
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The client side for a binder in another process. Its asBinder returns that remote
         * binder, not itself.
         */
        static final class Proxy implements IChannel {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void call(IpcRequest request, IChannelCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(request.name);
                    data.writeString(request.tag);
                    data.writeString(request.method.name());
                    data.writeByteArray(request.body);
                    data.writeString(request.from);
                    data.writeString(request.channel);
                    Bundle headers = new Bundle();
                    for (Map.Entry<String, String> e : request.headers.entries.entrySet()) {
                        headers.putString(e.getKey(), e.getValue());
                    }
                    data.writeBundle(headers);
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    // With FLAG_ONEWAY, transact returns without waiting and there is no reply
                    // parcel. Any answer has to arrive through the callback binder.
                    remote.transact(TRANSACTION_call, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Returns the parcel to the pool even when a write or transact throws.
                    data.recycle();
                }
            }
        }
    }
}
