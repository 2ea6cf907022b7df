// Stand-in for the Jieli USB HID bootloader library's com.jieli.bootloader.library.cb.UpgradeCallback
// (a vendor device library): the steps of a firmware upgrade.
package com.jieli.bootloader.library.cb;

public interface UpgradeCallback {
    void onStart(long total);

    void onProgress(long bytesDone, long bytesTotal, int percent);

    void onSuccess();

    void onFailure(int code, String message);
}
