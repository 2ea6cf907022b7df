/*
 * A binder interface that carries one call's progress chunks and final response back across
 * processes. Stub turns incoming transactions into IpcIntermediate or IpcResponse objects and
 * calls the abstract methods, while Proxy does the reverse and packs the same values into a Parcel
 * for a remote Stub. Both transactions are one-way, so a sender never waits on the receiver and no
 * reply is read. The order Proxy writes a response in (body bytes, headers bundle, status int)
 * must stay the order Stub reads it in, or the values shift.
 */
package com.heytap.msp.okipc.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.BundleMap;
import ipc.IpcIntermediate;
import ipc.IpcResponse;

import java.util.Map;

/** Where the DRS service sends a call's partial replies and its response. */
public interface IChannelCallback extends IInterface {

    void onResult(IpcResponse response) throws RemoteException;

    void onProgress(IpcIntermediate intermediate) throws RemoteException;

    abstract class Stub extends Binder implements IChannelCallback {
        static final String DESCRIPTOR = "com.heytap.msp.okipc.aidl.IChannelCallback";
        /**
         * Transaction codes looked up by both Proxy and Stub; both sides must use the same values.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so asInterface
            // in the same process returns the Stub itself and skips parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder from this process yields its Stub directly, and any
         * other binder is wrapped in a Proxy.
         */
        public static IChannelCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IChannelCallback) {
                return (IChannelCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onResult) {
                // Rejects a parcel whose leading token is not this descriptor, which Proxy writes
                // first.
                data.enforceInterface(DESCRIPTOR);
                byte[] body = data.createByteArray();
                BundleMap headers = new BundleMap(data.readBundle(getClass().getClassLoader()));
                // The reads follow Proxy's write order: body, then headers, then the status code.
                onResult(new IpcResponse(body, headers, data.readInt()));
                return true;
            }
            if (code == TRANSACTION_onProgress) {
                data.enforceInterface(DESCRIPTOR);
                onProgress(new IpcIntermediate(data.createByteArray()));
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy implements IChannelCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(IpcResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(response.body);
                    Bundle headers = new Bundle();
                    for (Map.Entry<String, String> e : response.headers.entries.entrySet()) {
                        headers.putString(e.getKey(), e.getValue());
                    }
                    data.writeBundle(headers);
                    data.writeInt(response.statusCode);
                    // With FLAG_ONEWAY and a null reply parcel, transact returns once the data is
                    // handed off, without waiting for the remote onResult to run.
                    remote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled Parcel goes back even when transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void onProgress(IpcIntermediate intermediate) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(intermediate.body);
                    remote.transact(TRANSACTION_onProgress, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
