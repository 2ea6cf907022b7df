/*
 * Defines a Binder contract for routing a request to another process, either waiting for a
 * response or passing a callback to be called later. Stub is the receiving side: onTransact
 * unpacks each incoming parcel and calls the abstract execute or executeWithCallback. Proxy is the
 * calling side: it packs arguments in the same order Stub reads them, sends them with transact and
 * unpacks the reply. Both sides must agree on the descriptor, the two transaction codes and the
 * field order.
 */
package prinodor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteTransfer extends IInterface {
    PrinodorResponse execute(RouteRequest request) throws RemoteException;

    void executeWithCallback(RouteRequest request, TransferCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements RemoteTransfer {
        /**
         * Interface token written first in every call; enforceInterface on the receiving side
         * rejects a parcel whose token differs.
         */
        private static final java.lang.String DESCRIPTOR = "com.oplus.prinodor.IRemoteTransfer";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION; renumbering them breaks any peer that
         * still uses the current numbering.
         */
        static final int TRANSACTION_execute = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_executeWithCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACT_FAILED = 0;

        public Stub() {
            // Registers this object as the local implementation, so queryLocalInterface with the
            // same descriptor returns it directly in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public final android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // INTERFACE_TRANSACTION is the framework's descriptor query, answered at the end by
            // writing the descriptor.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                RouteRequest request = null;
                RouteRequest request0;
                if (code == TRANSACTION_execute) {
                    data.enforceInterface(descriptor);
                    // A leading int says whether a request follows: nonzero means a parcelled
                    // RouteRequest, zero means null.
                    if (0 != data.readInt()) {
                        request0 = RouteRequest.CREATOR.createFromParcel(data);
                    } else {
                        request0 = null;
                    }
                    request = request0;
                    PrinodorResponse response = this.execute(request);
                    // The reply is an exception header, then a presence flag, then the response if
                    // present; Proxy.execute reads it in that order.
                    reply.writeNoException();
                    if ((response != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value rather
                        // than an argument.
                        response.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                } else if (code == TRANSACTION_executeWithCallback) {
                    data.enforceInterface(descriptor);
                    TransferCallback callback0;
                    if (0 != data.readInt()) {
                        request0 = RouteRequest.CREATOR.createFromParcel(data);
                    } else {
                        request0 = null;
                    }
                    request = request0;
                    // The callback travels as a binder after the request, matching the order
                    // Proxy.executeWithCallback writes it.
                    android.os.IBinder callbackBinder = data.readStrongBinder();
                    callback0 = null;
                    if ((callbackBinder != null)) {
                        java.lang.String enforceInterface = "com.oplus.prinodor.ITransferCallback";
                        // In the same process this yields the caller's own TransferCallback
                        // object; across processes it is null and the binder is wrapped in a Proxy
                        // that forwards calls back.
                        android.os.IInterface iin = callbackBinder.queryLocalInterface(enforceInterface);
                        if (((iin != null) && (iin instanceof TransferCallback))) {
                            callback0 = ((TransferCallback) iin);
                        } else {
                            callback0 = new TransferCallback.Stub.Proxy(callbackBinder);
                        }
                    }
                    request = request0;
                    this.executeWithCallback(request0, callback0);
                    reply.writeNoException();
                    return true;
                }
                // Other codes fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString(descriptor);
            return true;
        }


        public static final class Proxy implements RemoteTransfer {
            public final android.os.IBinder remote;

            public Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final android.os.IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final PrinodorResponse execute(RouteRequest request) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                PrinodorResponse _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((request != null)) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a blocking two-way call: the thread waits until the remote
                    // onTransact has written the reply.
                    boolean _status = this.remote.transact(Stub.TRANSACTION_execute, _data, _reply, 0);
                    if ((!_status)) {
                        // A failed transaction is not handled separately; the reply is still read.
                        int transactFailed = Stub.TRANSACT_FAILED;
                    }
                    // Rethrows any exception the remote side wrote in the reply header before the
                    // result is read.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = PrinodorResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Both parcels go back to the pool on every path, including when readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void executeWithCallback(RouteRequest request, TransferCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((request != null)) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback is sent as a null binder, which Stub turns back into a null
                    // callback.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = this.remote.transact(Stub.TRANSACTION_executeWithCallback, _data, _reply, 0);
                    if ((!_status)) {
                        // A failed transaction is not handled separately; the reply is still read.
                        int transactFailed = Stub.TRANSACT_FAILED;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
