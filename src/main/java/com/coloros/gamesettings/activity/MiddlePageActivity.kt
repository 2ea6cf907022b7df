/*
 * Works as a routing page with no UI of its own. It first asks for user agreement, then turns the
 * incoming intent action into a target with MiddlePageJumpResolver, forwards the incoming extras
 * and starts the target. The HELP action, which the resolver does not map, opens the feedback page
 * instead. A page click is reported when a start was attempted and navigation has not already
 * reported it. The activity then removes its own task in every case.
 */
package com.coloros.gamesettings.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.upload.FeedbackUtil
import log.AppLogger
import app.pagetrack.ActivityPageIds
import prefs.AceshotPrefs
import app.statement.StatementDialogHolder
import app.gamesettings.util.IntentUtil

class MiddlePageActivity : AppCompatActivity() {
    private var action : String?= null

    private val userAgreeDialogHelper by lazy {
        StatementDialogHolder()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        action = intent?.action
        // The callback decides everything. If the user declines, the activity just closes.
        userAgreeDialogHelper.requestShowUserAgreementDialog(this){ isAgreed ->
            if (isAgreed) {
                var actStarted = false
                val jumpResult = MiddlePageJumpResolver.resolveByAction(action)
                // The resolver keeps shared Intent instances in its maps, so extras are added to a
                // copy to keep them out of those instances.
                val realIntent = jumpResult.intent?.let { Intent(it) }

                if (realIntent != null) {
                    // Forwards all extras of the launching intent, including the
                    // navigation-reported flag, to the target.
                    realIntent.putExtras(intent)
                    actStarted = IntentUtil.startActivitySafely(this, realIntent, jumpResult.flags)
                } else if (action == "com.coloros.gamesettings.action.HELP") {
                    runCatching {
                        // Set before the feedback calls, so the click is reported even when the
                        // feedback helper is null or opening it throws.
                        actStarted = true
                        FeedbackUtil.initFeedback()
                        val feedbackHelper = FeedbackUtil.getFeedbackHelper(this)
                        if (feedbackHelper == null) {
                            AppLogger.error("FeedbackUtil", "FeedbackHelper.getInstance is null, skip openFeedback")
                        } else {
                            feedbackHelper.openFeedback(this)
                        }
                    }.onFailure {
                        AppLogger.error("FeedbackUtil", "openFeedback fail")
                    }
                }

                // Report the page click unless the navigation has already reported it
                if (actStarted && !(intent?.getBooleanExtra("extra_navigation_click_reported", false) ?: false)) {
                    action?.let { act ->
                        ActivityPageIds.IDS[act]?.let { pageId ->
                            AceshotPrefs.reportPageClick(pageId)
                        }
                    }
                }
                // The task is removed after every outcome, so this page never stays in recents.
                finishAndRemoveTask()
            } else {
                finishAndRemoveTask()
            }
        }
    }

    override fun onDestroy() {
        // Lets the dialog holder release its dialog before the activity goes away.
        userAgreeDialogHelper.destroyUserAgreementDialog()
        super.onDestroy()
    }

}
