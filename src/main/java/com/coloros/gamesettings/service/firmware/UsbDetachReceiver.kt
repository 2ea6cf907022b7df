/*
 * Listens for USB detach broadcasts. Only for the boot-mode device, and only while the service
 * reports an upgrade in progress, does it post a cancel to the service. Every other detach is
 * ignored.
 */
package com.coloros.gamesettings.service.firmware

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.util.Log

/**
 * 与 [FirmwareUpdateService] 配套的 USB 拔出接收器。
 *
 * 升级进行中 Boot 模式设备（VID 19530 / PID 16725）被拔出时，在主线程通知服务取消升级。
 */
internal class UsbDetachReceiver(private val service: FirmwareUpdateService) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || intent.action != UsbManager.ACTION_USB_DEVICE_DETACHED) {
            return
        }
        val detachedDevice = service.getUsbDeviceCompat(intent) ?: return
        val isBootMode =
            detachedDevice.vendorId == 19530 && detachedDevice.productId == 16725
        if (!isBootMode) {
            return
        }
        // Reads the flag under the service's lock and releases the lock before posting, so the
        // cancel does not run while the lock is held.
        val upgrading = synchronized(service.lock) { service.upgrading }
        if (!upgrading) {
            return
        }
        Log.i("FirmwareUpdateService", "Boot-mode USB detached during upgrade, cancelling")
        // Posted so that the cancel runs on the main thread.
        service.mainHandler.post { service.stopAndCompleteUpgradeAsCancelled("boot-mode USB device detached") }
    }
}
