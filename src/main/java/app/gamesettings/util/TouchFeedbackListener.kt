/*
 * Drives a press-feedback animation from touch events without consuming them, so the view's own
 * click handling still runs.
 */
package app.gamesettings.util

import android.view.MotionEvent
import android.view.View
import com.coui.appcompat.pressfeedback.COUIPressFeedbackHelper

/**
 * 触摸反馈监听器
 * 用于处理按钮触摸反馈动画效果
 */
class TouchFeedbackListener(
    val mode: Int,
    val target: Any
) : View.OnTouchListener {
    override fun onTouch(
        v: View,
        event: MotionEvent?
    ): Boolean {
        // Mode 0 plays the press animation and never consumes the event.
        when (mode) {
            0 -> {
                // In mode 0 the target must be a COUIPressFeedbackHelper; down runs the animator
                // with true, up and cancel with false, and other modes do nothing.
                val feedbackHelper = target as COUIPressFeedbackHelper
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> feedbackHelper.executeFeedbackAnimator(true)
                    MotionEvent.ACTION_UP -> feedbackHelper.executeFeedbackAnimator(false)
                    MotionEvent.ACTION_CANCEL -> feedbackHelper.executeFeedbackAnimator(false)
                }
            }
        }
        return false
    }
}
