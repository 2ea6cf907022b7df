/*
 * Hosts a tabbed ViewPager2 of help pages for the intent action. onCreate asks the ViewModel for
 * the tab list and finishes the activity when the list is null or empty. Otherwise it binds an
 * adapter that creates one fragment per tab and links the tab strip through a mediator. The tab
 * strip is shown only when there is more than one tab. The starting page comes from saved state if
 * it is in range, or else from the ViewModel's initial position, and onSaveInstanceState writes
 * the current page back.
 */
package com.coloros.gamesettings.base

import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.model.SecondaryItem
import prefs.AceshotPrefs
import com.coloros.gamesettings.R
import com.coloros.gamesettings.base.behavior.SmallTabBehavior
import com.coloros.gamesettings.viewmodel.GameSettingsSecondaryViewModel
import com.coui.appcompat.tablayout.COUITabLayout
import com.coui.appcompat.tablayout.COUITabLayoutMediator
import com.coui.appcompat.viewpager.COUIViewPager2
import com.coui.appcompat.viewpager.adapter.COUIFragmentStateAdapter
import log.AppLogger

class TabViewPagerActivity : FooterBaseActivity() {
    private var tabs: List<SecondaryItem> = emptyList()
    private var selectedTabIndex = -1

    /**
     * getPageTitle and onCreate each create the ViewModel if it is absent, so whichever runs first
     * sets it; if there is no title resource, the title is an empty string.
     */
    override fun getPageTitle(): String {
        if (viewModel == null) {
            viewModel = ViewModelProvider(this).get(GameSettingsSecondaryViewModel::class.java)
        }
        return viewModel?.getActivityTitle(intent?.action)?.let { getString(it) } ?: ""
    }

    private var tabLayout: COUITabLayout? = null
    private var viewPager: COUIViewPager2? = null
    private var viewModel: GameSettingsSecondaryViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SmallTabBehavior is installed only when the app bar's layout params are
        // CoordinatorLayout.LayoutParams.
        appBarLayout?.layoutParams?.let {
            (it as? CoordinatorLayout.LayoutParams)?.behavior = SmallTabBehavior(this,null)
        }
        if (viewModel == null) {
            viewModel = ViewModelProvider(this).get(GameSettingsSecondaryViewModel::class.java)
        }
        // savedInstanceState 不为 null 说明是从重建恢复，从 Bundle 读取保存的位置；
        // 为 null 说明是新建 Activity，回退到 ViewModel 根据 Intent 计算的默认位置。
        selectedTabIndex = savedInstanceState?.getInt(KEY_SELECTED_TAB_INDEX, -1) ?: -1

        // The early return leaves tabs empty and skips all view binding once finish() has been
        // requested.
        val dataList = viewModel?.initData(intent?.action)
        if (dataList.isNullOrEmpty()) {
            finish()
            return
        }
        tabs = dataList
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.viewpager)
        tabLayout?.visibility = if (tabs.size > 1) View.VISIBLE else View.GONE
        viewPager?.visibility = View.VISIBLE
        // Keeps up to two pages on each side of the current one alive, so nearby tabs keep their
        // state and animations.
        viewPager?.offscreenPageLimit = 2
        viewPager?.adapter = TabPagerAdapter()

        // The mediator and the starting page are set only when tab_layout exists; for example, a
        // saved index of 3 with two tabs is out of range and falls back to the ViewModel's
        // position.
        tabLayout?.let {
            viewPager?.let { pager ->
                COUITabLayoutMediator(it, pager) { tab, position ->
                    tab.setText(tabs[position].title)
                }.attach()
            }
            // selectedTabIndex 有值说明是重建恢复，直接用；无值才从 ViewModel 计算默认值
            val position = if (selectedTabIndex in 0 until tabs.size) {
                selectedTabIndex
            } else {
                viewModel?.getInitialPosition(intent?.action) ?: 0
            }
            val maxIndex = tabs.size - 1
            if (maxIndex >= 0) {
                // setCurrentItem runs without animation on the position clamped to 0..maxIndex.
                viewPager?.setCurrentItem(AceshotPrefs.clamp(position, maxIndex), false)
            }
        }
    }

    // 主动保存当前 tab 索引到 savedInstanceState。
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // If onCreate returned early, viewPager is null and no index is saved.
        viewPager?.let {
            outState.putInt(KEY_SELECTED_TAB_INDEX, it.currentItem)
        }
    }

    private inner class TabPagerAdapter : COUIFragmentStateAdapter(this@TabViewPagerActivity) {
        override fun createFragment(position: Int): Fragment {
            AppLogger.i("TabViewPagerActivity", "createFragment position=$position")
            // A tab without its own fragment gets a SupportGameListFragment with no arguments,
            // whose tabId therefore stays -1.
            return tabs[position].fragment ?: SupportGameListFragment()
        }

        /**
         * tabs is assigned before the adapter is set, so the count already matches the loaded
         * list.
         */
        override fun getItemCount(): Int = tabs.size
    }

    companion object {
        const val DEFAULT_TAB_INDEX = 0
        /**
         * Bundle key shared by onSaveInstanceState and the restore in onCreate.
         */
        private const val KEY_SELECTED_TAB_INDEX = "state_selected_tab_index"
    }
}
