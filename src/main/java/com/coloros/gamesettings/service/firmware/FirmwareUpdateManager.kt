/*
 * Owns the USB and HID handles, the main-thread handler and the single I/O thread shared by every
 * step of a firmware upgrade. startUpgrade arms a 30-second timeout, finds the first device with
 * an HID interface and either opens it or asks for USB permission first. Results come back through
 * the callback classes, which move work onto ioExecutor or post it to handler. Each upgrade gets
 * its own AtomicBoolean, which the steps check so that they stop once the timeout has fired.
 * release tears this down, and after it the executor rejects any new task.
 */
package com.coloros.gamesettings.service.firmware

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.jieli.bootloader.library.cb.Callback
import com.jieli.bootloader.library.hid.HidClient
import com.jieli.bootloader.library.model.ErrorCode
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 固件升级管理器。
 */
class FirmwareUpdateManager(val context: Context) {
    /**
     * Null when the USB system service is unavailable; hidClient is then null too, and every open
     * attempt fails through its callback.
     */
    val usbManager: UsbManager? =
        context.applicationContext.getSystemService(Context.USB_SERVICE) as? UsbManager
    val hidClient: HidClient? = usbManager?.let { HidClient(it) }
    /**
     * Bound to the main looper, so everything posted here (permission results, progress, the
     * timeout) runs on the main thread.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * One thread, so the upgrade steps queued here run one at a time and off the main thread.
     */
    val ioExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Holds the one pending timeout; startUpgrade clears any earlier task before posting a new
     * one, so at most one is queued.
     */
    var timeoutTask: UpgradeTimeoutTask? = null
    /**
     * 当前升级取消标志；超时时 set(true)。
     * 用于避免读取固件、打开升级设备等异步步骤在取消后继续执行或回调。
     */
    var cancelled: AtomicBoolean? = null
    /**
     * 动态注册的 USB 权限广播接收器，用完后 unregister。
     */
    var usbReceiver: BroadcastReceiver? = null
    var upgradeRunning = false

    /**
     * 查找带 HID 接口的设备。
     */
    fun findUpgradeDevice(vendorId: Int, productId: Int): UsbDevice? {
        // Without a UsbManager there is no device list, so no device can be found.
        val manager = usbManager ?: return null
        val deviceList = manager.deviceList.values
        for (device in deviceList) {
            // vendorId/productId 为 0 表示跳过筛选，任一设备匹配 HID 接口即返回
            val matchAny = vendorId == 0 && productId == 0
            val matchFilter = device.vendorId == vendorId && device.productId == productId
            if (!matchAny && !matchFilter) continue
            // The device is returned on its first interface whose class is 3, the USB HID class;
            // devices without one are skipped.
            val interfaceCount = device.interfaceCount
            var i = 0
            while (i < interfaceCount) {
                val iface = device.getInterface(i)
                i++
                if (iface.interfaceClass == 3) return device
            }
        }
        // Reached when nothing is attached or no matching device has an HID interface.
        return null
    }

    fun openDevice(device: UsbDevice?, callback: Callback<ErrorCode>?) {
        Log.d(TAG, "[open] >>> ENTER: device=${device?.deviceName}, callback null=${callback == null}")
        // Failures found here are reported synchronously on the caller's thread; a null callback
        // means they are only logged.
        if (device == null) {
            Log.w(TAG, "[open] device is null, callback onFailure")
            callback?.onFailure(ErrorCode(4, "UsbDevice is null"))
            return
        }
        val client = hidClient ?: run {
            Log.e(TAG, "[open] HidClient not initialized, callback onFailure")
            callback?.onFailure(ErrorCode(4, "HidClient not initialized"))
            return
        }
        // From here the success or failure arrives through the library's callback, not as a return
        // value.
        client.open(device, callback)
        Log.d(TAG, "[open] <<< EXIT (result in callback)")
    }

    /**
     * Starts an upgrade: a fresh cancel flag and the 30 s overall timeout, then opens the first HID
     * device, and OpenDeviceCallback continues with the boot-mode step; a device not yet permitted
     * is asked for first, and once allowed UsbPermissionRequestCallback opens it as the boot-mode
     * device. complete gets (success, message), progress (bytesDone, bytesTotal, percent).
     */
    fun startUpgrade(complete: (Boolean, String) -> Unit, progress: (Long, Long, Int) -> Unit) {
        // A new flag for each run, so a flag set by an earlier timeout cannot cancel this run, and
        // this run's timeout cannot cancel a later one.
        val cancelFlag = AtomicBoolean(false)
        cancelled = cancelFlag
        upgradeRunning = true
        // Removes any earlier pending timeout before the new one is posted.
        cancelTimeout()
        timeoutTask = UpgradeTimeoutTask(this, cancelFlag, complete).also { handler.postDelayed(it, 30_000L) }
        // The (0, 0) filter takes the first HID device in the device list, whatever its vendor or
        // product id.
        val device = findUpgradeDevice(0, 0)
        val callback = OpenDeviceCallback(this, cancelFlag, complete, progress)
        // A null device also takes this branch, so openDevice reports "UsbDevice is null" through
        // OpenDeviceCallback.onFailure instead of a permission request being made.
        if (device == null || usbManager?.hasPermission(device) == true) {
            openDevice(device, callback)
            return
        }
        requestUsbPermission(device, UsbPermissionRequestCallback(device, this, cancelFlag, complete, progress))
    }

    /**
     * 取消总超时任务。
     */
    fun cancelTimeout() {
        // removeCallbacks only stops a task that has not run yet; once it has run,
        // UpgradeTimeoutTask has already set timeoutTask to null.
        timeoutTask?.let { handler.removeCallbacks(it) }
        timeoutTask = null
    }

    /**
     * 释放资源。
     */
    fun release() {
        cancelTimeout()
        // unregisterReceiver throws if the receiver is already gone (for example, it unregistered
        // itself on a result), so the call is wrapped.
        usbReceiver?.let {
            runCatching { context.unregisterReceiver(it) }
            usbReceiver = null
        }
        // Interrupts whatever step is running on the I/O thread and drops the queued ones.
        runCatching { ioExecutor.shutdownNow() }.exceptionOrNull()?.let {
            Log.w(TAG, "release: ioExecutor shutdownNow: ${it.message}")
        }
        upgradeRunning = false
    }

    /**
     * 请求 USB 权限。回调在主线程执行。使用 context.registerReceiver 动态注册接收器。
     */
    fun requestUsbPermission(device: UsbDevice?, onResult: (Boolean) -> Unit) {
        val manager = usbManager ?: run {
            Log.w(TAG, "requestUsbPermission: UsbManager is null")
            // Even on early failure, the result is posted so that onResult always runs on the main
            // thread and never inside this call.
            handler.post { onResult(false) }
            return
        }
        if (device == null) {
            Log.w(TAG, "requestUsbPermission: device is null")
            handler.post { onResult(false) }
            return
        }
        Log.d(TAG, "requestUsbPermission: device=${device.deviceName}, vid=${device.vendorId}, pid=${device.productId}")

        // Only one permission receiver is kept; an earlier one still waiting is dropped, and its
        // onResult is then never called.
        usbReceiver?.let {
            runCatching { context.unregisterReceiver(it) }
            usbReceiver = null
        }

        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call.
        // setPackage makes the broadcast explicit, so it can reach the non-exported receiver
        // below.
        val permissionIntent = PendingIntent.getBroadcast(
            context,
            0,
            Intent(ACTION_USB_PERMISSION).setPackage(context.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                // The receiver unregisters itself on the first matching broadcast, so each request
                // yields one result.
                if (intent == null || intent.action != ACTION_USB_PERMISSION) return
                ctx?.let { runCatching { it.unregisterReceiver(this) } }
                usbReceiver = null
                // 部分厂商 ROM 在权限通过时可能不发送 EXTRA_PERMISSION_GRANTED，
                // 此时 getBooleanExtra 默认 false，导致误判为未授权。
                // 缺少该 extra 时调用 hasPermission(device) 显式检查，避免因缺省值导致误判为未授权。
                val extraPresent = intent.hasExtra(UsbManager.EXTRA_PERMISSION_GRANTED)
                val granted = if (extraPresent) {
                    intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                } else {
                    manager.hasPermission(device)
                }
                if (!extraPresent) {
                    Log.d(TAG, "requestUsbPermission: no PERMISSION_GRANTED extra, use hasPermission(device)=$granted (OEM compatibility)")
                } else {
                    Log.d(TAG, "requestUsbPermission: onReceive granted=$granted")
                }
                // The result is posted even though onReceive runs on the main thread, so onResult
                // runs after this receiver has finished.
                handler.post(ResultInvokeTask(onResult, granted))
            }
        }
        usbReceiver = receiver
        // Registered before requestPermission, so a quick reply from the system cannot arrive with
        // no receiver in place.
        context.registerReceiver(receiver, IntentFilter(ACTION_USB_PERMISSION), Context.RECEIVER_NOT_EXPORTED)
        manager.requestPermission(device, permissionIntent)
        Log.d(TAG, "requestUsbPermission: requestPermission called")
    }

    companion object {
        val CMD_PRIMARY = byteArrayOf(-91, 0x04, -16, -103)
        val CMD_SECONDARY = byteArrayOf(-91, 0x04, 0x03, -84)

        /**
         * The log tag shared by the manager, the upgrade task, the callbacks and the timeout.
         */
        internal const val TAG = "FirmwareUpdateSDK"

        internal const val FIRMWARE_UTIL_TAG = "FirmwareUtil"

        /**
         * Must be the same string for the PendingIntent and for the IntentFilter, or the
         * permission result never reaches the receiver.
         */
        private const val ACTION_USB_PERMISSION = "com.coloros.gamesettings.firmware.USB_PERMISSION"
    }
}
