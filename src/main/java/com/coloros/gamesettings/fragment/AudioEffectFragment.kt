/*
 * Shows a before-and-after audio effect comparison. Each of two containers gets an
 * AudioAnimationManager that pairs a PAG animation with a sound file, and each of two buttons gets
 * a click listener that is handed this fragment. The companion's toggleAudioPlayback pauses
 * whichever passed manager is playing before starting the other, and updateButtonIcon keeps each
 * button's icon and label in step with playback. Managers and views are created in onViewCreated,
 * paused with their icons reset in onPause, and cleaned up and released in onDestroyView. The card
 * background follows the system dark type, which is read in onCreate and refreshed on
 * configuration changes.
 */
package com.coloros.gamesettings.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.gamesettings.util.ThemeUtil
import com.coloros.gamesettings.R
import com.coloros.gamesettings.activity.ActionClickListener
import com.coloros.gamesettings.base.SupportGameListFragment
import com.coloros.gamesettings.manager.AudioAnimationManager
import com.coui.appcompat.cardview.COUICardView
import com.coui.appcompat.darkmode.COUIDarkModeUtil

class AudioEffectFragment : SupportGameListFragment() {

    companion object {
        /**
         * Starting value of nightModeState, and also the number passed to the before button's
         * listener.
         */
        const val initialState = 0

        /**
         * 更新按钮图标状态
         * @param playButton 播放按钮
         * @param isPlaying 是否正在播放
         */
        @JvmStatic
        fun updateButtonIcon(playButton: ImageView?, isPlaying: Boolean) {
            // While playing, the button shows the pause icon and label, so a tap reads as pause;
            // otherwise it shows play.
            val icon = if (isPlaying) R.drawable.ic_pause_gray else R.drawable.ic_play_gray
            playButton?.setImageResource(icon)
            (playButton?.parent as? View)?.findViewById<TextView>(R.id.play_label)
                ?.setText(if (isPlaying) R.string.gs_audio_effect_pause else R.string.gs_audio_effect_play)
        }

        /**
         * 切换音频播放状态
         * @param currentAnimation 当前动画管理器
         * @param currentButton 当前播放按钮
         * @param previousAnimation 前一个动画管理器
         * @param previousButton 前一个播放按钮
         */
        @JvmStatic
        fun toggleAudioPlayback(
            currentAnimation: AudioAnimationManager?,
            currentButton: ImageView?,
            previousAnimation: AudioAnimationManager?,
            previousButton: ImageView?
        ) {
            // The cases are checked in order, so a playing current manager is only paused, even
            // when previous is also playing (for example, when both are the same manager).
            when {
                // 情况1: 当前音频正在播放 -> 暂停
                currentAnimation?.isPlaying() == true -> {
                    currentAnimation.pause()
                    updateButtonIcon(currentButton, false)
                }

                // 情况2: 切换音频 -> 先停止前一个
                previousAnimation?.isPlaying() == true -> {
                    previousAnimation.pause()
                    updateButtonIcon(previousButton, false)

                    currentAnimation?.start()
                    updateButtonIcon(currentButton, true)
                }

                // 情况3: 直接启动当前音频
                else -> {
                    // Neither manager is playing here, so previous only needs its icon reset to
                    // play.
                    updateButtonIcon(previousButton, false)
                    currentAnimation?.start()
                    updateButtonIcon(currentButton, true)
                }
            }
        }
    }

    private var beforeContainer: FrameLayout? = null
    private var afterContainer: FrameLayout? = null
    var playBeforeButton: ImageView? = null
    var playAfterButton: ImageView? = null
    private var cardView: COUICardView? = null

    var beforeAnimation: AudioAnimationManager? = null
    var afterAnimation: AudioAnimationManager? = null

    /**
     * The last dark type applied to the card, compared in onConfigurationChanged to skip
     * recolouring when the mode has not changed.
     */
    private var nightModeState = initialState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here so that it is set before onViewCreated uses it to colour the card.
        nightModeState = ThemeUtil.getCurrentDarkType()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val mode = ThemeUtil.getCurrentDarkType()
        // Only the card colour is refreshed here; the animation files stay the ones chosen for the
        // mode when the view was created.
        if (nightModeState != mode) {
            nightModeState = mode
            val backgroundColor = ThemeUtil.getSuperItemBackground(nightModeState)
            cardView?.setCardBackgroundColor(backgroundColor)
        }
    }

    override fun onDestroyView() {
        // 清理引用
        beforeAnimation?.cleanup()
        afterAnimation?.cleanup()
        // 清空引用
        beforeAnimation = null
        afterAnimation = null
        beforeContainer = null
        afterContainer = null
        playBeforeButton = null
        playAfterButton = null

        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // 暂停音频播放
        if (beforeAnimation?.isPlaying() == true) {
            beforeAnimation?.pause()
            updateButtonIcon(playBeforeButton, false)
        }
        if (afterAnimation?.isPlaying() == true) {
            afterAnimation?.pause()
            updateButtonIcon(playAfterButton, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cardView = view.findViewById<COUICardView>(R.id.card_view)
        beforeContainer = view.findViewById<FrameLayout>(R.id.layout_before_content_container)
        afterContainer = view.findViewById<FrameLayout>(R.id.layout_after_content_container)
        playBeforeButton = view.findViewById<ImageView>(R.id.btn_play_before)
        playAfterButton = view.findViewById<ImageView>(R.id.btn_play_after)

        // 获取背景资源并应用
        val backgroundColor = ThemeUtil.getSuperItemBackground(nightModeState)
        cardView?.setCardBackgroundColor(backgroundColor)

        // 初始化动画管理器
        val isNightMode = COUIDarkModeUtil.isNightMode(context)
        // A manager is created only when its container is present; otherwise the field stays null
        // and every null-safe call on it does nothing.
        beforeContainer?.let { container ->
            beforeAnimation = AudioAnimationManager(
                context = requireContext(),
                animationContainer = container,
                pagFileName = if (isNightMode) {
                    "audio_effect/night/sound_effects_before.pag"
                } else {
                    "audio_effect/sound_effects_before.pag"
                },
                audioFileName = "audio_effect/foot_sound_up_off.ogg"
            ).apply {
                // Resets the button when the manager reports that its animation ended, so a
                // finished clip does not keep showing pause.
                onAnimationEndCallback = {
                    updateButtonIcon(playBeforeButton, false)
                }
            }
        }

        afterContainer?.let { container ->
            afterAnimation = AudioAnimationManager(
                context = requireContext(),
                animationContainer = container,
                pagFileName = if (isNightMode) {
                    "audio_effect/night/sound_effects_after.pag"
                } else {
                    "audio_effect/sound_effects_after.pag"
                },
                audioFileName = "audio_effect/foot_sound_up_on.ogg"
            ).apply {
                onAnimationEndCallback = {
                    updateButtonIcon(playAfterButton, false)
                }
            }
        }

        // 设置播放按钮点击事件
        playBeforeButton?.setOnClickListener(
            SwitchClickListener(
                initialState,
                this
            )
        )
        // Both listeners receive this fragment, through which the public button and manager fields
        // are reachable.
        playAfterButton?.setOnClickListener(
            ActionClickListener(
                1,
                this
            )
        )
    }
}
