/*
 * Page-side facade over GameAccessoryManager that forwards device opening, USB permission,
 * broadcast registration, firmware version reads and upgrade control. It exposes connection state
 * as LiveData, which is fed by the manager's listener. It also holds two page flags: whether the
 * page is active, and a one-shot request to skip the next lifecycle refresh. Whether firmware
 * upgrade is offered comes from the game settings page config. unregisterAndClearListeners undoes
 * the broadcast registration and nulls both upgrade callbacks.
 */
package com.coloros.gamesettings.viewmodel

import android.app.Application
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import log.AppLogger
import app.model.VersionInfo
import prefs.AceshotPrefs
import com.coloros.gamesettings.manager.GameAccessoryManager
import com.coloros.gamesettings.manager.GameSettingsConfigManager

/**
 * 游戏外设设置的 ViewModel：持有 [GameAccessoryManager]。
 */
class GameAccessoryViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        private const val TAG = "GameAccessoryViewModel"
    }

    private val manager = GameAccessoryManager(application)

    private var pageActive = true
    private var skipNextLifecycleRefresh = false

    val connectState = MutableLiveData(GameAccessoryManager.STATE_DISCONNECTED)

    init {
        manager.setConnectionStateListener(object : GameAccessoryManager.ConnectionStateListener {
            override fun onConnectState(state: Int) {
                // postValue lets the manager report state from any thread.
                connectState.postValue(state)
            }
        })
        // Seeds the LiveData with the manager's current state, so observers see it even before any
        // listener event.
        connectState.postValue(manager.getConnectState())
    }

    fun isPageActive(): Boolean = pageActive

    fun setPageActive(active: Boolean) {
        pageActive = active
    }

    fun setSkipNextLifecycleRefresh(skip: Boolean) {
        skipNextLifecycleRefresh = skip
    }

    /**
     * One-shot read. After setSkipNextLifecycleRefresh(true), the first call returns true and
     * clears the flag, and the next call returns false.
     */
    fun consumeSkipNextLifecycleRefresh(): Boolean {
        return if (skipNextLifecycleRefresh) {
            skipNextLifecycleRefresh = false
            true
        } else {
            false
        }
    }

    fun getBuildInFwVersion(): String = manager.getBuildInFwVersion()

    fun getFirmwareVersion(callback: (String?) -> Unit) {
        manager.getFirmwareVersion(callback)
    }

    fun getFwVersionInfo(): VersionInfo? = manager.getFwVersionInfo()

    fun isAccessoryFirmwareUpgradeEnabled(): Boolean {
        val items = GameSettingsConfigManager.getGameSettingsConfig().pageConfigs["game_accessory"]
        // The feature is on only if the "game_accessory" page lists item 4001000. A missing page
        // gives false.
        return items?.contains(4001000) == true
    }

    fun isConnected(): Boolean = manager.isConnected()

    fun isUpgrading(): Boolean = manager.isUpgrading()

    fun openDevice(callback: (Boolean) -> Unit) {
        manager.openDevice(callback)
    }

    /**
     * 打开成功后再读固件版本。
     */
    fun openDeviceThenReadFirmwareVersion(onVersionForUi: (String) -> Unit) {
        // If opening fails, nothing is read and nothing is recorded.
        openDevice { openOk ->
            if (openOk) {
                getFirmwareVersion { versionForUi ->
                    if (versionForUi != null) {
                        onVersionForUi(versionForUi)
                    }
                    getFirmwareVersion { }
                    // A non-null version is recorded as "success" with that version, and a null
                    // version as "fail" with an empty string.
                    if (versionForUi != null) {
                        AceshotPrefs.recordResult(versionForUi, "success")
                    } else {
                        AceshotPrefs.recordResult("", "fail")
                    }
                }
            }
        }
    }

    fun registerDeviceBroadcast() {
        manager.registerDeviceBroadcast()
    }

    fun requestUsbPermission(callback: (Boolean) -> Unit) {
        val device = manager.getTargetDevice()
        // With no target device, the callback gets false at once and no permission request is
        // made.
        if (device == null) {
            callback.invoke(false)
            return
        }
        manager.requestUsbPermission(device, callback)
    }

    fun setOnUpgradeCompletedCallback(callback: ((Boolean, String?) -> Unit)?) {
        manager.setOnUpgradeCompletedCallback(callback)
    }

    fun setOnUpgradeProgressCallback(callback: ((Long, Long, Int) -> Unit)?) {
        manager.setOnUpgradeProgressCallback(callback)
    }

    /**
     * 未连接且正在升级时，跳过一轮 UI 同步。
     */
    fun shouldSkipUpdatePreferenceUI(): Boolean {
        // For example, disconnected while upgrading gives true, and connected while upgrading
        // gives false.
        return !isConnected() && isUpgrading()
    }

    /**
     * 设备已连接时，取消残留的固件升级任务及其通知。
     */
    fun cancelStaleFirmwareUpgradeIfConnected() {
        // Does nothing while disconnected.
        if (!isConnected()) return
        AppLogger.log(
            TAG,
            "cancelOngoingFirmwareUpgrade: CONNECTED while upgrading, cancel stale task",
        )
        val ctx = getApplication<Application>().applicationContext
        // Removes the upgrade progress notification before the manager cancels the task itself.
        NotificationManagerCompat.from(ctx).cancel(100861)
        AppLogger.log("FwUpgradeProgressNotify", "cancelUpgradeNotification")
        cancelOngoingFirmwareUpgrade()
    }

    fun cancelOngoingFirmwareUpgrade() {
        manager.cancelOngoingFirmwareUpgrade()
    }

    fun unRegisterDeviceBroadcast() {
        manager.unRegisterDeviceBroadcast()
    }

    /**
     * Clearing both callbacks stops the manager from calling back into this page after teardown.
     */
    fun unregisterAndClearListeners() {
        unRegisterDeviceBroadcast()
        setOnUpgradeCompletedCallback(null)
        setOnUpgradeProgressCallback(null)
    }

    fun startUpdate() {
        manager.startUpdate()
    }
}
