/*
 * Shows one help tab page. onCreate reads the tab id from the arguments and looks up its
 * SecondaryItem in the activity-scoped ViewModel, which must happen before onCreateView inflates
 * the tab's header layout into the header container. onViewCreated then fills in the
 * supported-games list, passes display infos to whichever header type was inflated, and sets the
 * instruction text, optionally with a clickable link. The pause and resume callbacks drive the
 * header animations and the PageStayTracker page-stay records, which are keyed by getOwnerKey.
 */
package com.coloros.gamesettings.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.gamesettings.util.NavigationUtil
import app.model.SecondaryItem
import app.pagetrack.PageStayTracker
import com.coloros.gamesettings.R
import com.coloros.gamesettings.util.StatementHelper
import com.coloros.gamesettings.viewmodel.GameSettingsSecondaryViewModel
import com.coloros.gamesettings.widget.ContentDisplayLayout
import com.coloros.gamesettings.widget.ImageComparisonLayout
import com.coloros.gamesettings.widget.SupportGamesRecyclerView

/**
 * 帮助页 fragment：展示头部内容、指引文本、可支持游戏列表等
 */
open class SupportGameListFragment : FooterBaseFragment() {
    /**
     * Scoped to the activity, so every tab fragment in the same activity shares one ViewModel; it
     * is first touched in onCreate, when the fragment is already attached.
     */
    private val viewModel: GameSettingsSecondaryViewModel by lazy {
        ViewModelProvider(requireActivity()).get(GameSettingsSecondaryViewModel::class.java)
    }

    protected var instructionView: TextView? = null
    protected var supportGameView: TextView? = null
    private var headerView: View? = null

    protected var gameListView: SupportGamesRecyclerView? = null
    /**
     * A value of -1 means no arguments were given, as happens when TabViewPagerActivity falls back
     * to a bare SupportGameListFragment().
     */
    protected var tabId: Int = -1
    private var tabInfo: SecondaryItem? = null

    /**
     * Produces, for example, "com.coloros.gamesettings.base.SupportGameListFragment@12345#2": the
     * identity hash separates two live instances showing the same tab, and javaClass reflects the
     * subclass name.
     */
    fun getOwnerKey(): String =
        javaClass.name + "@" + System.identityHashCode(this) + "#" + tabId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 从 arguments 获取 tabId
        tabId = arguments?.getInt(ARG_TAB_ID) ?: -1
        // Must run here, before onCreateView reads tabInfo.backGroundLayout.
        tabInfo = viewModel.queryDetail(tabId)
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        gameListView = rootView.findViewById(R.id.layout_game_list)
        instructionView = rootView.findViewById(R.id.tv_instruction)
        supportGameView = rootView.findViewById(R.id.tv_support_game)

        val container: FrameLayout? = rootView.findViewById(R.id.layout_header_container)
        // 优先使用 tab 配置的布局，如果没有则使用默认布局
        val layoutResId = tabInfo?.backGroundLayout ?: R.layout.content_display_layout
        // With attachToRoot false, inflate returns the inflated layout itself, so layout_header is
        // found inside it; if the container is missing, that layout is never added or shown.
        val inflated = inflater.inflate(layoutResId, container, false)
        // 查找 layout_header 作为头部视图
        headerView = inflated.findViewById(R.id.layout_header)
        container?.addView(inflated)

        return rootView
    }

    /**
     * Header animations are released before the view hierarchy is torn down.
     */
    override fun onDestroyView() {
        (headerView as? ContentDisplayLayout)?.cleanupAnimations()
        super.onDestroyView()
    }

    /**
     * Animations pause on every pause, whereas onResume restarts them only for inline or
     * unconfigured headers.
     */
    override fun onPause() {
        (headerView as? ContentDisplayLayout)?.pauseAnimations()
        super.onPause()
        // 结束页面停留记录，非配置变更时上报
        PageStayTracker.beginPause(getOwnerKey(), activity?.isChangingConfigurations == true)
    }

    final override fun onResume() {
        super.onResume()

        // A missing tab id (-1) is passed as null, and so is the tab of a page whose activity is
        // tracked itself (only TabViewPagerActivity leaves its tabs to this fragment).
        PageStayTracker.beginResume(getOwnerKey(), tabId.takeIf { it != -1 && activity is TabViewPagerActivity })

        // A null tabInfo or a null headerInline falls through to resume; only an explicit false
        // skips it.
        val currentTab = tabInfo
        // 非 inline 模式不处理头部视图；inline 模式下主动调用 resume()
        if (currentTab?.headerInline == false) {
            return
        }

        (headerView as? ContentDisplayLayout)?.resumeAnimations()
    }

    /**
     * The game list is set up only when the tab has a corpusTag; otherwise supportGameView keeps
     * the visibility set in its layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 设置游戏列表
        tabInfo?.corpusTag?.let { supportType ->
            // 支持游戏列表
            gameListView?.initDataObserve(this)
            gameListView?.supportType = supportType
            supportGameView?.setText(R.string.gs_supported_games_title)
            supportGameView?.visibility = View.VISIBLE
        }
        // 配置头部布局
        tabInfo?.contentDisplayInfo?.let {
            (headerView as? ContentDisplayLayout)?.setDisplayInfos(it)
            (headerView as? ImageComparisonLayout)?.setDisplayInfos(it)
        }
        // 配置说明文本和跳转按钮
        instructionView?.visibility = View.VISIBLE
        // There are three outcomes: with no instructionRecordContent, the text is left unset; with
        // no viewMoreRouter or an empty address, only the title is shown; otherwise the title and
        // button text are joined with a space, for example "Title More", and the button part
        // becomes a link that opens the address.
        tabInfo?.let { tabInfo ->
            val titleResId = tabInfo.instructionRecordContent ?: return@let
            val buttonTextResId = tabInfo.viewMoreRouter
            if (buttonTextResId == null) {
                instructionView?.setText(titleResId)
                return@let
            }
            val address = viewModel.getGameAddress()

            // 处理跳转地址
            if (address == null || address.address.isEmpty()) {
                instructionView?.setText(titleResId)
            } else {
                val buttonText = getString(buttonTextResId)
                val titleText = getString(titleResId)
                val totalText = "$titleText $buttonText"

                // 显示可点击的按钮文本
                StatementHelper.applyClickableLink(
                    context,
                    totalText,
                    buttonText,
                    instructionView
                ) {
                    NavigationUtil.openAddress(context, address)
                }
            }
        }
    }

    companion object {
        const val DEFAULT_TAB_ID = 0
        const val ARG_TAB_ID = "tab_id"

        /**
         * The tab id goes into the arguments, which onCreate reads back, so the id is still there
         * when the fragment is recreated.
         */
        fun newInstance(tabId: Int): SupportGameListFragment =
            SupportGameListFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_TAB_ID, tabId)
                }
            }
    }

    /**
     * Final and empty, because this page builds its content in onCreateView and onViewCreated.
     */
    final override fun setupContent() {}
}
