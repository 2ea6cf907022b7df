package com.coloros.gamesettings.service.firmware

import android.hardware.usb.UsbDevice
import android.util.Log
import com.jieli.bootloader.library.hid.HidClient
import java.util.concurrent.atomic.AtomicBoolean

/** Handles the USB permission result for the boot-mode device: opens a new HID client on [bootDevice] and continues the upgrade via [OpenUpgradeCallback]. Only calls close() on the existing hidClient, doesn't destroy the sdk. */
internal class UsbPermissionRequestCallback(
    private val bootDevice: UsbDevice,
    private val manager: FirmwareUpdateManager,
    private val upgradeCancelled: AtomicBoolean,
    private val complete: (Boolean, String) -> Unit,
    private val progressListener: (Long, Long, Int) -> Unit
) : (Boolean) -> Unit {

    /**
     * @param granted whether the user granted USB permission for the device
     */
    override fun invoke(granted: Boolean) {
        // A cancelled upgrade returns without calling complete, so the cancelling side reports the
        // result.
        if (upgradeCancelled.get()) {
            Log.d("FirmwareUpdateSDK", "requestUsbPermissionThenOpenUpgradeClient: aborted (cancelled)")
            return
        }
        if (!granted) {
            complete(false, "USB permission denied")
            return
        }

        // The previous client is closed, but manager.hidClient is not replaced here; the new
        // client is passed on to OpenUpgradeCallback.
        manager.hidClient?.close()
        val usbManager = manager.usbManager
        // A null UsbManager fails the upgrade after the old client is already closed.
        if (usbManager == null) {
            complete(false, "UsbManager is null")
            return
        }

        val client = HidClient(usbManager)
        client.open(bootDevice, OpenUpgradeCallback(manager, client, upgradeCancelled, complete, progressListener))
    }
}
