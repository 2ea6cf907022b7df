/*
 * Runs an accessory settings page with a connection header, sound and light switches initialised
 * from stored flags, a firmware version row and a tutorial row. The view model owns device state:
 * its broadcasts are registered in onCreate and cleared in onDestroy, and page activity is flagged
 * between onResume and onPause. Each onStart refreshes the connection text. If firmware upgrade is
 * enabled and a device is connected, onStart then requests USB permission, whose callback chain
 * reads the firmware version back into updateVersionPreferenceUI. A new-version row opens an
 * install dialog, and upgrade progress and completion arrive through callbacks set in
 * onCreatePreferences.
 */
package com.coloros.gamesettings.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import com.coloros.gamesettings.R
import com.coloros.gamesettings.activity.GameAccessoryTutorialActivity
import com.coloros.gamesettings.activity.MultiCallbackHandler
import com.coloros.gamesettings.base.ActivityCallbackAdapter
import com.coloros.gamesettings.base.BasePreferenceFragment
import com.coloros.gamesettings.viewmodel.GameAccessoryViewModel
import com.coloros.gamesettings.widget.CustomPreference
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.coui.appcompat.preference.COUIPreference
import com.coui.appcompat.preference.COUIPreferenceCategory
import com.coui.appcompat.preference.COUISwitchPreference
import log.AppLogger
import app.gamesettings.util.FwUpgradeNotifier
import app.gamesettings.util.IntentUtil
import app.gamesettings.util.NavigationUtil
import app.gamesettings.util.SharedPrefs

class GameAccessoryFragment : BasePreferenceFragment() {

    companion object {
        private const val TAG = "AccessoryOnlineFragment"
    }

    /**
     * Created lazily on first access through ViewModelProvider scoped to this fragment, so the
     * broadcast registration in onCreate is its first use.
     */
    val viewModel: GameAccessoryViewModel by lazy {
        ViewModelProvider(this)[GameAccessoryViewModel::class.java]
    }

    /**
     * Looked up in onCreatePreferences; each stays null if the XML lacks its key, and every use
     * goes through safe calls.
     */
    var headerPreference: CustomPreference? = null
    var soundPreference: COUISwitchPreference? = null
    var lightPreference: COUISwitchPreference? = null
    var versionPreference: COUIPreference? = null

    val isDeviceConnected: Boolean
        get() = viewModel.isConnected()

    var iconView: ImageView? = null
    var titleView: TextView? = null
    var summaryView: TextView? = null

    /**
     * updateConnectionUI leaves these untouched while they are null.
     */
    var tvState: TextView? = null
    var ivConnect: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregisterAndClearListeners in onDestroy.
        viewModel.registerDeviceBroadcast()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.game_accessory_preference)

        // Only the progress value is forwarded; the notification update is skipped while the
        // fragment has no context.
        viewModel.setOnUpgradeProgressCallback { _, _, progress ->
            context?.let { FwUpgradeNotifier.updateUpgradeProgress(it, progress) }
        }
        viewModel.setOnUpgradeCompletedCallback { success, message ->
            AppLogger.debug(TAG, "Upgrade completed: success=$success, message=$message")
            // The result is posted to the UI thread through the host activity; when activity is
            // null it is dropped, and a null message becomes an empty string.
            activity?.runOnUiThread(UpgradeResultRunnable(this@GameAccessoryFragment, success, message.orEmpty()))
        }

        headerPreference = findPreference<CustomPreference>("accessory_header")
        val deviceFunction = findPreference<COUIPreferenceCategory>("device_function")
        soundPreference = findPreference<COUISwitchPreference>("accessory_audio_effect")
        lightPreference = findPreference<COUISwitchPreference>("accessory_animation_effect")
        versionPreference = findPreference<COUIPreference>("accessory_version")
        val connectionTutorial = findPreference<Preference>("accessory_use")

        connectionTutorial?.isVisible = !IntentUtil.isSupportConfidentiality()

        // Both switches show as checked when nothing is stored, since the default passed is true.
        soundPreference?.isChecked = SharedPrefs.getBoolean(context, "sp_accessory_sound", true)
        lightPreference?.isChecked = SharedPrefs.getBoolean(context, "sp_accessory_light", true)
        headerPreference?.listener = HeaderBindListener(this@GameAccessoryFragment)
        soundPreference?.onPreferenceChangeListener = MultiCallbackHandler(1, this@GameAccessoryFragment)
        lightPreference?.onPreferenceChangeListener = ActivityCallbackAdapter(this@GameAccessoryFragment)
    }

    fun updateConnectionUI() {
        val ctx = context ?: return
        // An upgrade in progress shows the connected state even when isConnected() is false.
        if (!viewModel.isConnected() && !viewModel.isUpgrading()) {
            // Disconnected state.
            ivConnect?.visibility = View.GONE
            tvState?.text = getString(R.string.gs_accessories_disconnected)
            tvState?.setTextColor(ContextCompat.getColor(ctx, R.color.coui_preference_secondary_text_color))
        } else {
            // Connected or upgrading state.
            tvState?.text = getString(R.string.gs_accessories_connected)
            ivConnect?.visibility = View.VISIBLE
            tvState?.setTextColor(ContextCompat.getColor(ctx, R.color.coui_preference_title_color))
        }
    }

    /**
     * Sets the version row's visibility, status text, selectability and summary. An empty
     * versionName, the default onStart uses, never counts as a new version, so a connected device
     * shows the latest-version text until its real version is read.
     */
    fun updateVersionPreferenceUI(
        versionName: String = "",
        isUpgrading: Boolean = false
    ) {
        // Upgrading keeps the row visible even when the connection check fails; a hidden row
        // returns early with nothing else changed.
        val isConnected = isDeviceConnected || viewModel.isUpgrading()
        versionPreference?.isVisible = isConnected
        if (!isConnected) {
            return
        }
        val currentContext = context
        if (currentContext != null) {
            versionPreference?.setTitleColor(
                resources.getColorStateList(
                    R.color.coui_preference_title_color,
                    currentContext.theme
                )
            )
        }
        val buildInFwVersion = viewModel.getBuildInFwVersion()
        val foundNewVersion =
            if (versionName.isNotEmpty() && buildInFwVersion.isNotEmpty()) {
                // Versions compare as whole integers: built-in "12" against current "10" gives 12
                // > 10, so a new version is found; equal values or any non-integer string such as
                // "1.2" give false.
                val buildVersionNum = buildInFwVersion.toIntOrNull()
                val currentVersionNum = versionName.toIntOrNull()
                buildVersionNum != null && currentVersionNum != null && buildVersionNum > currentVersionNum
            } else {
                false
            }
        AppLogger.debug(TAG, "updateVersionPreferenceUI: foundNewVersion: $foundNewVersion")

        // Update text applies only when the caller says no upgrade is running and the device is
        // connected.
        val shouldAssignText: Boolean =
            (!isUpgrading && isDeviceConnected && foundNewVersion)

        versionPreference?.apply {
            if (shouldAssignText) {
                // Within that case the view model's own upgrade flag picks the installing text,
                // which keeps the row unselectable.
                if (viewModel.isUpgrading()) {
                    AppLogger.debug(TAG, "updateVersionPreferenceUI: isUpgrading")
                    setAssignment(getString(R.string.gs_accessories_installing))
                    isSelectable = false
                } else {
                    AppLogger.debug(TAG, "updateVersionPreferenceUI: is not upgrading")
                    setAssignment(getString(R.string.gs_accessories_new_version_found))
                    // This is the only branch that makes the row selectable, and androidx
                    // preferences deliver clicks only to selectable rows, so the install dialog is
                    // reachable only from this state.
                    isSelectable = true
                }
            } else {
                // When the row is visible only because of an upgrade, the previous assignment text
                // is left as it was.
                if (isDeviceConnected) {
                    AppLogger.debug(TAG, "updateVersionPreferenceUI: latest version")
                    setAssignment(getString(R.string.gs_accessories_latest_version))
                }
                isSelectable = false
            }

            // Set in every visible case, so an empty versionName still fills the format with an
            // empty string.
            summary = String.format(
                getString(R.string.gs_accessories_current_version),
                versionName
            )
        }
    }

    /**
     * Refreshes the version row after a connection or upgrade change: after a successful upgrade
     * the device runs the built-in version; otherwise the version is re-read after the USB
     * permission step.
     */
    fun updateUpgradeState(upgradeSucceeded: Boolean = false) {
        // After success the built-in version is passed as current, so the comparison finds them
        // equal and the row shows the latest-version text.
        if (upgradeSucceeded) {
            updateVersionPreferenceUI(viewModel.getBuildInFwVersion(), false)
        } else {
            // The empty version avoids showing an update until the device's version is read.
            updateVersionPreferenceUI("", viewModel.isUpgrading())
        }
    }

    override fun onStart() {
        super.onStart()

        // A true result skips this start's whole refresh, including the permission request.
        if (viewModel.consumeSkipNextLifecycleRefresh()) {
            AppLogger.debug(TAG, "onStart: shouldSkipNextRefresh=true")
            return
        }

        updateConnectionUI()
        // With the upgrade feature off, the version row is hidden and no USB permission is
        // requested.
        if (!viewModel.isAccessoryFirmwareUpgradeEnabled()) {
            versionPreference?.isVisible = false
            return
        }
        updateVersionPreferenceUI()
        if (isDeviceConnected) {
            // A grant leads through ConnectStateCallback to a firmware read whose result reaches
            // updateVersionPreferenceUI via VersionRefreshCallback.
            viewModel.requestUsbPermission(ConnectStateCallback(this@GameAccessoryFragment))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so observation follows the view's lifetime rather than the
        // fragment's.
        viewModel.connectState.observe(
            viewLifecycleOwner,
            AccessoryStateObserver(this@GameAccessoryFragment)
        )
    }

    override fun onResume() {
        super.onResume()
        viewModel.setPageActive(true)
    }

    override fun onPause() {
        super.onPause()
        viewModel.setPageActive(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.unregisterAndClearListeners()
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        when (preference.key) {
            "accessory_version" -> {
                // A rapid repeat click is consumed by returning true, with no other action.
                if (NavigationUtil.isRapidClick()) {
                    return true
                }
                // versionInfo may be null; its fields then reach the format calls as null.
                val versionInfo = viewModel.getFwVersionInfo()
                context?.let {
                    val dialogView = layoutInflater.inflate(R.layout.version_content_dialog_layout, null)
                    val ivIcon = dialogView?.findViewById<ImageView>(R.id.iv_icon)
                    val tvTitle = dialogView?.findViewById<TextView>(R.id.tv_update_title)
                    val tvVersion = dialogView?.findViewById<TextView>(R.id.tv_update_version)
                    val tvSize = dialogView?.findViewById<TextView>(R.id.tv_update_size)
                    // The same confidentiality check that hides the tutorial row picks alternate
                    // title and icon resources here.
                    if (IntentUtil.isSupportConfidentiality()) {
                        tvTitle?.text = it.getString(R.string.gs_accessories_title_confidential)
                        ivIcon?.setImageResource(R.drawable.update_icon)
                    } else {
                        tvTitle?.text = it.getString(R.string.gs_accessories_title)
                        ivIcon?.setImageResource(R.drawable.accessory_update_icon)
                    }
                    tvVersion?.text = String.format(
                        it.getString(R.string.gs_accessories_firmware_version),
                        versionInfo?.productVersion
                    )
                    tvSize?.text = String.format(
                        it.getString(R.string.gs_accessories_firmware_size),
                        versionInfo?.size
                    )

                    // Confirm passes this fragment and the context to UpgradeConfirmListener; the
                    // cancel listener takes no state.
                    val dialog = COUIAlertDialogBuilder(it)
                        .setTitle(R.string.gs_accessories_new_version_detected)
                        .setView(dialogView)
                        .setPositiveButton(
                            R.string.gs_accessories_download_and_install,
                            UpgradeConfirmListener(this@GameAccessoryFragment, it)
                        )
                        .setNegativeButton(R.string.gs_accessories_cancel, UpgradeCancelListener())
                        .create()
                    dialog.show()
                }
                return true
            }
            "accessory_use" -> {
                if (NavigationUtil.isRapidClick()) {
                    return true
                }
                IntentUtil.startActivitySafely(
                    context,
                    IntentUtil.buildComponentIntent(GameAccessoryTutorialActivity::class.java.name),
                    null
                )
                return true
            }
        }
        // Other keys, including the two switches, fall through to the base handling.
        return super.onPreferenceTreeClick(preference)
    }
}
