/*
 * Exercises the accessory page against a simulated USB stack. Helpers build a HID device, attach
 * or detach it through the shadow UsbManager plus the matching broadcast, and open the activity
 * whose fragment container holds the accessory fragment. Each helper idles the main looper after
 * its step, so receivers and posted work have run before assertions read the fragment. The
 * firmware tests set static state in UsbStandIn and FirmwareMetaAsset before the page opens, and
 * the upgrade test installs ExitGuard and removes it in finally so that later tests run without
 * it.
 */
package com.coloros.gamesettings.fragment

import android.Manifest
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.gamesettings.util.FirmwareMetaAsset
import app.gamesettings.util.NavigationUtil
import com.coloros.gamesettings.R
import com.coloros.gamesettings.activity.GameAccessoryActivity
import com.coloros.gamesettings.activity.GameAccessoryTutorialActivity
import com.coloros.gamesettings.service.ExitGuard
import com.coloros.gamesettings.service.firmware.ShadowUsbPermissionDialog
import com.coloros.gamesettings.service.firmware.UsbStandIn
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.coui.appcompat.preference.COUISwitchPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowUsbPermissionDialog::class])
class GameAccessoryFragmentTest {
    /**
     * These are getters rather than stored values, so each use reads the current test's
     * application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val usbManager get() = app.getSystemService(Context.USB_SERVICE) as UsbManager

    /** A USB device with one HID interface. */
    private fun hidDevice(name: String, vendorId: Int, productId: Int): UsbDevice {
        // Interface 0 has class 3, the class code the USB standard assigns to HID, with subclass
        // and protocol 0.
        val hid = UsbInterface(0, 0, "hid", 3, 0, 0)
        // Two 64-byte interrupt endpoints: 0x01 has the direction bit clear (OUT) and 0x81 has it
        // set (IN), which gives the device one write pipe and one read pipe.
        hid.setEndpoints(arrayOf(UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1), UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)))
        val configuration = UsbConfiguration(0, "config", 0, 0)
        configuration.setInterfaces(arrayOf(hid))
        // The builder needs a serial reader, and this one answers the same serial for any package.
        return UsbDevice.Builder(
            name, vendorId, productId, 0, 0, 0, "maker", "controller", "1.0",
            arrayOf(configuration), "serial", false, false, false, false, false
        ).build(object : IUsbSerialReader.Stub() {
            override fun getSerial(packageName: String?): String = "serial"
        })
    }

    private fun plug(device: UsbDevice, attached: Boolean) {
        // The shadow device list is updated before the broadcast, so receivers that query the
        // manager already see the change.
        if (attached) shadowOf(usbManager).addOrUpdateUsbDevice(device, true) else shadowOf(usbManager).removeUsbDevice(device)
        val action = if (attached) UsbManager.ACTION_USB_DEVICE_ATTACHED else UsbManager.ACTION_USB_DEVICE_DETACHED
        app.sendBroadcast(Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device))
        // Runs the queued broadcast on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openPage(): GameAccessoryFragment {
        val activity = Robolectric.buildActivity(GameAccessoryActivity::class.java).setup().get()
        // Lets work posted during setup finish before the fragment is read.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as GameAccessoryFragment
    }

    /**
     * Depth-first walk that yields the text of every TextView under the view in child order; views
     * without text add nothing.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    @Test
    fun attachAndDetachChangeTheShownStateAndTheBootDeviceDoesNotCount() {
        val fragment = openPage()
        // A fresh page with no device attached shows the disconnected state.
        assertEquals(app.getString(R.string.gs_accessories_disconnected), fragment.tvState?.text.toString())

        val controller = hidDevice("/dev/bus/usb/001/002", 0x1234, 0x5678)
        plug(controller, true)
        assertEquals(app.getString(R.string.gs_accessories_connected), fragment.tvState?.text.toString())

        plug(controller, false)
        // After the controller is removed, a device with this vendor and product id pair is
        // attached and the state stays disconnected, so the page does not count that pair as an
        // accessory.
        plug(hidDevice("/dev/bus/usb/001/003", 19530, 16725), true)
        assertEquals(app.getString(R.string.gs_accessories_disconnected), fragment.tvState?.text.toString())
    }

    /** Opens the page with the controller plugged in and waits for the version that the device answers. */
    private fun openPageWithDeviceAt(firmwareVersion: Int): GameAccessoryFragment {
        // Must be set before openPage, because the page queries the device while it opens.
        UsbStandIn.firmwareVersion = firmwareVersion
        val fragment = openPage()
        val shown = app.getString(R.string.gs_accessories_current_version, "$firmwareVersion")
        // Polls until the summary equals the current-version string formatted with the number as
        // text, for example "9" for version 9.
        ExitGuard.runMainUntil { fragment.versionPreference?.summary?.toString() == shown }
        // An extra 200 ms lets work that follows the version answer settle before the row state is
        // asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(shown, fragment.versionPreference?.summary?.toString())
        return fragment
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    fun anOlderDeviceFirmwareOffersTheNewVersionAndTheSameOneIsLatest() {
        // The device answers are compared against this cached version: 9 is older than 11, and 11
        // is the same.
        FirmwareMetaAsset.cachedFwNewVersion = "11"
        UsbStandIn.attachAccessory(app, true, 1)

        val older = openPageWithDeviceAt(9)
        // Older firmware makes the version row visible and tappable, and the list shows the
        // new-version text.
        assertTrue(older.versionPreference!!.isVisible && older.versionPreference!!.isSelectable)
        assertTrue(texts(older.listView).contains(app.getString(R.string.gs_accessories_new_version_found)))

        val same = openPageWithDeviceAt(11)
        // Equal versions leave the row untappable and show the latest-version text instead.
        assertFalse(same.versionPreference!!.isSelectable)
        assertTrue(texts(same.listView).contains(app.getString(R.string.gs_accessories_latest_version)))
    }

    @Test
    fun theSwitchesStoreTheirValuesAndTheTutorialRowOpensTheTutorial() {
        val fragment = openPage()
        val sound = fragment.findPreference<COUISwitchPreference>("accessory_audio_effect")!!
        val light = fragment.findPreference<COUISwitchPreference>("accessory_animation_effect")!!
        // Both switches start checked when nothing has been stored.
        assertTrue(sound.isChecked && light.isChecked)

        sound.performClick()
        light.performClick()
        // The true defaults make the following asserts fail if a key was never written.
        val prefs = app.getSharedPreferences("preferences", Context.MODE_PRIVATE)
        assertFalse(sound.isChecked || light.isChecked)
        assertFalse(prefs.getBoolean("sp_accessory_sound", true))
        assertFalse(prefs.getBoolean("sp_accessory_light", true))

        // Advancing the clock by a second and zeroing lastClickTime keeps NavigationUtil's
        // rapid-click check from swallowing the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        NavigationUtil.lastClickTime = 0
        fragment.findPreference<androidx.preference.Preference>("accessory_use")!!.performClick()
        val started = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(GameAccessoryTutorialActivity::class.java.name, started.component?.className)
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    fun afterThePermissionIsAllowedConfirmingTheDialogRunsTheUpgradeThroughTheServiceToTheSuccessToast() {
        ExitGuard.install()
        try {
            // The shadowed permission dialog grants the USB permission when it is asked.
            ShadowUsbPermissionDialog.answer = true
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            FirmwareMetaAsset.cachedFwNewVersion = "11"
            val device = UsbStandIn.attachAccessory(app, false, 1)
            // The system's side of the bind: the real service, created as for a bind.
            @Suppress("UNCHECKED_CAST")
            val serviceClass = Class.forName("com.coloros.gamesettings.service.firmware.FirmwareUpdateService") as Class<Service>
            // The service is created directly, and its binder is registered so that a bindService
            // to this component receives this instance's onBind result.
            val service = Robolectric.buildService(serviceClass).create().get()
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, serviceClass), service.onBind(Intent()))

            val version = openPageWithDeviceAt(9).versionPreference!!
            // By the time the version shows, the dialog's answer has been applied to the device.
            assertTrue(usbManager.hasPermission(device))
            // The same rapid-click reset as above, so the tap on the version row is handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            NavigationUtil.lastClickTime = 0
            version.performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The positive button of the confirmation dialog has started the upgrade, and from
            // then on the version row no longer accepts taps.
            assertFalse(version.isSelectable)

            val done = app.getString(R.string.gs_accessories_toast_install_complete)
            // Waits with a larger limit than the default for the install-complete toast.
            ExitGuard.runMainUntil(20_000) { ShadowToast.getTextOfLatestToast() == done }
            assertEquals(done, ShadowToast.getTextOfLatestToast())
            // ExitGuard recorded exactly one exit during the upgrade.
            assertEquals(1, ExitGuard.exits)
        } finally {
            // Runs even when an assertion fails, so the guard does not carry over into other
            // tests.
            ExitGuard.remove()
        }
    }
}
