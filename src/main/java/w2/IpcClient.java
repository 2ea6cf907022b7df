package w2;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.heytap.msp.ipc.common.exception.IPCBridgeException;

import java.util.ArrayList;
import java.util.List;

import v2.IpcModule;
import y2.ProxyFilter;

/**
 * A client of one IpcModule. The module's provider answers the call "targets" with the names of
 * its servers (key "targets") and each server's binder under its name; a filter picks one, and
 * the call goes to that binder with the method id as transaction code.
 */
public abstract class IpcClient {
    public static final String METHOD_TARGETS = "targets";

    public final Context context;
    public final IpcModule ipcModule;
    public final Bundle options;
    public ProxyFilter proxyFilter;

    protected IpcClient(Context context, IpcModule ipcModule, Bundle options) {
        this.context = context;
        this.ipcModule = ipcModule;
        this.options = options;
    }

    public final ServiceTarget findTarget(ProxyFilter filter) throws IPCBridgeException {
        Bundle reply;
        try {
            reply = context.getContentResolver().call(ipcModule.authority(), METHOD_TARGETS, null, options);
        } catch (Exception e) {
            throw new IPCBridgeException("failed to query targets of " + ipcModule.authority(), e);
        }
        List<ServiceTarget> targets = new ArrayList<>();
        ArrayList<String> names = reply == null ? null : reply.getStringArrayList(METHOD_TARGETS);
        if (names != null) {
            for (String name : names) {
                targets.add(new ServiceTarget(name, reply.getBinder(name)));
            }
        }
        ServiceTarget target = filter == null ? null : filter.filter(targets);
        if (target == null || target.binder == null) {
            throw new IPCBridgeException("no service target for " + ipcModule.authority());
        }
        return target;
    }

    /** Sends methodId with the stub (may be null) and args; returns the reply value, or null when oneway. */
    public final Object transact(ServiceTarget target, Parcelable stub, int methodId, Object[] args, boolean oneway) throws IPCBridgeException {
        Parcel data = Parcel.obtain();
        Parcel reply = oneway ? null : Parcel.obtain();
        try {
            data.writeInterfaceToken(ipcModule.authority());
            data.writeParcelable(stub, 0);
            data.writeArray(args);
            target.binder.transact(methodId, data, reply, oneway ? IBinder.FLAG_ONEWAY : 0);
            if (reply == null) {
                return null;
            }
            reply.readException();
            return reply.readValue(getClass().getClassLoader());
        } catch (RemoteException | RuntimeException e) {
            throw new IPCBridgeException("call " + methodId + " to " + target.name + " failed", e);
        } finally {
            data.recycle();
            if (reply != null) {
                reply.recycle();
            }
        }
    }
}
