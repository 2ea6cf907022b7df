/*
 * Binder interface for driving a firmware upgrade from another process: asking whether an upgrade
 * is running, starting one, and registering a callback for its reports. The stub maps codes 1, 2
 * and 3 to registerCallback, isUpgrading and startUpgrade, checks the interface token, and writes
 * each boolean result as an int after the no-exception header. The proxy writes the token, and for
 * code 1 the callback binder, sends a blocking transaction, and reads the int back, treating any
 * nonzero value as true. Codes and descriptor must match on both sides.
 */
package com.coloros.gamesettings.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFirmwareUpdateService extends IInterface {
    abstract class FirmwareUpdateServiceStub extends Binder implements IFirmwareUpdateService {
        public static final int DEFAULT_FLAGS = 0;

        public FirmwareUpdateServiceStub() {
            // Registers this object as the local implementation so that asInterface in the same
            // process returns it directly instead of a proxy.
            attachInterface(this, "com.coloros.gamesettings.service.IFirmwareUpdateService");
        }

        /** A null binder gives null; a local binder is returned as is, any other is wrapped in a proxy. */
        public static IFirmwareUpdateService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.coloros.gamesettings.service.IFirmwareUpdateService");
            return (iInterface == null || !(iInterface instanceof IFirmwareUpdateService)) ? new FirmwareUpdateServiceProxy(binder) : (IFirmwareUpdateService) iInterface;
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int result;
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.coloros.gamesettings.service.IFirmwareUpdateService");
            }
            // IBinder.INTERFACE_TRANSACTION is answered with the descriptor.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // These codes must match the literals the proxy passes to transact: 1 registers a
                // callback, 2 asks isUpgrading, 3 calls startUpgrade.
                int startUpgradeCode = 3;
                int isUpgradingCode = 2;
                if (code == 1) {
                    // The incoming binder becomes a callback through asInterface. A null binder
                    // gives a null callback, and a callback from this process is used directly
                    // rather than through a proxy.
                    boolean registered = this.registerCallback(IFirmwareUpdateCallback.FirmwareUpdateCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // The no-exception header is written before the int, the order in which the
                    // proxy reads them back with readException and readInt.
                    reply.writeInt(registered ? 1 : 0);
                } else if (code != isUpgradingCode) {
                    if (code != startUpgradeCode) {
                        // Codes other than 1, 2 and 3 go to the default Binder handling.
                        return super.onTransact(code, data, reply, flags);
                    }
                    // Replies 1 or 0, as startUpgrade returns.
                    result = this.startUpgrade() ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                } else {
                    if (this.isUpgrading()) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                    reply.writeNoException();
                    // isUpgrading's result is sent as 1 or 0.
                    reply.writeInt(result);
                    return true;
                }
            } else {
                reply.writeString("com.coloros.gamesettings.service.IFirmwareUpdateService");
                return true;
            }
            // Reached only after code 1 has written its reply.
            return true;
        }

        public static final class FirmwareUpdateServiceProxy implements IFirmwareUpdateService {
            public final IBinder remote;

            public FirmwareUpdateServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final boolean isUpgrading() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean success;
                try {
                    // Only the token is sent, because the call carries no arguments.
                    data.writeInterfaceToken("com.coloros.gamesettings.service.IFirmwareUpdateService");
                    remote.transact(2, data, reply, 0);
                    reply.readException();

                    // Any nonzero int counts as true. The stub writes 1 or 0.
                    success = reply.readInt() != 0;
                    return success;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final boolean startUpgrade() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean success;
                try {
                    data.writeInterfaceToken("com.coloros.gamesettings.service.IFirmwareUpdateService");
                    remote.transact(3, data, reply, 0);
                    reply.readException();

                    success = reply.readInt() != 0;
                    return success;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final boolean registerCallback(IFirmwareUpdateCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean success;
                try {
                    data.writeInterfaceToken("com.coloros.gamesettings.service.IFirmwareUpdateService");
                    // writeStrongInterface writes the callback's binder, or a null binder when the
                    // callback is null. The stub rebuilds the callback from it with asInterface.
                    data.writeStrongInterface(callback);
                    remote.transact(1, data, reply, 0);
                    reply.readException();

                    success = reply.readInt() != 0;
                    return success;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

        }
    }

    /**
     * Each of these methods is tied to one transaction code, so adding a method needs a new code
     * in both the stub and the proxy.
     */
    boolean isUpgrading() throws RemoteException;

    boolean startUpgrade() throws RemoteException;

    boolean registerCallback(IFirmwareUpdateCallback callback) throws RemoteException;
}
