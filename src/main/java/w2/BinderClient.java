package w2;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import v2.IpcModule;

/** The client of a binder-typed module; it sends like ParcelClient. */
public final class BinderClient extends ParcelClient {
    public BinderClient(Context context, IpcModule ipcModule, Parcelable stub, Bundle options) {
        super(context, ipcModule, stub, options);
    }
}
