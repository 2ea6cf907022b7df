/*
 * Listens for the ROM configuration update broadcast. When the broadcast's list names
 * sys_gamespace_gamesettings, it queues an RusSyncTask on RusFetcher.EXECUTOR. register queues an
 * initial sync before it checks registration, so calling it twice syncs twice but registers once.
 * isRegistered records the registration that unregister relies on.
 */
package com.coloros.gamesettings.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import log.AppLogger
import app.gamesettings.util.RusFetcher
import app.gamesettings.util.RusSyncTask

/**
 * RUS 广播接收器
 *
 * 接收 ROM 配置更新成功的广播，
 * 当游戏设置规则更新时在后台同步到缓存。
 *
 * @see RusFetcher
 */
object RUSBroadCastReceiver : BroadcastReceiver() {
    private const val TAG = "RUSBroadCastReceiver"

    const val ACTION_NAME = "oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS"
    const val ACTION_EXTRA = "ROM_UPDATE_CONFIG_LIST"

    // 是否已注册
    private var isRegistered = false

    /**
     * 接收规则更新广播
     */
    override fun onReceive(
        context: Context?,
        intent: Intent?,
    ) {
        if (context == null || intent == null) {
            AppLogger.warn(TAG, "onReceive: context or intent is null")
            return
        }

        if (intent.action == ACTION_NAME) {
            handleRusUpdate(intent)
        }
    }

    /**
     * 处理 RUS 规则更新
     * 
     * 仅仅识别并确认是我们关心的规则 (sys_gamespace_gamesettings) 发生了更新，
     * 然后丢给异步线程去处理（同步到缓存），不作任何缓存更新等实际操作。
     */
    private fun handleRusUpdate(intent: Intent) {
        try {
            val configList = intent.getStringArrayListExtra(ACTION_EXTRA)
            // A missing extra gives null, and comparing to true filters that out, as it does a
            // list without this rule name.
            if (configList?.contains("sys_gamespace_gamesettings") == true) {
                AppLogger.debug(TAG, "rus update received, syncing to cache in background")
                RusFetcher.EXECUTOR.execute(RusSyncTask())
            }
        } catch (e: Exception) {
            AppLogger.warn(TAG, "handleRusUpdate error: ${e.message}")
        }
    }

    /**
     * 注册广播接收器并初始化同步
     */
    fun register(context: Context) {
        // 1. 初始化同步：在后台把 RUS 规则同步到缓存
        RusFetcher.EXECUTOR.execute(RusSyncTask())

        // 2. 注册 ROM 升级动态广播
        if (isRegistered) {
            // This return comes after the sync was already queued, so a repeated register still
            // refreshes the cache.
            AppLogger.warn(TAG, "already registered")
            return
        }

        val filter = IntentFilter()
        filter.addAction(ACTION_NAME)
        // The category repeats the action, the extra name and the rule name. onReceive still
        // checks the action itself, and handleRusUpdate still checks the list.
        filter.addCategory(
            "oplusBrEx@oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS@EXTRA=" +
                "ROM_UPDATE_CONFIG_LIST#StringArrayList#sys_gamespace_gamesettings",
        )
        try {
            // Registered as exported, so broadcasts sent by other apps can reach it. On failure
            // the error is logged and isRegistered stays false, so a later register tries again.
            context.registerReceiver(
                this,
                filter,
                Context.RECEIVER_EXPORTED,
            )

            isRegistered = true
            AppLogger.debug(TAG, "registered successfully")
        } catch (e: Exception) {
            AppLogger.error(TAG, "register failed: ${e.message}")
        }
    }

    /**
     * 注销广播接收器
     */
    fun unregister(context: Context) {
        if (!isRegistered) {
            return
        }

        try {
            context.unregisterReceiver(this)
            isRegistered = false
            AppLogger.debug(TAG, "unregistered successfully")
        } catch (e: Exception) {
            AppLogger.error(TAG, "unregister failed: ${e.message}")
        }
    }
}
