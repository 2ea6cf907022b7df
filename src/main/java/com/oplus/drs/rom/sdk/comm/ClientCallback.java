package com.oplus.drs.rom.sdk.comm;

/** Told how an upload round went. */
public interface ClientCallback {
    void onUploadSuccess(int count);

    void onUploadFailed(int code, String msg);
}
