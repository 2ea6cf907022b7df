/*
 * Defines the Binder interface a caller passes to executeWithCallback so the response can be
 * delivered back to it, possibly from another process. Stub receives onResponse transactions and
 * calls the abstract onResponse; Proxy sends one from the other side.
 */
package prinodor;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface TransferCallback extends IInterface {
    void onResponse(PrinodorResponse response) throws RemoteException;

    public static abstract class Stub extends Binder implements TransferCallback {
        /**
         * Must equal the string RemoteTransfer.Stub passes to queryLocalInterface, or callbacks
         * from the same process are wrapped in a Proxy instead of used directly.
         */
        private static final java.lang.String DESCRIPTOR = "com.oplus.prinodor.ITransferCallback";
        static final int TRANSACTION_onResponse = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACT_FAILED = 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public final android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            if (code != android.os.IBinder.INTERFACE_TRANSACTION) {
                if (code == TRANSACTION_onResponse) {
                    data.enforceInterface(descriptor);
                    PrinodorResponse response;
                    // Presence flag, then the optional response, the layout Proxy.onResponse
                    // writes.
                    if (0 != data.readInt()) {
                        response = PrinodorResponse.CREATOR.createFromParcel(data);
                    } else {
                        response = null;
                    }
                    this.onResponse(response);
                    // onResponse runs before the empty reply is written, so a blocking sender is
                    // held until it returns.
                    reply.writeNoException();
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            // Answers the framework's descriptor query with the interface token.
            reply.writeString(descriptor);
            return true;
        }

        public static final class Proxy implements TransferCallback {
            public final android.os.IBinder remote;

            public Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final android.os.IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onResponse(PrinodorResponse response) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((response != null)) {
                        _data.writeInt(1);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A synchronous call: the sender blocks until the receiving onResponse has
                    // returned and the reply is written.
                    boolean _status = this.remote.transact(Stub.TRANSACTION_onResponse, _data, _reply, 0);
                    if ((!_status)) {
                        // A failed transaction is not handled separately; the reply is still read.
                        int transactFailed = Stub.TRANSACT_FAILED;
                    }
                    // Rethrows here any exception the receiving side reported in the reply header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
