package com.oplus.drs.rom.sdk.comm.ipc;

/** The answer of one IPC request to the DRS service. */
public abstract class IPCCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onFail(int code, String msg, Throwable e);
}
