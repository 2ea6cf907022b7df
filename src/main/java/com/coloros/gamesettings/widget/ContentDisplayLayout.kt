/*
 * A custom frame layout that shows up to three content areas and a description from a
 * ContentDisplayInfo. The left panel can hold a PAG animation or image, a label and a vibration
 * play button; the centre card holds a PAG animation or image; the right panel holds a PAG
 * animation or image and a label. setDisplayInfos stores the state, starts one background load per
 * PAG file, and then calls updateViews, which uses buildContentState to set what is visible.
 * Loaded files reach their views on the main thread, and playback is started only through
 * pauseAnimations and resumeAnimations. A single coroutine scope and three Job fields hold the
 * load state. cleanupAnimations, run on detach, ends it all.
 */
package com.coloros.gamesettings.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.VibratorManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.coloros.gamesettings.R
import com.coloros.gamesettings.activity.ActionClickListener
import com.coui.appcompat.cardview.COUICardView
import com.coui.appcompat.darkmode.COUIDarkModeUtil
import log.AppLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.libpag.PAGFile
import org.libpag.PAGView
import app.gamesettings.util.Debouncer
import app.gamesettings.util.ThemeUtil

/**
 * 内容展示布局控件
 * 根据传入的数据动态显示左中右三部分内容
 * - 左侧面板：可配置PAG动画/图片、标签、按钮
 * - 中间卡片：可配置PAG动画/图片
 * - 右侧面板：可配置PAG动画/图片、标签
 * - 描述文本：配置动态显示/隐藏
 */
@SuppressLint("CustomViewStyleable")
class ContentDisplayLayout(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs, 0, 0) {

    /**
     * Helpers that take the layout and its views as parameters, so they hold no reference to one
     * instance.
     */
    companion object {
        private const val TAG = "ContentDisplayLayout"
        private const val defaultIndex: Int = 0

        /**
         * 在主线程中为 PAGView 设置当前 PAG 文件（View 未 attach 时等待 attach 后再设置）
         */
        private suspend fun addFirstFrameIfReady(
            layout: ContentDisplayLayout,
            getCurrentFile: () -> PAGFile?,
            pagView: PAGView?
        ) {
            // Loads run on Dispatchers.IO, and view methods must run on the main thread, so the
            // switch comes before the PAG view is touched. The file is read through the getter
            // after the switch so that the latest value is used.
            withContext(Dispatchers.Main) {
                val file = getCurrentFile()
                if (pagView != null && file != null) {
                    // 等待 View attach：
                    // pagView 尚未 attached 时，需等待 onViewAttachedToWindow 再设置 composition
                    if (pagView.isAttachedToWindow) {
                        // The composition runnable is posted rather than run inline, so it runs on
                        // a later turn of the main loop. getCurrentFile is read again at that
                        // point, so the current file is used and nothing is posted if the file has
                        // since been cleared.
                        getCurrentFile()?.let { pagView.post(PagSetCompositionRunnable(layout, it, pagView)) }
                    } else {
                        AppLogger.i(TAG, "PAGView not attached yet (e.g. cold start from search), wait for attach")
                        // The listener removes itself on attach and on detach, so it fires at most
                        // once. If the view is detached before it is ever attached, no composition
                        // is set through this path.
                        pagView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {
                                v.removeOnAttachStateChangeListener(this)
                                getCurrentFile()?.let { pagView.post(PagSetCompositionRunnable(layout, it, pagView)) }
                            }
                            override fun onViewDetachedFromWindow(v: View) {
                                v.removeOnAttachStateChangeListener(this)
                            }
                        })
                    }
                }
            }
        }

        /**
         * 设置图片
         */
        private fun setImage(imageView: ImageView?, drawable: Drawable?, resId: Int?) {
            // A drawable wins over a resource id. For example, with drawable D and resId 5 the
            // view shows D. With both null the view is set to GONE and its old image is left in
            // place.
            imageView?.let {
                val shouldShow = drawable != null || resId != null
                it.setVisible(shouldShow)
                if (drawable != null) {
                    it.setImageDrawable(drawable)
                } else if (resId != null) {
                    it.setImageResource(resId)
                }
            }
        }

        /**
         * 设置View的可见性（true显示，false隐藏）
         */
        private fun View.setVisible(visible: Boolean) {
            visibility = if (visible) View.VISIBLE else View.GONE
        }

        /**
         * 播放PAG视频
         */
        internal fun playIfReady(pagView: PAGView?, pagFile: PAGFile?) {
            // The isPlaying check means repeated resume calls do not restart an animation that is
            // already playing. A null view or a file that has not loaded yet makes this call do
            // nothing.
            if (pagView != null && pagFile != null && !pagView.isPlaying) {
                pagView.play()
            }
        }
    }

    // 数据state
    internal var state: ContentDisplayInfo = ContentDisplayInfo()

    // 防抖器 - 用于震动控制
    internal val debouncer = Debouncer()

    // 协程作用域（主线程 + SupervisorJob）
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob() + CoroutineExceptionHandler { _, throwable ->
        AppLogger.e(TAG, "Coroutine exception in ContentDisplayLayout", throwable)
    })
    /**
     * This listener is removed from each PAG view when that side is released.
     */
    internal val pagListener = PagAnimationListener(this)

    // PAG文件
    private var centerPagFile: PAGFile? = null
    /**
     * The three file fields are written by the IO load coroutines and read on the main thread by
     * the start and play helpers. A release sets them to null.
     */
    internal var leftPagFile: PAGFile? = null
    private var rightPagFile: PAGFile? = null

    // 协程 Job：用于取消 PAG 的异步加载
    private var centerJob: Job? = null
    /**
     * Each job is cancelled by its release method. The start methods join a job that is still
     * active before they play, so playback waits for the file to load.
     */
    private var leftJob: Job? = null
    private var rightJob: Job? = null

    // 保存当前Type
    private var darkType = 0;

    // Views
    private var cardView: COUICardView? = null
    private var centerCard: View? = null
    internal var leftRightLayout: View? = null
    private var leftPanel: View? = null
    private var rightPanel: View? = null
    private var dividerCenter: View? = null
    internal var leftPagView: PAGView? = null
    private var rightPagView: PAGView? = null
    private var centerPagView: PAGView? = null
    private var centerImage: ImageView? = null
    private var leftImage: ImageView? = null
    private var rightImage: ImageView? = null
    private var leftLabelView: TextView? = null
    private var rightLabelView: TextView? = null
    private var descView: TextView? = null
    private var leftGradientOverlay: View? = null
    private var rightGradientOverlay: View? = null
    internal var playButton: ImageView? = null
    internal var playLabel: TextView? = null
    // 震动开关回调
    internal var onVibrationToggle: ((Boolean) -> Unit)? = null

    /**
     * The steps run in order: inflate the layout, look up the views, colour the card for the
     * current dark type, and finally call updateViews with the empty default state. The layout
     * starts GONE and stays GONE until some content is set.
     */
    init {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.fragment_content, this, true)
        visibility = View.GONE

        // 获取当前 dark 状态
        darkType = ThemeUtil.getCurrentDarkType()
        // 初始化View 引用
        cardView = findViewById(R.id.card_view)
        centerCard = findViewById(R.id.center_card)
        leftRightLayout = findViewById(R.id.left_right_layout)
        leftPanel = findViewById(R.id.left_panel)
        rightPanel = findViewById(R.id.right_panel)
        dividerCenter = findViewById(R.id.divider_center)
        leftPagView = findViewById(R.id.left_pag_view)
        rightPagView = findViewById(R.id.right_pag_view)
        centerPagView = findViewById(R.id.center_pag_view)
        centerImage = findViewById(R.id.iv_center)
        leftImage = findViewById(R.id.iv_left)
        rightImage = findViewById(R.id.iv_right)
        leftLabelView = findViewById(R.id.tv_left_des)
        rightLabelView = findViewById(R.id.tv_right_label)
        descView = findViewById(R.id.tv_desc)
        leftGradientOverlay = findViewById(R.id.left_gradient_overlay)
        rightGradientOverlay = findViewById(R.id.right_gradient_overlay)
        playButton = findViewById(R.id.btn_play)
        playLabel = findViewById(R.id.play_label)

        // 设置中间卡片背景色
        val superItemBackground: Int = ThemeUtil.getSuperItemBackground(darkType)
        cardView?.setCardBackgroundColor(superItemBackground)

        // 播放按钮点击
        playButton?.setOnClickListener(ActionClickListener(2, this))

        // 默认震动开关回调 - 控制震动
        onVibrationToggle = { enabled ->
            if (state.playButtonVisible) {
                // 切换状态前，先停止当前震动并重置防抖器
                debouncer.stop()
                // Any vibration in progress is cancelled before the debouncer state changes. A
                // failure here is logged and does not stop the rest of the toggle.
                runCatching {
                    val vibratorManager = this.context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                    vibratorManager?.defaultVibrator?.cancel()
                }.onFailure {
                    AppLogger.e("VibrationUtil", "Failed to cancel vibrate", it)
                }

                // In both branches the button icon and label below are reset to the play state.
                // Only the debouncer differs: it is resumed when enabled is true and paused
                // otherwise.
                if (enabled) {
                    debouncer.resume()
                } else {
                    debouncer.pause()
                }

                // 更新按钮图标
                playButton?.setImageResource(R.drawable.ic_vibration_play)
                playLabel?.setText(R.string.content_play)
            }
        }
        // 渲染视图
        updateViews()
    }

    /**
     * 清理PAG动画资源
     *
     * 释放所有PAG文件和动画资源
     */
    fun cleanupAnimations() {
        // The debouncer is stopped and each side is released before the scope is cancelled. After
        // the scope is cancelled it starts no new coroutines, so later loads or joined plays on
        // this instance do not run.
        runCatching {
            // 停止防抖器（包括定时器和回调）
            debouncer.stop()
            releaseCenterPag()
            releaseLeftPag()
            releaseRightPag()
            scope.cancel()
        }.onFailure {
            AppLogger.e(TAG, "cleanupAnimations error: ${it.message}", it)
        }
    }

    /**
     * 构建内容状态（统一计算各 View 的可见性条件）
     */
    private fun buildContentState(): ContentState {
        // A side counts as present if any of its sources is set. For example, a state with only
        // leftLabelResId set gives hasLeft = true and hasLeftPag = false, so the left panel shows
        // just the label. Only the day file names are checked here, not the night ones.
        val centerPagCondition =     state.centerPagFileName != null
        val centerImageCondition =    state.centerImageDrawable != null || state.centerImageResId != null
        val leftPagCondition = state.leftPagFileName != null
        val leftImageCondition = state.leftImageDrawable != null || state.leftImageResId != null
        val leftLabelCondition = state.leftLabel != null || state.leftLabelResId != null
        val rightPagCondition = state.rightPagFileName != null
        val rightImageCondition= state.rightImageDrawable != null || state.rightImageResId != null
        val rightLabelCondition = state.rightLabel != null || state.rightLabelResId != null
        val descCondition  = state.desc != null || state.descResId != null
        return ContentState(
            hasCenter = centerPagCondition || centerImageCondition,
            hasCenterPag = centerPagCondition,
            hasLeft = leftPagCondition || leftImageCondition || leftLabelCondition,
            hasLeftPag =leftPagCondition ,
            hasRight = rightPagCondition || rightImageCondition || rightLabelCondition,
            hasRightPag =rightPagCondition,
            hasDesc = descCondition
        )
    }

    /**
     * 暂停动画播放
     *
     * 暂停所有正在播放的PAG动画
     */
    fun pauseAnimations() {
        runCatching {
            // The demo's vibration pulses stop with the page; resumeAnimations() brings them back.
            debouncer.pause()
            // Only views that have a composition and are playing are paused, so views with nothing
            // loaded are skipped.
            listOf(leftPagView, rightPagView, centerPagView)
                .forEach { pagView ->
                    pagView?.let {
                        if (it.composition != null && it.isPlaying) {
                            it.pause()
                        }
                    }
                }
        }.onFailure {
            AppLogger.e(TAG, "pauseAnimations error: ${it.message}", it)
        }
    }

    /**
     * 释放中间PAG视频资源
     */
    private fun releaseCenterPag() {
        // The view is stopped, its composition cleared and the listener removed before the file is
        // dropped and the job cancelled. Cancelling the job makes an in-progress load skip storing
        // its file, because of its isActive check.
        runCatching {
            centerPagView?.let { pagView ->
                if (pagView.isPlaying) pagView.stop()
                pagView.setComposition(null)
                pagView.removeListener(pagListener)
            }
        }.onFailure {
            AppLogger.e(TAG, "Error releasing center PAGView: ${it.message}", it)
        }
        centerPagFile = null
        centerJob?.cancel()
        centerJob = null
    }
    /**
     * 释放左侧PAG视频资源
     */
    private fun releaseLeftPag() {
        runCatching {
            leftPagView?.let { pagView ->
                if (pagView.isPlaying) pagView.stop()
                pagView.setComposition(null)
                pagView.removeListener(pagListener)
            }
        }.onFailure {
            AppLogger.e(TAG, "Error releasing left PAGView: ${it.message}", it)
        }
        leftPagFile = null
        leftJob?.cancel()
        leftJob = null
    }

    /**
     * 释放右侧PAG视频资源
     */
    private fun releaseRightPag() {
        runCatching {
            rightPagView?.let { pagView ->
                if (pagView.isPlaying) pagView.stop()
                pagView.setComposition(null)
                pagView.removeListener(pagListener)
            }
        }.onFailure {
            AppLogger.e(TAG, "Error releasing right PAGView: ${it.message}", it)
        }
        rightPagFile = null
        rightJob?.cancel()
        rightJob = null
    }

    /**
     * 恢复动画播放
     *
     * 继续播放所有PAG动画
     */
    fun resumeAnimations() {
        runCatching {
            // Pulses come back only for a demo the user started and that has not ended (stop()).
            debouncer.resume()
            // This check looks only at whether the views exist, not at the content.
            // startLeftAndRightPagAnimation then picks the sides from a freshly built state.
            if (leftPagView != null  ||  rightPagView != null) {
                startLeftAndRightPagAnimation(buildContentState())
            }
            if (centerPagView != null) {
                startCenterPagAnimation()
            }
        }.onFailure {
            AppLogger.e(TAG, "resumeAnimations error: ${it.message}", it)
        }
    }

    /**
     * 开始中间PAG视频动画播放
     *
     * 若中间PAG仍在加载，则等待加载完成后再播放
     */
    private fun startCenterPagAnimation() {
        runCatching {
            // If the centre load is still running, a coroutine waits for it and then plays.
            // Otherwise the file is played at once, and if it never loaded, that call does
            // nothing.
            centerJob?.takeIf { it.isActive }?.let { job ->
                scope.launch {
                    job.join()
                    playIfReady(centerPagView, centerPagFile)
                }
            } ?: playIfReady(centerPagView, centerPagFile)
        }.onFailure {
            AppLogger.e(TAG, "Failed to start center PAG", it)
        }
    }

    /**
     * 开始左右两侧PAG视频动画播放
     *
     * 根据左右pag状态，启动对应的PAG动画播放
     */
    private fun startLeftAndRightPagAnimation(contentState: ContentState) {
        runCatching {
            // The start method chooses one of four cases. Both PAG sides wait for their loads and
            // then start together; a single side starts at once; no PAG side only logs a message.
            val hasBothPag = contentState.hasLeftPag && contentState.hasRightPag
            val hasLeftPag = contentState.hasLeftPag
            val hasRightPag = contentState.hasRightPag
            if (hasBothPag) {
                scope.launch {
                    // The joins run one after the other. Both async blocks then run on the scope's
                    // main dispatcher, so the two play calls happen on the main thread one after
                    // the other.
                    listOfNotNull(leftJob, rightJob)
                        .forEach { if (it.isActive) it.join() }
                    listOf(
                        async { playIfReady(leftPagView, leftPagFile) },
                        async { playIfReady(rightPagView, rightPagFile) }
                    ).awaitAll()
                }
            } else if (hasLeftPag) {
                // A single side does not wait for its load job. If the file has not loaded yet,
                // this call does nothing.
                playIfReady(leftPagView, leftPagFile)
            } else if (hasRightPag) {
                playIfReady(rightPagView, rightPagFile)
            } else {
                AppLogger.d(TAG, "no left and right pag to start ")
            }
        }.onFailure {
            AppLogger.e(TAG, "Failed to start PAG", it)
        }
    }

    /**
     * 设置标签
     */
    private fun setLabel(view: TextView?, resId: Int?, content: CharSequence?) {
        view?.let {
            // A resource id wins over direct text. For example, with resId set and content "abc"
            // the resource string is shown. When both are null the view is set to GONE and keeps
            // its old text.
            val text=  if (resId!= null) {
                context?.getString(resId)
            } else content
            val shouldShow = text != null
            it.setVisible(shouldShow)
            text?.let { t -> it.text = t }
        }
    }

    /**
     * 更新视图可见性和内容
     */
    private fun updateViews() {
        // 构建条件状态（委托给 ContentState）
        val contentState = buildContentState()
        val hasCenter = contentState.hasCenter
        val hasCenterPag = contentState.hasCenterPag
        val hasLeft = contentState.hasLeft
        val hasLeftPag = contentState.hasLeftPag
        val hasRight = contentState.hasRight
        val hasRightPag = contentState.hasRightPag
        val hasDesc = contentState.hasDesc
        // When all four areas are empty the whole layout is set to GONE and the block below is
        // skipped. Child views then keep the visibility they had from the previous update.
        visibility = if (!hasCenter && !hasLeft && !hasRight && !hasDesc) View.GONE else View.VISIBLE
        
        if (visibility == View.VISIBLE) {
            leftRightLayout?.setVisible(hasLeft || hasRight)

            // 左侧面板
            leftPanel?.setVisible(hasLeft)
            // 区分左侧显示设置图片还是显示pag文件
            val hasLeftImage = state.leftImageDrawable != null || state.leftImageResId != null

            // 根据hasLeftPag的值决定显示图片还是pag动画
            if (hasLeftPag && hasLeftImage) {
                // 有pag文件且有图片，优先显示图片
                leftPagView?.visibility = View.GONE
                // On the left only, an image wins over a PAG file. In this branch the left PAG is
                // hidden but not released, and its file is kept.
                setImage(leftImage,state.leftImageDrawable, state.leftImageResId)
            }else if (hasLeftPag) {
                // 有pag文件，显示pag动画，图片View隐藏
                leftImage?.visibility = View.GONE
                // The PAG view is only made visible here. Its content arrives from the async load
                // and its playback from resumeAnimations.
                leftPagView?.visibility = View.VISIBLE
            } else {
                // 没有pag文件，释放pag资源，显示图片
                releaseLeftPag()
                leftPagView?.visibility = View.GONE
                setImage(leftImage,state.leftImageDrawable, state.leftImageResId)
            }

            val hasLeftLabel = state.leftLabel != null || state.leftLabelResId != null
            setLabel(leftLabelView, state.leftLabelResId, state.leftLabel)
            leftGradientOverlay?.setVisible(hasLeft && hasLeftLabel)

            // 判断是否显示震动按钮
            val showPlayButton = if (hasLeft && state.playButtonVisible) {
                // 检查是否有可用振动器
                val hasVibrator = runCatching {
                    // The VibratorManager cast gives null where that service is not available, so
                    // the result falls back to false. An exception also yields false.
                    val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                    vibratorManager?.defaultVibrator?.hasVibrator() ?: false
                }.onFailure {
                    AppLogger.e("VibrationUtil", "Failed to check vibrator support", it)
                }.getOrDefault(false)
                AppLogger.d("VibrationUtil", "check vibrator support:" + hasVibrator)
                hasVibrator;
            } else {
                false;
            }
            // The button and its label always share one visibility. When they are shown, their
            // icon and text are reset to the play state.
            playButton?.setVisible(showPlayButton)
            playLabel?.setVisible(showPlayButton)
            if (showPlayButton) {
                // 设置震动播放图标
                playButton?.setImageResource(R.drawable.ic_vibration_play)
                playLabel?.setText(R.string.content_play)
            }
            // 右侧面板
            dividerCenter?.setVisible(hasRight)
            rightPanel?.setVisible(hasRight)

            // Unlike the left side, the right side and the centre give a PAG file priority over an
            // image. When a PAG file is named, any image set for that slot is hidden.
            if (hasRightPag ) {
                // 有pag文件，显示pag动画，图片View隐藏
                rightImage?.visibility = View.GONE
                rightPagView?.visibility = View.VISIBLE
            } else {
                // 没有pag文件，释放pag资源，显示图片
                releaseRightPag()
                rightPagView?.visibility = View.GONE
                setImage(rightImage,state.rightImageDrawable, state.rightImageResId)
            }
            // 右标签
            val hasRightLabel = state.rightLabel != null || state.rightLabelResId != null
            setLabel(rightLabelView, state.rightLabelResId, state.rightLabel)
            // 右渐变
            rightGradientOverlay?.setVisible(hasRight && hasRightLabel)
            // 设置中间卡片高度（如果提供了自定义高度）
            val cardHeightPx = state.centerCardHeightPx

            centerCard?.setVisible(hasCenter)
            cardView?.let { card ->
                cardHeightPx?.let { height ->
                    val params = card.layoutParams
                    // The height is written only when it differs, so an update with the same
                    // height does not reassign the layout params. When no height is provided, the
                    // card keeps its current height.
                    if (params != null && params.height != height) {
                        params.height = height
                        card.layoutParams = params
                    }
                }
            }
            if (hasCenterPag ) {
                // 有pag文件，显示pag动画，图片View隐藏
                centerImage?.visibility = View.GONE
                centerPagView?.visibility = View.VISIBLE
            } else {
                // 没有pag文件，释放pag资源，显示图片
                releaseCenterPag()
                centerPagView?.visibility = View.GONE
                setImage(centerImage,state.centerImageDrawable, state.centerImageResId)
            }

            // 描述文本
            descView?.setVisible(hasDesc)
            setLabel(descView, state.descResId, state.desc)
        }
    }


    /**
     * 响应配置修改
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the card background depends on the dark type here. It is re-applied only when the
        // type has changed, and PAG files are not reloaded.
        val current = ThemeUtil.getCurrentDarkType()
        if (darkType != current) {
            darkType = current
            val superItemBackground: Int = ThemeUtil.getSuperItemBackground(current)
            cardView?.setCardBackgroundColor(superItemBackground)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching releases every PAG resource and cancels the scope. This happens even if the
        // view might later be attached again.
        cleanupAnimations()
    }
    /**
     * 内容可见性状态（由 buildContentState() 统一计算）
     */
    private data class ContentState(
        val hasCenter: Boolean,
        val hasCenterPag: Boolean,
        val hasLeft: Boolean,
        val hasLeftPag: Boolean,
        val hasRight: Boolean,
        val hasRightPag: Boolean,
        val hasDesc: Boolean
    )

    /**
     * 设置完整内容数据
     *
     * 更新配置并重新渲染布局，包括加载PAG视频文件
     *
     * @param item 包含所有左中右及描述的配置项
     */
    fun setDisplayInfos(item: ContentDisplayInfo) {
        /**
         * The state is stored first so that updateViews, called at the end, renders this item. The
         * loads started below finish later, on their own coroutines.
         */
        state = item

        // 中心 PAG 文件
        val centerNightFileNameValue  = item.centerPagFileNameNight
        /**
         * The night file is used only when night mode is on and a night name is set. For example,
         * in night mode with centerPagFileNameNight = "n" the file "n" is loaded; otherwise
         * centerPagFileName is used. If neither is set, the previous centre PAG is not released
         * here and is instead released by updateViews when hasCenterPag is false.
         */
        val centerFileNameValue = if (COUIDarkModeUtil.isNightMode(context) && centerNightFileNameValue != null) centerNightFileNameValue else state.centerPagFileName

        centerFileNameValue?.let { fileName ->
           // 先释放资源再加载
            releaseCenterPag()
            // 协程执行 PAG 文件加载
            val safeContext = context ?: return@let
            // The asset is read fully into memory and parsed off the main thread. An open or parse
            // failure, or a cancelled job, ends in the catch block, which logs the error.
            centerJob = scope.launch(Dispatchers.IO) {
                try {
                    safeContext.assets.open(fileName).use { inputStream ->
                        val file = PAGFile.Load(inputStream.readBytes())
                        // A newer load cancelled this job during the read: the stale file is dropped.
                        if (isActive) centerPagFile = file
                    }
                    // This runs after the read is done. If the job was cancelled, centerPagFile
                    // may be null or set by a newer load, and the helper posts only the current
                    // file.
                    addFirstFrameIfReady(this@ContentDisplayLayout,{ centerPagFile }, centerPagView)
                } catch (e: Throwable) {
                    AppLogger.e(TAG, "Failed to prepare center PAG: ${e.message}", e)
                }
            }
        }

        // 左 PAG 文件（区分日夜间）
        val leftNightFileNameValue = item.leftPagFileNameNight
        val leftFileNameValue = if (COUIDarkModeUtil.isNightMode(context) && leftNightFileNameValue != null) leftNightFileNameValue else state.leftPagFileName

        leftFileNameValue?.let { fileName ->
            // 先释放资源再加载
            releaseLeftPag()
            // 协程执行 PAG 文件加载
            val safeContext = context ?: return@let
            // The left load works the same as the centre one. It writes leftPagFile and hands it
            // to leftPagView.
            leftJob = scope.launch(Dispatchers.IO) {
                try {
                    safeContext.assets.open(fileName).use { inputStream ->
                        val file = PAGFile.Load(inputStream.readBytes())
                        // A newer load cancelled this job during the read: the stale file is dropped.
                        if (isActive) leftPagFile = file
                    }
                        addFirstFrameIfReady(this@ContentDisplayLayout,{ leftPagFile }, leftPagView)
                } catch (e: Throwable) {
                    AppLogger.e(TAG, "Failed to prepare left PAG: ${e.message}", e)
                }
            }
        }

        // 右 PAG 文件（区分日夜间）
        val rightNightFileNameValue = item.rightPagFileNameNight
        val rightFileNameValue = if (COUIDarkModeUtil.isNightMode(context) && rightNightFileNameValue != null) rightNightFileNameValue else state.rightPagFileName
        rightFileNameValue?.let { fileName ->
            // 先释放资源再加载
            releaseRightPag()
            // 协程执行 PAG 文件加载
            val safeContext = context ?: return@let
            // The right load works the same way. It writes rightPagFile and hands it to
            // rightPagView.
            rightJob = scope.launch(Dispatchers.IO) {
                try {
                    safeContext.assets.open(fileName).use { inputStream ->
                        val file = PAGFile.Load(inputStream.readBytes())
                        // A newer load cancelled this job during the read: the stale file is dropped.
                        if (isActive) rightPagFile = file
                    }
                    addFirstFrameIfReady(this@ContentDisplayLayout,{ rightPagFile }, rightPagView)
                } catch (e: Throwable) {
                    AppLogger.e(TAG, "Failed to prepare right PAG: ${e.message}", e)
                }
            }
        }

        // 更新所有视图（图片、文本、可见性等）
        updateViews()
    }
}
