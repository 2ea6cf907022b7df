/*
 * Puts a connected HID device into boot mode and then hands the device found afterwards to
 * FirmwareUpgradeTask on the SDK handler. The shared upgradeCancelled flag is checked between
 * steps. When it is set, the task returns without calling onComplete, so the code that cancelled
 * owns completion. Failures that happen before any cancellation are reported once through
 * onComplete with a message. The task blocks its thread for 2000 ms while it waits for the device,
 * so it should not run on the main thread.
 */
package com.coloros.gamesettings.service.firmware

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

internal class BootModeUpgradeTask(
    private val sdk: FirmwareUpdateManager,
    private val upgradeCancelled: AtomicBoolean,
    private val onComplete: (Boolean, String) -> Unit,
    private val progressListener: (Long, Long, Int) -> Unit
) : Runnable {

    override fun run() {
        if (upgradeCancelled.get()) {
            Log.d("FirmwareUpdateSDK", "runBootModeUpgrade: aborted (cancelled before enterBootMode)")
            return
        }
        var client = sdk.hidClient
        val ok = if (client?.isConnected == true) {
            client.sendData(FirmwareUpdateManager.CMD_PRIMARY).also {
                Log.d("FirmwareUpdateSDK", "enterBootMode: $it")
            }
        } else {
            Log.e("FirmwareUpdateSDK", "enterBootMode: Device not connected, return false")
            false
        }
        if (!ok) {
            onComplete(false, "failed to enter boot mode")
            return
        }
        // The boot command was accepted, so the old client is closed; the permission step later
        // opens a new client on the boot device.
        client?.close()
        if (upgradeCancelled.get()) {
            Log.d("FirmwareUpdateSDK", "runBootModeUpgrade: aborted (cancelled after close)")
            return
        }
        val shouldUpgrade = if (upgradeCancelled.get()) {
            false
        } else {
            try {
                // Gives the device time to show up again in boot mode before it is searched for; a
                // cancel during the wait stops the upgrade.
                Thread.sleep(2000L)
                !upgradeCancelled.get()
            } catch (_: InterruptedException) {
                // Restores the interrupt flag. Failure is reported only if the interrupt did not
                // come with a cancel.
                Thread.currentThread().interrupt()
                if (!upgradeCancelled.get()) {
                    onComplete(false, "device enumeration interrupted")
                }
                false
            }
        }
        if (!shouldUpgrade) return
        val upgradeDevice = sdk.findUpgradeDevice(0, 0)
        // No device found is reported as a failure, unless the upgrade was cancelled meanwhile.
        if (upgradeDevice == null) {
            if (!upgradeCancelled.get()) {
                onComplete(false, "could not find device after entering boot mode")
            }
            return
        }
        if (upgradeCancelled.get()) {
            Log.d("FirmwareUpdateSDK", "runBootModeUpgrade: aborted (cancelled before permission step)")
            return
        }
        // Continue with the permission step on the SDK handler.
        sdk.handler.post(
            FirmwareUpgradeTask(upgradeDevice, sdk, upgradeCancelled, onComplete, progressListener)
        )
    }
}
