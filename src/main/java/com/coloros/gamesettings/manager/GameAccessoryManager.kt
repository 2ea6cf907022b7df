package com.coloros.gamesettings.manager

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.IBinder
import android.text.format.Formatter
import app.gamesettings.util.FirmwareMetaAsset
import app.model.VersionInfo
import com.coloros.gamesettings.service.IFirmwareUpdateCallback
import com.coloros.gamesettings.service.IFirmwareUpdateService
import com.coloros.gamesettings.service.firmware.FirmwareUpdateManager
import com.coloros.gamesettings.service.firmware.FirmwareUpdateService
import com.coloros.gamesettings.service.firmware.OpenResultCallback
import com.jieli.bootloader.library.util.Const
import log.AppLogger

/**
 * The game accessory as the settings page sees it: its connection state from USB attach/detach
 * broadcasts, USB permission, opening it and reading its firmware version over the HID client,
 * the bundled firmware's version and size, and the firmware upgrade run by [FirmwareUpdateService]
 * (bound here; its progress and completion are forwarded to the page's callbacks).
 */
class GameAccessoryManager(context: Context) {

    interface ConnectionStateListener {
        fun onConnectState(state: Int)
    }

    companion object {
        private const val TAG = "GameAccessoryManager"

        const val STATE_DISCONNECTED = 0
        const val STATE_CONNECTED = 1

        /** The boot-mode device that the accessory turns into during an upgrade. */
        private const val BOOT_VENDOR_ID = 19530
        private const val BOOT_PRODUCT_ID = 16725

        private const val FIRMWARE_ASSET = "firmware/OPPO_KZ_V11_2026-04-20.bin"

        /** Reports an open that could not be attempted (no device or no HID client). */
        fun reportOpenFailure(callback: (Boolean) -> Unit) {
            AppLogger.w(TAG, "openDevice: no accessory device or HID client")
            callback(false)
        }
    }

    private val appContext: Context = context.applicationContext
    private val firmwareManager = FirmwareUpdateManager(appContext)

    private var connectionStateListener: ConnectionStateListener? = null
    private var receiverRegistered = false

    private var onUpgradeCompleted: ((Boolean, String?) -> Unit)? = null
    private var onUpgradeProgress: ((Long, Long, Int) -> Unit)? = null

    @Volatile
    private var upgrading = false
    private var updateService: IFirmwareUpdateService? = null
    private var serviceConnection: ServiceConnection? = null

    private val deviceReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            if (action != UsbManager.ACTION_USB_DEVICE_ATTACHED && action != UsbManager.ACTION_USB_DEVICE_DETACHED) {
                return
            }
            // A detached device may still be listed while its broadcast is delivered.
            val detached = if (action == UsbManager.ACTION_USB_DEVICE_DETACHED) {
                intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
            } else {
                null
            }
            val state = if (findAccessory(detached) != null) STATE_CONNECTED else STATE_DISCONNECTED
            AppLogger.i(TAG, "onReceive: $action, state=$state")
            connectionStateListener?.onConnectState(state)
        }
    }

    private val updateCallback = object : IFirmwareUpdateCallback.FirmwareUpdateCallbackStub() {
        override fun onUpgradeProgress(current: Long, total: Long, percent: Int) {
            onUpgradeProgress?.invoke(current, total, percent)
        }

        override fun onUpgradeCompleted(success: Boolean, message: String?) {
            AppLogger.i(TAG, "onUpgradeCompleted: success=$success, message=$message")
            upgrading = false
            firmwareManager.handler.post { unbindUpdateService() }
            onUpgradeCompleted?.invoke(success, message)
        }
    }

    fun setConnectionStateListener(listener: ConnectionStateListener?) {
        connectionStateListener = listener
    }

    fun getConnectState(): Int = if (isConnected()) STATE_CONNECTED else STATE_DISCONNECTED

    /** The accessory is attached in its normal mode; the boot-mode device does not count. */
    fun isConnected(): Boolean = getTargetDevice() != null

    fun isUpgrading(): Boolean {
        val service = updateService ?: return upgrading
        return runCatching { service.isUpgrading() }.getOrDefault(upgrading)
    }

    fun registerDeviceBroadcast() {
        if (receiverRegistered) return
        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        appContext.registerReceiver(deviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        receiverRegistered = true
    }

    fun unRegisterDeviceBroadcast() {
        if (!receiverRegistered) return
        runCatching { appContext.unregisterReceiver(deviceReceiver) }
        receiverRegistered = false
    }

    fun getTargetDevice(): UsbDevice? = findAccessory(null)

    /** The first attached HID device that is not the boot-mode device, leaving out [excluded]. */
    private fun findAccessory(excluded: UsbDevice?): UsbDevice? {
        val devices = firmwareManager.usbManager?.deviceList?.values ?: return null
        return devices.firstOrNull { device ->
            device.deviceName != excluded?.deviceName &&
                !(device.vendorId == BOOT_VENDOR_ID && device.productId == BOOT_PRODUCT_ID) &&
                (0 until device.interfaceCount).any { device.getInterface(it).interfaceClass == Const.INTERFACE_CLASS_HID }
        }
    }

    /** Result on the main thread; a device already permitted is not asked again. */
    fun requestUsbPermission(device: UsbDevice, callback: (Boolean) -> Unit) {
        if (firmwareManager.usbManager?.hasPermission(device) == true) {
            firmwareManager.handler.post { callback(true) }
            return
        }
        firmwareManager.requestUsbPermission(device, callback)
    }

    /** Opens the HID client on the accessory; the result comes on the main thread. */
    fun openDevice(callback: (Boolean) -> Unit) {
        val device = getTargetDevice()
        if (device == null || firmwareManager.hidClient == null) {
            firmwareManager.handler.post(CallbackRunnable(callback, 0))
            return
        }
        firmwareManager.openDevice(device, OpenResultCallback(firmwareManager, callback))
    }

    /**
     * Asks the opened device for its firmware version (command CMD_SECONDARY); the reply echoes the
     * command and carries the version number in byte 4. Null on failure; the result comes on the
     * main thread.
     */
    fun getFirmwareVersion(callback: (String?) -> Unit) {
        val client = firmwareManager.hidClient
        if (client == null) {
            firmwareManager.handler.post { callback(null) }
            return
        }
        firmwareManager.ioExecutor.execute {
            val version = runCatching {
                val command = FirmwareUpdateManager.CMD_SECONDARY
                if (!client.isConnected || !client.sendData(command)) {
                    null
                } else {
                    val reply = client.receiveData()
                    if (reply != null && reply.size > 4 && reply[0] == command[0] && reply[2] == command[2]) {
                        (reply[4].toInt() and 0xFF).toString()
                    } else {
                        null
                    }
                }
            }.onFailure { AppLogger.e(TAG, "getFirmwareVersion: ${it.message}") }.getOrNull()
            AppLogger.i(TAG, "getFirmwareVersion: $version")
            firmwareManager.handler.post { callback(version) }
        }
    }

    fun getBuildInFwVersion(): String = FirmwareMetaAsset.getBundledFwNewVersion(appContext)

    /** The bundled firmware: its version and its size as shown to the user; null without it. */
    fun getFwVersionInfo(): VersionInfo? {
        val bytes = runCatching {
            appContext.assets.open(FIRMWARE_ASSET).use { it.available().toLong() }
        }.getOrNull() ?: return null
        return VersionInfo(Formatter.formatShortFileSize(appContext, bytes), getBuildInFwVersion())
    }

    fun setOnUpgradeCompletedCallback(callback: ((Boolean, String?) -> Unit)?) {
        onUpgradeCompleted = callback
    }

    fun setOnUpgradeProgressCallback(callback: ((Long, Long, Int) -> Unit)?) {
        onUpgradeProgress = callback
    }

    /** Binds [FirmwareUpdateService]; registering the callback starts the upgrade. */
    fun startUpdate() {
        if (serviceConnection != null) {
            AppLogger.w(TAG, "startUpdate: already bound")
            return
        }
        upgrading = true
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                val service = IFirmwareUpdateService.FirmwareUpdateServiceStub.asInterface(binder)
                updateService = service
                val started = runCatching { service?.registerCallback(updateCallback) == true }.getOrDefault(false)
                if (!started) {
                    updateCallback.onUpgradeCompleted(false, "failed to start upgrade")
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                updateService = null
            }
        }
        serviceConnection = connection
        val bound = appContext.bindService(
            Intent(appContext, FirmwareUpdateService::class.java),
            connection,
            Context.BIND_AUTO_CREATE
        )
        if (!bound) {
            serviceConnection = null
            updateCallback.onUpgradeCompleted(false, "failed to bind upgrade service")
        }
    }

    /** No cancel call exists in the service: unbinding ends it, which releases the upgrade. */
    fun cancelOngoingFirmwareUpgrade() {
        if (!isUpgrading()) return
        AppLogger.i(TAG, "cancelOngoingFirmwareUpgrade")
        upgrading = false
        unbindUpdateService()
    }

    private fun unbindUpdateService() {
        val connection = serviceConnection ?: return
        serviceConnection = null
        updateService = null
        runCatching { appContext.unbindService(connection) }
    }
}
