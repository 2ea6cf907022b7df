/*
 * Binder interface that reports firmware upgrade progress and completion across processes. The
 * stub receives transactions: it checks the interface token, reads the arguments in the order the
 * proxy wrote them, and calls the abstract methods. The proxy does the reverse: it writes the
 * token and arguments into a Parcel and sends a blocking transaction. Both sides must agree on the
 * descriptor string, the codes 1 and 2 and the argument order. Otherwise enforceInterface throws,
 * or the arguments are misread.
 */
package com.coloros.gamesettings.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFirmwareUpdateCallback extends IInterface {
    abstract class FirmwareUpdateCallbackStub extends Binder implements IFirmwareUpdateCallback {
        /**
         * Codes start at 1, which equals IBinder.FIRST_CALL_TRANSACTION. The proxy sends these
         * same constants.
         */
        static final int TRANSACTION_onUpgradeCompleted = 1;
        static final int TRANSACTION_onUpgradeProgress = 2;

        /**
         * Registers this object as the local implementation for the descriptor, so that
         * asInterface in the same process can find it through queryLocalInterface.
         */
        public FirmwareUpdateCallbackStub() {
            attachInterface(this, "com.coloros.gamesettings.service.IFirmwareUpdateCallback");
        }

        /**
         * A null binder gives null. A binder from this process yields the implementation itself,
         * and any other binder is wrapped in a proxy so that calls go through transact.
         */
        public static IFirmwareUpdateCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.coloros.gamesettings.service.IFirmwareUpdateCallback");
            return (iInterface == null || !(iInterface instanceof IFirmwareUpdateCallback)) ? new FirmwareUpdateCallbackProxy(binder) : (IFirmwareUpdateCallback) iInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION are user calls and must carry
            // the interface token; enforceInterface throws on a mismatch.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.coloros.gamesettings.service.IFirmwareUpdateCallback");
            }
            // IBinder.INTERFACE_TRANSACTION is answered with the descriptor and no token check.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                if (code == TRANSACTION_onUpgradeCompleted) {
                    // The boolean travels as an int, with nonzero meaning true, which matches the
                    // 1 or 0 the proxy writes. The int must be read before the string, as it was
                    // written.
                    onUpgradeCompleted(data.readInt() != 0, data.readString());
                    reply.writeNoException();
                    return true;
                } else if (code != TRANSACTION_onUpgradeProgress) {
                    // Codes other than 1 and 2 go to the default Binder handling.
                    return super.onTransact(code, data, reply, flags);
                } else {
                    // Arguments are read as current, total, percent, the same order in which the
                    // proxy writes them.
                    onUpgradeProgress(data.readLong(), data.readLong(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
            } else {
                reply.writeString("com.coloros.gamesettings.service.IFirmwareUpdateCallback");
                return true;
            }
        }

        public static final class FirmwareUpdateCallbackProxy implements IFirmwareUpdateCallback {
            public final IBinder remote;

            public FirmwareUpdateCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final void onUpgradeCompleted(boolean success, String message) throws RemoteException {
                // Both parcels are taken from the Parcel pool and recycled in the finally block,
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.coloros.gamesettings.service.IFirmwareUpdateCallback");
                    data.writeInt(success ? 1 : 0);
                    data.writeString(message);
                    // Flags 0 makes this a blocking two-way call. readException then rethrows any
                    // exception recorded in the reply.
                    remote.transact(TRANSACTION_onUpgradeCompleted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final void onUpgradeProgress(long current, long total, int percent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.coloros.gamesettings.service.IFirmwareUpdateCallback");
                    // The two longs and the int must stay in this order to match what the stub's
                    // onTransact reads.
                    data.writeLong(current);
                    data.writeLong(total);
                    data.writeInt(percent);
                    remote.transact(TRANSACTION_onUpgradeProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }

    void onUpgradeCompleted(boolean success, String message) throws RemoteException;

    void onUpgradeProgress(long current, long total, int percent) throws RemoteException;
}
