package com.coloros.gamesettings.service.firmware

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.coloros.gamesettings.R
import com.coloros.gamesettings.service.IFirmwareUpdateCallback
import com.coloros.gamesettings.service.IFirmwareUpdateService
import log.AppLogger
import app.gamesettings.util.FwUpgradeNotifier
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Service API:
 *  - [IFirmwareUpdateService.startUpgrade]: start the upgrade; the registered callback is invoked with progress and when the upgrade completes
 *
 * Resources:
 *  - [usbDetachReceiver] receives USB detach
 *  - [sdk] is cancelled, closed and released on completion and on destroy
 *  - Upgrading flag: set when we start, cleared when we complete
 *
 * The process exits once the upgrade has completed.
 */
internal class FirmwareUpdateService : Service() {

    /**
     * Null until onCreate, so binder calls that arrive earlier return false.
     */
    private var sdk: FirmwareUpdateManager? = null

    /** Set to true between startUpgrade dispatch and completion; used to allow only one in-flight upgrade. */
    internal var upgrading = false

    /** Callback to notify upgrade progress and result. */
    private var callback: IFirmwareUpdateCallback? = null

    /** USB detach receiver; must be unregistered in cleanup. */
    private var usbDetachReceiver: UsbDetachReceiver? = null

    /**
     * Guards upgrading and callback, which are read from binder, SDK and main threads.
     */
    internal val lock = Any()

    /** Ensures the completion is handled only once per upgrade. */
    private val completionDelivered = AtomicBoolean(false)

    /** Handler on the main looper. */
    internal val mainHandler = Handler(Looper.getMainLooper())

    private val binder = UpgradeBinder()

    private inner class UpgradeBinder : IFirmwareUpdateService.FirmwareUpdateServiceStub() {
        override fun startUpgrade(): Boolean {
            // Runs registerCallback(null) on the main thread and always returns true, even if the
            // SDK is missing or an upgrade is already running.
            mainHandler.post { registerCallback(null) }
            return true
        }

        /**
         * Starts the upgrade and reports to [callback].
         *  - Already upgrading + non-null callback -> switch callback, return true (no new upgrade)
         *  - Already upgrading + null callback -> do nothing, return true
         *  - Returns false only if the SDK is not initialized yet
         */
        override fun registerCallback(callback: IFirmwareUpdateCallback?): Boolean {
            synchronized(lock) {
                Log.i(TAG, "handleStartUpgrade, isUpgrading: $upgrading")
                sdk ?: run {
                    Log.e(TAG, "FirmwareUpdateSDK not initialized yet")
                    return false
                }

                // Upgrade already running: do not start repeatedly, but switch to the new callback if one is given.
                if (upgrading) {
                    Log.w(TAG, "Upgrade already in progress, callback will be handled after completion")
                    if (callback != null) {
                        this@FirmwareUpdateService.callback = callback
                    }
                    return true
                }

                // Else: start upgrade with the given callback.
                upgrading = true
                this@FirmwareUpdateService.callback = callback
                // Reset only here, at the start of a new upgrade, so that upgrade's completion can
                // be delivered once.
                completionDelivered.set(false)
            }

            // The notification shows 0% before the SDK reports any progress.
            FwUpgradeNotifier.updateUpgradeProgress(this@FirmwareUpdateService, 0)

            val mgr = sdk ?: return true
            // Completion is posted to the main looper, so handleUpgradeCompleted runs there
            // whichever thread the SDK calls from.
            val onComplete: (Boolean, String) -> Unit = { success, message ->
                mainHandler.post { handleUpgradeCompleted(message, success) }
            }
            val onProgress: (Long, Long, Int) -> Unit = { total, current, percent ->

                // Update firmware upgrade notification progress
                FwUpgradeNotifier.updateUpgradeProgress(this@FirmwareUpdateService, percent)
                // Update firmware upgrade progress
                val cb = synchronized(lock) { this@FirmwareUpdateService.callback }
                if (cb != null) {
                    // A dead client process only loses progress updates; the upgrade keeps
                    // running.
                    try {
                        cb.onUpgradeProgress(total, current, percent)
                    } catch (e: RemoteException) {
                        Log.e(TAG, "Failed to notify upgrade progress (process may have died)", e)
                    }
                }
            }
            mgr.startUpgrade(onComplete, onProgress)
            return true
        }

        override fun isUpgrading(): Boolean = synchronized(lock) { upgrading }
    }

    /** Common cleanup: unregister USB detach receiver, cancel upgrade, SDK HID.close + release(). */
    private fun releaseUpgradeResources() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // field is nulled either way, so a second cleanup skips this step.
        usbDetachReceiver?.let {
            try {
                unregisterReceiver(it)
                usbDetachReceiver = null
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "unregisterUsbDetachReceiver: ${e.message}")
                usbDetachReceiver = null
            }
        }
        val mgr = sdk ?: return
        // Each step has its own try so a failure in one still lets close and release run.
        try {
            mgr.cancelled?.set(true)
            mgr.cancelTimeout()
            if (mgr.upgradeRunning) {
                Log.i("FirmwareUpdateSDK", "Cancelling firmware upgrade")
                mgr.upgradeRunning = false
            }
        } catch (t: Throwable) {
            Log.w(TAG, "cleanup: cancelUpgrade: ${t.message}")
        }
        try {
            mgr.hidClient?.close()
        } catch (t: Throwable) {
            Log.w(TAG, "cleanup: close: ${t.message}")
        }
        try {
            mgr.release()
        } catch (t: Throwable) {
            Log.w(TAG, "cleanup: release: ${t.message}")
        }
    }

    /** Common completion: releases resources, notifies the callback once and exits the process. */
    internal fun handleUpgradeCompleted(message: String, success: Boolean) {
        // Posted completions, cancellation and detach can all arrive here; only the first one
        // proceeds.
        if (!completionDelivered.compareAndSet(false, true)) {
            Log.w(
                TAG,
                "handleUpgradeCompleted: duplicate invocation ignored (success=$success, message=$message)"
            )
            return
        }
        Log.i(TAG, "handleUpgradeCompleted: success=$success, message=$message")
        // Resources are released before the callback hears the result.
        releaseUpgradeResources()
        val cb: IFirmwareUpdateCallback?
        synchronized(lock) {
            upgrading = false
            cb = callback
            callback = null
        }
        // The same notification id is also cancelled in onDestroy.
        androidx.core.app.NotificationManagerCompat.from(applicationContext).cancel(100861)
        AppLogger.log("FwUpgradeProgressNotify", "cancelUpgradeNotification")
        if (cb != null) {
            try {
                cb.onUpgradeCompleted(success, message)
            } catch (e: RemoteException) {
                Log.e(TAG, "Failed to notify callback (process may have died)", e)
            }
        } else {
            Log.d(TAG, "No callback registered, skipping notification")
        }
        Log.i(TAG, "Upgrade completed, exiting process")
        // The process ends here; nothing after the callback notification runs.
        System.exit(0)
    }

    /** Completes a running upgrade as failed with the given message. No-op if not upgrading. */
    internal fun stopAndCompleteUpgradeAsCancelled(message: String) {
        // If completion already ran, upgrading is false and the call is ignored; the compareAndSet
        // in handleUpgradeCompleted covers a race between the two.
        val wasUpgrading = synchronized(lock) { upgrading }
        if (!wasUpgrading) {
            Log.d(TAG, "stopAndCompleteUpgradeAsCancelled: not upgrading, ignore ($message)")
            return
        }
        Log.i(TAG, "stopAndCompleteUpgradeAsCancelled: $message")
        handleUpgradeCompleted(message, false)
    }

    /**
     * Returns null when the intent has no EXTRA_DEVICE.
     */
    internal fun getUsbDeviceCompat(intent: Intent): UsbDevice? {
        return intent.getParcelableExtra(
            android.hardware.usb.UsbManager.EXTRA_DEVICE,
            android.hardware.usb.UsbDevice::class.java
        )
    }

    override fun onBind(intent: Intent): IBinder {
        Log.i(TAG, "onBind")
        return binder
    }

    override fun onCreate() {
        super.onCreate()

        // Created first, so the SDK exists before any USB detach broadcast can arrive.
        this.sdk = FirmwareUpdateManager(this)

        // Channel used by firmware upgrade notifications.
        val channelName = applicationContext.getString(R.string.gs_notification_firmware_channel_name)
        val channelDescription = applicationContext.getString(R.string.gs_notification_firmware_channel_description)
        // IMPORTANCE_LOW shows the notification without sound; creating an existing channel id
        // again only updates its name and description.
        val channel = NotificationChannel(
            "download_channel",
            channelName,
            NotificationManager.IMPORTANCE_LOW
        )
        channel.description = channelDescription
        channel.setShowBadge(false)
        applicationContext.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)

        // Register the USB detach receiver.
        if (usbDetachReceiver == null) {
            usbDetachReceiver = UsbDetachReceiver(this)
            // RECEIVER_NOT_EXPORTED stops other apps from sending this broadcast; system detach
            // broadcasts are still delivered.
            registerReceiver(
                usbDetachReceiver!!,
                IntentFilter(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED),
                android.content.Context.RECEIVER_NOT_EXPORTED
            )
        }
        Log.i(TAG, "onCreate")
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        // Always cancel the upgrade notification.
        androidx.core.app.NotificationManagerCompat.from(applicationContext).cancel(100861)
        AppLogger.log("FwUpgradeProgressNotify", "cancelUpgradeNotification")
        releaseUpgradeResources()
        super.onDestroy()
    }

    companion object {
        const val DEFAULT_ID = 0

        private const val TAG = "FirmwareUpdateService"
    }
}
