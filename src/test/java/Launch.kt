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

/**
 * The start: runs the app in its host (Robolectric) the way a user reaches it. Not a test.
 *   mvn -B -ntp test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dlaunch.class=... | -Dlaunch.action=...
 * Properties: launch.action / launch.class (activity, or with launch.service=start|bind a service),
 * launch.extras (k=v,k=v; true/false and integers are typed), launch.taps (texts or id names, in
 * order, dialogs first), launch.name (screenshot name under target/screens/).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launch {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun launch() {
        refuseExit()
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
    }

    private fun runActivity(start: Intent) {
        var activity = open(start) ?: return
        activity = follow(activity)
        System.getProperty("launch.taps")?.split(",")?.filter { it.isNotBlank() }?.forEach { token ->
            val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
            val root = dialog?.window?.decorView ?: activity.window.decorView
            val view = find(root, token) ?: find(activity.window.decorView, token)
            println("LAUNCH tap '$token': ${if (view == null) "not found" else "tapped"}")
            view?.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            activity = follow(activity)
        }
        report(activity)
    }

    private fun open(intent: Intent): Activity? {
        val info = context.packageManager.resolveActivity(intent, 0)
        if (info == null) {
            println("LAUNCH no activity resolves $intent")
            return null
        }
        val cls = Class.forName(info.activityInfo.name).asSubclass(Activity::class.java)
        println("LAUNCH start ${cls.name} for $intent")
        val activity = Robolectric.buildActivity(cls, intent).setup().visible().get()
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
        if (bind) {
            val binder = controller.get().onBind(intent)
            println("LAUNCH bound ${cls.name}: ${binder?.interfaceDescriptor}")
        } else {
            controller.startCommand(0, 1)
        }
        shadowOf(Looper.getMainLooper()).idle()
        println("LAUNCH service ${cls.name} ${if (bind) "bound" else "started"}; exit asked: $exitAsked")
    }

    private var exitAsked = false

    /** The services end their process with System.exit; the host refuses it and records it. */
    @Suppress("DEPRECATION")
    private fun refuseExit() {
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(status: Int) {
                exitAsked = true
                throw SecurityException("exit($status) refused by the host")
            }
        })
    }
}
