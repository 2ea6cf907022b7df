import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import com.coloros.gamesettings.service.ExitGuard
import com.coloros.gamesettings.service.IFirmwareUpdateCallback
import com.coloros.gamesettings.service.IFirmwareUpdateService
import com.coloros.gamesettings.service.firmware.ShadowUsbPermissionDialog
import com.coloros.gamesettings.service.firmware.UsbStandIn
import com.oplus.drs.rom.sdk.comm.DrsTrack
import com.oplus.framework.network.drs.DrsChannelService
import android.content.IntentFilter
import java.time.Duration

/**
 * The start: runs the app in its host (Robolectric) the way a user reaches it. Not a test.
 *   mvn -B -ntp test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dlaunch.class=... | -Dlaunch.action=...
 * Properties: launch.action / launch.class (activity, or with launch.service=start|bind a service),
 * launch.extras (k=v,k=v; true/false and integers are typed), launch.taps (texts or id names, scrolled to, in
 * order, dialogs first), launch.name (screenshot name under target/screens/), launch.usb=attach|controller[:version] (the
 * accessory stand-in is plugged in, in boot or normal mode, reporting that firmware version; a page's upgrade runs in
 * the real FirmwareUpdateService), launch.features=a,b (system features of the host device), launch.stats=print|upload (prints the statistics cache; upload
 * first runs an upload round against the DRS channel stand-in), launch.system=k=v,... (system
 * settings changed before the run, e.g. the log switch game_settings_log_switch=1), launch.leave=true
 * (after the taps the user leaves the app as with Home; the vibrator is then watched for 2 s).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowUsbPermissionDialog::class],
    application = com.coloros.gamesettings.LaunchDeviceApplication::class)
class Launch {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private var upgradeService: IFirmwareUpdateService? = null
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<out Activity>>()

    @Test
    fun launch() {
        ExitGuard.install()
        try {
            run()
        } finally {
            ExitGuard.remove()
        }
    }

    private fun run() {
        // The host has no audio decoder: every sound "plays" for one second.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        System.getProperty("launch.system")?.split(",")?.filter { it.contains("=") }?.forEach {
            val (k, v) = it.split("=", limit = 2)
            android.provider.Settings.System.putString(context.contentResolver, k, v)
        }
        shadowOf(Looper.getMainLooper()).idle()
        System.getProperty("launch.rus")?.let { romConfigUpdate(File(it).readText()) }
        System.getProperty("launch.features")?.split(",")?.forEach { shadowOf(context.packageManager).setSystemFeature(it, true) }
        val usb = System.getProperty("launch.usb")?.split(":")
        if (usb?.get(0) == "attach" || usb?.get(0) == "controller") {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
            usb.getOrNull(1)?.let { UsbStandIn.firmwareVersion = it.toInt() }
            // "attach": the accessory in boot mode (the upgrade target); "controller": in normal mode.
            val device = UsbStandIn.attachAccessory(context, true, if (usb[0] == "attach") 16725 else 1)
            println("LAUNCH attached ${device.deviceName} pid ${device.productId} firmware version ${UsbStandIn.firmwareVersion}")
            if (System.getProperty("launch.service") == null) installUpgradeService()
        }
        val stats = System.getProperty("launch.stats")
        if (stats == "upload") installDrsChannel()
        val intent = Intent()
        System.getProperty("launch.action")?.let { intent.action = it }
        System.getProperty("launch.class")?.let { intent.component = ComponentName(context.packageName, it) }
        System.getProperty("launch.extras")?.split(",")?.filter { it.contains("=") }?.forEach {
            val (k, v) = it.split("=", limit = 2)
            when {
                v == "true" || v == "false" -> intent.putExtra(k, v.toBoolean())
                v.toIntOrNull() != null -> intent.putExtra(k, v.toInt())
                else -> intent.putExtra(k, v)
            }
        }
        when (System.getProperty("launch.service")) {
            null -> runActivity(intent)
            else -> runService(intent, System.getProperty("launch.service") == "bind")
        }
        if (stats != null) printStats(stats == "upload")
    }

    /**
     * launch.rus=<xml file>: the ROM update app (its provider stand-in) serves the file as the
     * game-settings config, then the system's "ROM configs updated" broadcast names that config, so
     * the app's own receiver runs the sync; the run goes on once the sync is done.
     */
    private fun romConfigUpdate(xml: String) {
        Robolectric.setupContentProvider(com.oplus.romupdate.RomUpdateProvider::class.java, com.oplus.romupdate.RomUpdateProvider.AUTHORITY)
        val version = runCatching { app.gamesettings.util.RusParser.parseConfigFromString(xml).version.toLong() }.getOrDefault(0L)
        com.oplus.romupdate.RomUpdateProvider.put("sys_gamespace_gamesettings", version, xml)
        context.sendBroadcast(Intent("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
            .putStringArrayListExtra("ROM_UPDATE_CONFIG_LIST", arrayListOf("sys_gamespace_gamesettings")))
        shadowOf(Looper.getMainLooper()).idle()
        app.gamesettings.util.RusFetcher.EXECUTOR.submit {}.get() // the sync the app's receiver started
        println("LAUNCH rom config update: served ${xml.length} chars (version $version); config in use: version " +
            com.coloros.gamesettings.manager.GameSettingsConfigManager.getGameSettingsConfig().version)
    }

    /** The system's side of a page's bind to the upgrade service: the real service, created for it. */
    private fun installUpgradeService() {
        val cls = com.coloros.gamesettings.service.firmware.FirmwareUpdateService::class.java
        val binder = Robolectric.buildService(cls).create().get().onBind(Intent())
        upgradeService = IFirmwareUpdateService.FirmwareUpdateServiceStub.asInterface(binder)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(ComponentName(context, cls), binder)
    }

    private fun installDrsChannel() {
        val cn = ComponentName(context, DrsChannelService::class.java)
        shadowOf(context.packageManager).addServiceIfNotPresent(cn)
        shadowOf(context.packageManager).addIntentFilterForService(cn, IntentFilter(DrsChannelService.ACTION))
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(cn,
            Robolectric.setupService(DrsChannelService::class.java).onBind(Intent(DrsChannelService.ACTION)))
        shadowOf(RuntimeEnvironment.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(true)
    }

    private fun printStats(upload: Boolean) {
        val track = DrsTrack.get(context, "OPLUS_TRACK_APP_ID")
        val rows = { track.cacheManager.readPendingData(100) }
        val cached = rows()
        cached.forEach { println("LAUNCH cached row ${it.id}: ${it.data}") }
        if (!upload) return
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11))
        track.strategyManager.triggerUpload()
        for (i in 0 until 100) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            if (DrsChannelService.received.size >= cached.size && rows().isEmpty()) break
            Thread.sleep(50)
        }
        println("LAUNCH upload round: channel received ${DrsChannelService.received.size} rows, ${rows().size} left pending")
    }

    private fun runActivity(start: Intent) {
        var activity = open(start) ?: return
        activity = follow(activity)
        System.getProperty("launch.taps")?.split(",")?.filter { it.isNotBlank() }?.forEach { token ->
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // a person's taps are apart
            val view = tappable(activity, token)
            println("LAUNCH tap '$token': ${if (view == null) "not found" else "tapped"}")
            view?.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            activity = follow(activity)
        }
        // An upgrade that the taps started runs to its end (the service then asks to exit).
        ExitGuard.runMainUntil(40_000) { upgradeService?.isUpgrading != true }
        ShadowToast.getTextOfLatestToast()?.let { println("LAUNCH toast $it") }
        report(activity)
        if (System.getProperty("launch.leave") == "true") leave()
    }

    /** The user leaves: each activity paused and stopped in the order opened (Android did so as the next
     * one covered it), the last as with Home; then no vibration should follow. */
    private fun leave() {
        val vibrator = shadowOf(context.getSystemService(android.os.Vibrator::class.java))
        opened.forEach { it.pause().stop() }
        println("LAUNCH left the app (${opened.size} activities paused and stopped); last vibration before: ${vibrator.milliseconds} ms")
        org.robolectric.shadows.ShadowVibrator.reset()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        println("LAUNCH vibration in the 2 s after leaving: ${if (vibrator.milliseconds == 0L) "none" else "${vibrator.milliseconds} ms pulses"}")
    }

    private fun open(intent: Intent): Activity? {
        val info = context.packageManager.resolveActivity(intent, 0)
        if (info == null) {
            println("LAUNCH no activity resolves $intent")
            return null
        }
        val cls = Class.forName(info.activityInfo.name).asSubclass(Activity::class.java)
        println("LAUNCH start ${cls.name} for $intent")
        val activity = Robolectric.buildActivity(cls, intent).setup().visible().also { opened += it }.get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Follows the activities that the current one starts, as Android would. */
    private fun follow(from: Activity): Activity {
        var current = from
        repeat(5) {
            val next = shadowOf(current).nextStartedActivity ?: shadowOf(context as android.app.Application).nextStartedActivity ?: return current
            current = open(next) ?: return current
        }
        return current
    }

    /**
     * The view to tap for [token] (in the top dialog first, scrolled to in the page), once it takes taps: a person
     * waits (up to 5 s) while replies of devices and loaders come in.
     */
    private fun tappable(activity: Activity, token: String): View? {
        var view: View? = null
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
            val root = dialog?.window?.decorView ?: activity.window.decorView
            view = find(root, token) ?: find(activity.window.decorView, token) ?: scrollTo(activity.window.decorView, token)
            if (view?.isClickable == true) break
            Thread.sleep(50)
        }
        return view
    }

    /** Scrolls the page down, as a person would, until a view with [token] shows. */
    private fun scrollTo(root: View, token: String): View? {
        repeat(10) {
            val list = scrollable(root) ?: return null
            list.scrollBy(0, list.height / 2)
            shadowOf(Looper.getMainLooper()).idle()
            find(root, token)?.let { return it }
        }
        return null
    }

    private fun scrollable(v: View): View? = if (v.visibility == View.VISIBLE && v.canScrollVertically(1)) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { scrollable(g.getChildAt(it)) } }

    private fun find(root: View, token: String): View? {
        if (root.visibility != View.VISIBLE) return null
        val idName = if (root.id != View.NO_ID) runCatching { root.resources.getResourceEntryName(root.id) }.getOrNull() else null
        if (idName == token || (root is TextView && root.text?.toString() == token)) {
            var v: View? = root
            while (v != null && !v.isClickable) v = v.parent as? View
            return v ?: root
        }
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), token)?.let { return it }
        return null
    }

    private fun report(activity: Activity) {
        // Lets background image loads (Glide) post their results before the screen is read.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val dialog: Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
        println("LAUNCH screen ${activity.javaClass.name} finishing=${activity.isFinishing}")
        dialog?.window?.decorView?.let { println("LAUNCH dialog:"); texts(it) }
        texts(activity.window.decorView)
        val name = System.getProperty("launch.name") ?: activity.javaClass.simpleName
        shot(activity.window.decorView, name)
        dialog?.window?.decorView?.let { shot(it, "$name-dialog") }
    }

    private fun texts(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && !v.text.isNullOrEmpty()) {
            val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("?") else "-"
            println("LAUNCH text [$id] ${v.text}")
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i))
    }

    private fun shot(view: View, name: String) {
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("LAUNCH screenshot ${file.absolutePath}")
    }

    private fun runService(intent: Intent, bind: Boolean) {
        val info = context.packageManager.resolveService(intent, 0)
        val name = info?.serviceInfo?.name ?: intent.component?.className ?: error("no service resolves $intent")
        val cls = Class.forName(name).asSubclass(android.app.Service::class.java)
        val controller = Robolectric.buildService(cls, intent).create()
        var done = false
        if (bind) {
            val binder = controller.get().onBind(intent)
            println("LAUNCH bound ${cls.name}: ${binder?.interfaceDescriptor}")
            if (binder?.interfaceDescriptor == IFirmwareUpdateService::class.java.name) {
                IFirmwareUpdateService.FirmwareUpdateServiceStub.asInterface(binder)
                    .registerCallback(object : IFirmwareUpdateCallback.FirmwareUpdateCallbackStub() {
                        override fun onUpgradeProgress(current: Long, total: Long, percent: Int) =
                            println("LAUNCH progress $current/$total $percent%")

                        override fun onUpgradeCompleted(success: Boolean, message: String?) {
                            println("LAUNCH completed success=$success message=$message")
                            done = true
                        }
                    })
            }
        } else {
            try {
                controller.startCommand(0, 1)
            } catch (e: SecurityException) {
                // the refused exit
            }
        }
        // The main looper's clock moves on in steps so that timed work (animations, timeouts) runs.
        for (i in 0 until 600) {
            if (done || ExitGuard.exits > 0) break
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            } catch (e: SecurityException) {
                // the refused exit, thrown out of the task that asked for it
            }
            Thread.sleep(10)
        }
        println("LAUNCH service ${cls.name} ${if (bind) "bound" else "started"}; exit asked: ${ExitGuard.exits > 0}")
    }
}
