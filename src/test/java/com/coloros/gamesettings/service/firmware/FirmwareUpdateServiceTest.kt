/*
 * Tests the firmware update service end to end through its binder. A client registers a callback,
 * the service finds the accessory through Robolectric's USB manager, whose shadow answers the
 * permission prompt, and the service reports progress and then a final result before asking to
 * exit. The success test expects ten progress steps and a notification that is shown during
 * progress and removed afterwards. The failure test runs five services one after another; each
 * ends with one failure message and one refused exit, so the count reaches five. The attached
 * accessory, the permission answer and the exit counter carry over between these steps.
 */
package com.coloros.gamesettings.service.firmware

import android.Manifest
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.AssetManager
import android.content.res.Resources
import android.hardware.usb.UsbManager
import android.os.Looper
import com.coloros.gamesettings.service.ExitGuard
import com.coloros.gamesettings.service.IFirmwareUpdateCallback
import com.coloros.gamesettings.service.IFirmwareUpdateService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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
class FirmwareUpdateServiceTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Records every callback it receives; notified becomes true if the notification with id 100861
     * is active during any progress call.
     */
    private class Client : IFirmwareUpdateCallback.FirmwareUpdateCallbackStub() {
        val progress = mutableListOf<Int>()
        val results = mutableListOf<Pair<Boolean, String?>>()
        var notified = false
        override fun onUpgradeCompleted(success: Boolean, message: String?) {
            results += success to message
        }

        override fun onUpgradeProgress(current: Long, total: Long, percent: Int) {
            progress += percent
            // Checked inside the progress callback because by the end the notification must
            // already be gone.
            notified = notified || RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager::class.java)!!.activeNotifications.any { it.id == 100861 }
        }
    }

    @Before
    fun setUp() {
        ExitGuard.install()
        // Reset before each test because the failure test changes this static answer.
        ShadowUsbPermissionDialog.answer = true
        // Granting POST_NOTIFICATIONS lets the service post its progress notification.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() = ExitGuard.remove()

    private fun accessory(permission: Boolean) = UsbStandIn.attachAccessory(app, permission)

    /** Creates the service as the system does for a bind and returns a proxy over its binder. */
    private fun bind(context: (Service) -> Context? = { null }): Pair<Service, IFirmwareUpdateService> {
        // The service class is looaded by name and cast unchecked to Class<Service>.
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName("com.coloros.gamesettings.service.firmware.FirmwareUpdateService") as Class<Service>
        val service = Robolectric.buildService(cls).create().get()
        // When a context factory returns a context, the private sdk field is replaced with a
        // manager built on it; with the default null, the service keeps its own.
        context(service)?.let { ctx ->
            cls.getDeclaredField("sdk").apply { isAccessible = true }.set(service, FirmwareUpdateManager(ctx))
        }
        // The binder from onBind is wrapped in the generated proxy, so every call goes through
        // Parcel transactions just as it would for a remote client.
        val binder = service.onBind(Intent())!!
        return service to IFirmwareUpdateService.FirmwareUpdateServiceStub.FirmwareUpdateServiceProxy(binder)
    }

    /**
     * Pumps the looper until the client's first result arrives, for at most the default ten
     * seconds.
     */
    private fun runToResult(client: Client) = ExitGuard.runMainUntil { client.results.isNotEmpty() }

    @Test
    fun boundClientGetsProgressThenOneSuccess_andASecondRegisterOnlySwapsTheCallback() {
        accessory(permission = true)
        val (_, service) = bind()
        val first = Client()
        val second = Client()
        // The first registration starts the upgrade, which isUpgrading then reports.
        assertTrue(service.registerCallback(first))
        assertTrue(service.isUpgrading)
        // A second registration during the upgrade returns true and only replaces the callback;
        // the first client receives nothing afterwards.
        assertTrue(service.registerCallback(second))

        runToResult(second)
        // A further 300 ms with a condition that never holds gives a late duplicate result, or the
        // exit, time to appear.
        ExitGuard.runMainUntil(300) { false }

        assertEquals(listOf(true to "firmware upgrade success"), second.results)
        // The percentages expected are 10, 20, up to 100.
        assertEquals((1..10).map { it * 10 }, second.progress)
        assertTrue(second.notified)
        assertTrue(first.results.isEmpty() && first.progress.isEmpty())
        // The notification must be removed once the upgrade has finished.
        assertEquals(0, app.getSystemService(NotificationManager::class.java)!!.activeNotifications.size)
        assertEquals(1, ExitGuard.exits)
    }

    @Test
    fun failuresEndInOneResultWithTheCodesMessage() {
        // no device attached
        val none = Client()
        // No accessory has been attached in this test yet, so the service finds no device.
        bind().second.registerCallback(none)
        runToResult(none)
        assertEquals(listOf(false to "UsbDevice is null"), none.results)

        // the user refuses the permission
        val device = accessory(permission = false)
        // The device stays attached without permission; answer false sends the PendingIntent
        // without granting, so the receiver's hasPermission check fails.
        ShadowUsbPermissionDialog.answer = false
        val denied = Client()
        bind().second.registerCallback(denied)
        runToResult(denied)
        assertEquals(listOf(false to "USB permission denied"), denied.results)

        // the permission is never answered: the overall timeout ends it
        ShadowUsbPermissionDialog.answer = null
        // With answer null the permission request is never answered, so the upgrade keeps waiting.
        val late = Client()
        bind().second.registerCallback(late)
        // After 29 s of looper time there is still no result, so the timeout falls after that
        // point; the next second reaches it, and the exit it triggers throws out of idleFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertTrue(late.results.isEmpty())
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        } catch (e: SecurityException) {
        }
        runToResult(late)
        assertEquals(listOf(false to "upgrade timeout."), late.results)

        // the boot-mode device is unplugged while the upgrade waits
        val unplugged = Client()
        bind().second.registerCallback(unplugged)
        // Detaches the boot-mode device attached earlier while this upgrade waits on the
        // still-unanswered permission.
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
        runToResult(unplugged)
        assertEquals(listOf(false to "boot-mode USB device detached"), unplugged.results)

        // the firmware asset is missing
        accessory(permission = true)
        ShadowUsbPermissionDialog.answer = true
        val noFirmware = Client()
        // Reattaches with permission, then gives the service a context whose assets come from the
        // system resources, where the firmware file cannot be found.
        bind { svc -> object : ContextWrapper(svc) {
            override fun getAssets(): AssetManager = Resources.getSystem().assets
        } }.second.registerCallback(noFirmware)
        runToResult(noFirmware)
        assertEquals(listOf(false to "failed to read firmware from assets"), noFirmware.results)
        // One refused exit for each of the five failures.
        assertEquals(5, ExitGuard.exits)
    }
}
