/*
 * Shows a full-screen pager of game detail pages, one per exp_field game id that also has a title
 * in GameCenterConfig. The starting page comes from a GAME_TYPE extra, else from one of three
 * intent actions, else the first configured id. The chosen index seeds the pager, the page
 * indicator and an activity-scoped GameDetailViewModel. A page-change callback keeps the indicator
 * and the view model's selectedPageIndex in step with swipes.
 */
package com.coloros.gamesettings.activity

import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import app.gamesettings.util.DesignPxConverter
import gamesettings.config.GameCenterConfig

import com.coloros.gamesettings.R
import com.coloros.gamesettings.fragment.GameDetailFragment
import com.coloros.gamesettings.manager.GameSettingsConfigManager
import com.coloros.gamesettings.viewmodel.GameDetailViewModel
import com.coloros.gamesettings.widget.GameDetailPageIndicator
import com.coui.appcompat.viewpager.COUIViewPager2
import com.coui.appcompat.viewpager.adapter.COUIFragmentStateAdapter

/**
 * Game Detail Activity - displays detailed introduction for experience field games.
 */
class GameDetailActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_PAGE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The order of this list sets the page order, and the filter leaves only ids that have an
        // entry in gameCenterTitles.
        val configuredGameIds = GameSettingsConfigManager.getGameSettingsConfig()
            .pageConfigs["exp_field"].orEmpty()
            .filter { GameCenterConfig.gameCenterTitles.containsKey(it) }
        // With no ids, first() below would throw on the empty list, so the activity closes before
        // any layout is set.
        if (configuredGameIds.isEmpty()) {
            finish()
            return
        }

        // 全屏布局：隐藏状态栏和导航栏
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Both system bars are hidden and come back only briefly after a swipe from the edge.
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        setContentView(R.layout.activity_game_detail_full)

        // 获取 ViewPager
        val viewPager = findViewById<COUIViewPager2>(R.id.viewpager_game_detail)!!
        // 使用默认的预加载页面数量
        viewPager.offscreenPageLimit = ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT

        // 根据 Intent 确定默认页
        val gameType = when {
            // An explicit extra wins over the action; 4002000 is used only if the extra is present
            // but is not an int.
            intent.hasExtra("GAME_TYPE") ->
                intent.getIntExtra("GAME_TYPE", 4002000)
            intent.action == "com.coloros.gamesettings.action.EXP_FIELD_LOL" -> 4002002
            intent.action == "com.coloros.gamesettings.action.EXP_FIELD_DELTA" -> 4002000
            intent.action == "com.coloros.gamesettings.action.EXP_FIELD_NARUTO" -> 4002001
            else -> configuredGameIds.first()
        }

        // Example: with ids [4002001, 4002002], the LOL action gives 4002002 and page 1. The DELTA
        // action gives 4002000, which is not in the list, so indexOf returns -1 and DEFAULT_PAGE 0
        // is used.
        val defaultPage = configuredGameIds.indexOf(gameType).let {
            if (it >= 0) it else DEFAULT_PAGE
        }

        // 初始化 ViewModel（Activity 作用域）
        val viewModel = ViewModelProvider(this).get(GameDetailViewModel::class.java)
        // Seeded before the pager is wired, so the view model starts at the same index as the
        // pager and the indicator.
        viewModel.selectedPageIndex.value = defaultPage

        // 设置适配器
        val adapter = object : COUIFragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                // position runs from 0 to configuredGameIds.size - 1, matching getItemCount below.
                val gameId = configuredGameIds[position]
                return GameDetailFragment.newInstance(position, gameId)
            }

            override fun getItemCount(): Int = configuredGameIds.size
        }
        viewPager.adapter = adapter
        // false jumps straight to the page without a scroll animation.
        viewPager.setCurrentItem(defaultPage, false)

        // 页面指示器
        val pageIndicator = findViewById<GameDetailPageIndicator>(R.id.page_indicator)!!
        val layoutParams = pageIndicator.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        // The bottom margin comes from a design-pixel integer resource converted to device pixels.
        layoutParams.bottomMargin = DesignPxConverter.toPx(
            resources,
            resources.getInteger(R.integer.page_indicator_bottom_margin_design_px)
        )
        // Assigned back so the view applies the changed params.
        pageIndicator.layoutParams = layoutParams
        pageIndicator.pageCount = configuredGameIds.size
        pageIndicator.selectedPage = defaultPage

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Runs on every page change, whether from a swipe or from setCurrentItem, so the
                // indicator and view model never lag the pager.
                pageIndicator.selectedPage = position
                // 更新 ViewModel 当前选中页
                viewModel.selectedPageIndex.value = position
            }
        })

        // 关闭按钮
        findViewById<android.view.View>(R.id.btn_close)!!.setOnClickListener {
            finish()
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
