/*
 * On the first adapter change, makes the custom list's background fully opaque, redraws it and
 * marks the list as loaded, so later changes skip that step. Any exception is logged instead of
 * thrown.
 */
package com.coloros.gamesettings.base

import androidx.recyclerview.widget.RecyclerView
import log.AppLogger

class DataLoadedObserver(val fragment: BasePreferenceFragment) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        runCatching {
            (fragment.listView as? CustomRecycleView)?.apply {
                AppLogger.d("CustomRecycleView",
                    "setDataLoaded: isDataLoaded = $isDataLoaded")
                // isDataLoaded guards the one-time reveal; an alpha of 255 means full opacity.
                if (!isDataLoaded) {
                    backgroundDrawable?.apply {
                        alpha = 255
                    }
                    invalidate()
                    isDataLoaded = true
                }
            }
            super.onChanged()
        }.onFailure { e ->
            AppLogger.e("BasePreferenceFragment", "adapterDataObserver onChanged e: $e")
        }
    }
}
