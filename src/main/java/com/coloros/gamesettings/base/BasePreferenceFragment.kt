/*
 * Provides a base for preference fragments. After the superclass builds the list, it turns off
 * force-dark and item animations. It registers one lazily created adapter observer in
 * onViewCreated and unregisters that same observer in onDestroyView. Under a ToolbarBaseActivity
 * that has an app bar, it also attaches a global layout listener built from that app bar.
 * Subclasses adjust the page through the open title, app-bar-height and top-inset hooks.
 */
package com.coloros.gamesettings.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.preference.COUIPreferenceFragment
import log.AppLogger

abstract class BasePreferenceFragment : COUIPreferenceFragment(){

    /**
     * Built once per fragment by lazy, so the instance unregistered in onDestroyView is the same
     * one registered in onViewCreated; a fresh instance there would leave the first one attached.
     */
    private val adapterDataObserver: RecyclerView.AdapterDataObserver by lazy {
        DataLoadedObserver(this)
    }

    /**
     * 获取标题资源ID
     */
    open fun getTitleResId(): Int? = null

    open fun onAppBarMeasured(appBarHeight: Int) {
        // 子类可以重写此方法，按应用栏高度排布内容
    }

    /**
     * 获取内容顶部插入距离
     */
    open fun getContentTopInset(): Int = 0

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // 禁用强制深色模式
        listView.isForceDarkAllowed = false
        return view
    }

    final override fun onDestroyView() {
        AppLogger.i("BasePreferenceFragment", "onDestroyView")
        // Runs before super.onDestroyView so listView and its adapter are still reachable.
        listView.adapter?.unregisterAdapterDataObserver(adapterDataObserver)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With a null item animator, adapter changes are applied immediately without change
        // animations.
        listView.itemAnimator = null
        // Only an adapter that already exists at this point gets the observer.
        listView.adapter?.registerAdapterDataObserver(adapterDataObserver)

        val activity = activity
        if (activity is ToolbarBaseActivity) {
            activity.appBarLayout?.let { appBarLayout ->
                // 添加全局布局监听器
                listView.viewTreeObserver?.addOnGlobalLayoutListener(
                    ListPaddingListener(this, appBarLayout)
                )
            }
        }
    }
}
