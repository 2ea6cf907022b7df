package com.coloros.gamesettings.service.firmware

import android.app.PendingIntent
import android.content.Context
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsbManager

/** The system's side of a USB permission request: it answers at once (or never), as [answer] says. */
@Implements(UsbManager::class)
class ShadowUsbPermissionDialog : ShadowUsbManager() {
    @Implementation
    protected fun requestPermission(device: UsbDevice, pi: PendingIntent) {
        // The app's PendingIntent is immutable, so the reply carries no extras; the receiver then
        // asks hasPermission(device).
        if (answer) pi.send()
    }

    companion object {
        @JvmStatic
        var answer = true
    }
}

/** The game accessory as Robolectric's USB shadows see it (tests and the start attach it). */
object UsbStandIn {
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
        shadowOf(context.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, permission)
        return device
    }
}
