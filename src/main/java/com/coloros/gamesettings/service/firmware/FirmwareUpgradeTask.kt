/*
 * Runs one of two upgrade steps on a Runnable, chosen by mode, which each constructor fixes. Mode
 * 0 asks for USB permission on a device and then opens it with OpenUpgradeCallback. That
 * callback's success queues mode 1 on ioExecutor with the opened HidClient. Mode 1 reads the
 * firmware asset, runs tryToUpgrade and reports the result through complete. Both modes check the
 * shared cancel flag between steps. Once the flag is set they close the client and return without
 * calling complete, because the timeout has already reported.
 */
package com.coloros.gamesettings.service.firmware

import android.hardware.usb.UsbDevice
import android.util.Log
import com.coloros.gamesettings.service.firmware.FirmwareUpdateManager.Companion.FIRMWARE_UTIL_TAG
import com.coloros.gamesettings.service.firmware.FirmwareUpdateManager.Companion.TAG
import com.jieli.bootloader.library.hid.HidClient
import log.AppLogger
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

/** 请求 USB 权限 → 打开升级设备 → 读取固件 → 开始升级 */
class FirmwareUpgradeTask private constructor(
    private val mode: Int,
    private val manager: FirmwareUpdateManager,
    private val upgradeCancelled: AtomicBoolean,
    private val complete: (Boolean, String) -> Unit,
    private val progressCallback: (Long, Long, Int) -> Unit,
    private val payload: Any,
) : Runnable {
    /**
     * 请求 USB 权限 → 权限通过后打开升级设备 → 升级
     */
    constructor(
        device: UsbDevice,
        manager: FirmwareUpdateManager,
        upgradeCancelled: AtomicBoolean,
        complete: (Boolean, String) -> Unit,
        progressCallback: (Long, Long, Int) -> Unit,
    ) : this(0, manager, upgradeCancelled, complete, progressCallback, device)

    /**
     * 升级设备已打开：读取固件并升级；会话已取消时关闭客户端
     */
    constructor(
        manager: FirmwareUpdateManager,
        client: HidClient,
        upgradeCancelled: AtomicBoolean,
        complete: (Boolean, String) -> Unit,
        progressCallback: (Long, Long, Int) -> Unit,
    ) : this(1, manager, upgradeCancelled, complete, progressCallback, client)

    override fun run() {
        // The mode tells which constructor was used and therefore the type of payload: 0 holds a
        // UsbDevice, any other value a HidClient.
        when (mode) {
            0 -> {
                val device = payload as UsbDevice
                // This lambda runs on the main thread, because requestUsbPermission posts its
                // result through the manager's handler.
                manager.requestUsbPermission(device) { granted ->
                    // The timeout has already reported the failure.
                    if (upgradeCancelled.get()) return@requestUsbPermission
                    val client = manager.hidClient
                    // A missing hidClient is reported as "usb permission denied", the same as a
                    // refusal.
                    if (granted && client != null) {
                        manager.openDevice(device, OpenUpgradeCallback(manager, client, upgradeCancelled, complete,
                            progressCallback))
                    } else {
                        complete.invoke(false, "usb permission denied")
                    }
                }
            }
            else -> {
                // Runs on the ioExecutor thread, so complete is called from that thread here, not
                // from the main thread.
                val hidClient = payload as HidClient
                if (upgradeCancelled.get()) {
                    Log.d(TAG, "upgrade open success but session cancelled, close client")
                    runCatching { hidClient.close() }
                    return
                }
                if (upgradeCancelled.get()) {
                    runCatching { hidClient.close() }
                    return
                }
                // 读取固件 → 升级
                // --- readFirmware ---
                val firmwareData: ByteArray? = run {
                    // Checked again inside the read, so no asset I/O is started for a run that has
                    // already timed out.
                    if (upgradeCancelled.get()) {
                        return@run null
                    }
                    var firmware: ByteArray? = null
                    val context = manager.context
                    if (context != null) {
                        try {
                            context.assets.open("firmware/OPPO_KZ_V11_2026-04-20.bin").use { input ->
                                val outputStream = ByteArrayOutputStream(262144)
                                // Reads in 8 KiB chunks into a buffer that starts at 256 KiB and
                                // grows as needed; read returns -1 at end of stream, which ends
                                // the loop.
                                val buffer = ByteArray(8192)
                                var len: Int
                                var total = 0
                                while (input.read(buffer).also { len = it } >= 0) {
                                    if (len == 0) continue
                                    total += len
                                    // The cap is 20971520 bytes (20 MiB). An asset one byte larger
                                    // leaves firmware null, so the run fails with "failed to read
                                    // firmware from assets".
                                    if (total > 20971520) {
                                        AppLogger.error(FIRMWARE_UTIL_TAG, "readStreamToBuffer: size exceeds maxSize=20971520")
                                        return@use
                                    }
                                    outputStream.write(buffer, 0, len)
                                }
                                firmware = outputStream.toByteArray()
                            }
                        } catch (e: IOException) {
                            // An I/O error is only logged; firmware stays null and is handled
                            // below as a read failure.
                            AppLogger.exception(FIRMWARE_UTIL_TAG, "readFirmwareFromAssets failed: firmware/OPPO_KZ_V11_2026-04-20.bin", e)
                        }
                    } else {
                        AppLogger.warn(FIRMWARE_UTIL_TAG, "readFirmwareFromAssets: context or assetPath invalid")
                    }
                    // An empty asset counts as a failed read, the same as a missing one.
                    firmware?.takeIf { it.isNotEmpty() }
                }
                // The client is closed in every failure branch, because the device was opened
                // before this task was queued.
                if (firmwareData == null) {
                    runCatching { hidClient.close() }
                    // After cancellation the timeout has already called complete, so it is not
                    // called a second time.
                    if (!upgradeCancelled.get()) {
                        complete.invoke(false, "failed to read firmware from assets")
                    }
                    return
                }

                if (upgradeCancelled.get()) {
                    runCatching { hidClient.close() }
                    return
                }

                val upgradeCallback = UpgradeProgressCallback(progressCallback, manager)
                // Set before tryToUpgrade so that progress from the whole transfer reaches the
                // main thread through ProgressReportTask.
                hidClient.setUpgradeCallback(upgradeCallback)
                Log.d(TAG, "readFirmwareAndTryUpgrade: firmware=${firmwareData.size}")
                // The boolean returned here, not the callback, decides success or failure.
                val success = hidClient.tryToUpgrade(firmwareData)
                // If the timeout fires during the transfer, the result is dropped and only the
                // client is closed.
                if (upgradeCancelled.get()) {
                    Log.d(TAG, "readFirmwareAndTryUpgrade: aborted after tryToUpgrade (cancelled)")
                    runCatching { hidClient.close() }
                    return
                }
                if (!success) {
                    // Passes the failure through the same callback; its onFailure only logs.
                    upgradeCallback.onFailure(-1, "tryToUpgrade returned false")
                }
                hidClient.close()
                complete.invoke(success,  if (success) "firmware upgrade success" else "firmware upgrade failed, please try again")
            }
        }
    }
}
