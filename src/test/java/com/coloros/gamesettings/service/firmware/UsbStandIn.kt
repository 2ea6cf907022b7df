package com.coloros.gamesettings.service.firmware

import android.app.PendingIntent
import android.content.Context
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsbManager
import org.robolectric.util.ReflectionHelpers
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * The system's side of the USB manager: a permission request answered at once as [answer] says
 * (true: the user allows, and the device is permitted before the app's PendingIntent is sent;
 * false: the user refuses; null: never), and every connection opened on the accessory is one that
 * it answers on ([UsbStandIn.answerOn]).
 */
@Implements(UsbManager::class)
class ShadowUsbPermissionDialog : ShadowUsbManager() {
    @Implementation
    protected fun requestPermission(device: UsbDevice, pi: PendingIntent) {
        // The app's PendingIntent is immutable, so the reply carries no extras; the receiver then
        // asks hasPermission(device).
        if (answer == true) grantPermission(device)
        if (answer != null) pi.send()
    }

    @Implementation
    override fun openDevice(device: UsbDevice?): UsbDeviceConnection? = super.openDevice(device)?.also { UsbStandIn.answerOn(it) }

    companion object {
        @JvmStatic
        var answer: Boolean? = true
    }
}

/** The game accessory as Robolectric's USB shadows see it (tests and the start attach it). */
object UsbStandIn {
    /** The version that the accessory reports for its firmware. */
    @Volatile
    var firmwareVersion = 10

    private val connections = CopyOnWriteArrayList<UsbDeviceConnection>()

    /** Attaches the accessory (by default in boot mode: VID 19530 / PID 16725) with one HID interface. */
    fun attachAccessory(context: Context, permission: Boolean, productId: Int = 16725): UsbDevice {
        val hid = UsbInterface(0, 0, "hid", UsbConstants.USB_CLASS_HID, 0, 0).apply {
            setEndpoints(arrayOf(UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)))
        }
        val config = UsbConfiguration(1, "hid", 0x80, 50).apply { setInterfaces(arrayOf(hid)) }
        val device = UsbDevice.Builder("/dev/bus/usb/001/002", 19530, productId, 0, 0, 0, "Betop", "KZ", "1.0",
            arrayOf(config), "1", false, false, false, false, false).build(object : IUsbSerialReader.Stub() {
            override fun getSerial(packageName: String?) = "1"
        })
        connections.clear()
        shadowOf(context.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, permission)
        return device
    }

    /**
     * The accessory reads what the host writes on [connection] (once the host has claimed its
     * interface) and answers the firmware-version command (A5 04 03 AC) with the command echoed
     * and [firmwareVersion] in byte 4. Like a device's one IN endpoint, the reply goes to the
     * connection on which the host is reading.
     */
    fun answerOn(connection: UsbDeviceConnection) {
        connections += connection
        thread(isDaemon = true, name = "accessory") {
            val shadow = shadowOf(connection)
            while (ReflectionHelpers.getField<Any?>(shadow, "outgoingDataPipedInputStream") == null) Thread.sleep(5)
            val command = ByteArray(64)
            try {
                while (true) {
                    val n = shadow.outgoingDataStream.read(command)
                    if (n < 0) break
                    if (n != 4 || command[0] != 0xA5.toByte() || command[2] != 0x03.toByte()) continue
                    val reply = command.copyOf(4).copyOf(64).also { it[4] = firmwareVersion.toByte() }
                    var tries = 0
                    while (tries++ < 500 && connections.reversed().none { runCatching { shadowOf(it).writeIncomingData(reply) }.isSuccess }) {
                        Thread.sleep(2)
                    }
                }
            } catch (e: IOException) {
                // the host's writing thread is gone: nothing more comes on this connection
            }
        }
    }
}
