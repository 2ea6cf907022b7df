/*
 * Base activity with a toolbar inside an app bar and a back arrow that finishes the page. It also
 * holds a launcher whose results go through ActivityCallbackAdapter, which finishes the activity
 * after an OK result when the stored privacy flag is false. Subclasses supply only the title,
 * because orientation, home-item handling and back handling are final here.
 */
package com.coloros.gamesettings.base

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.coloros.gamesettings.R
import com.coui.appcompat.baseview.base.COUIBaseActivity
import com.coui.appcompat.darkmode.COUIDarkModeUtil
import com.coui.appcompat.theme.COUIThemeOverlay
import com.coui.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout

abstract class ToolbarBaseActivity : COUIBaseActivity() {
    var toolbar: COUIToolbar? = null
    var appBarLayout: AppBarLayout? = null
    /**
     * registerForActivityResult runs during construction, since a launcher must be registered
     * before the activity reaches STARTED.
     */
    val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), ActivityCallbackAdapter(this)
    )

    abstract fun getPageTitle(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        COUIThemeOverlay.getInstance().applyThemeOverlays(this)
        if (COUIDarkModeUtil.isNightMode(this)) {
            setTheme(R.style.DarkForceStyle)
        }
        appBarLayout = findViewById(R.id.appbar_layout)
        toolbar = findViewById<COUIToolbar?>(R.id.toolbar)?.apply {
            setNavigationIcon(R.drawable.coui_back_arrow)
            setNavigationContentDescription(R.string.abc_action_bar_home_description)
            // A ToolbarClickListener of type 0 finishes this activity when the back arrow is
            // tapped.
            setNavigationOnClickListener (ToolbarClickListener(TYPE_NAVIGATION, this@ToolbarBaseActivity))
            setTitle(getPageTitle())
        }
        // Index 0 puts the status bar view above the toolbar.
        appBarLayout?.addView(getStatusBarView(), 0, getStatusBarView().layoutParams)
    }

    final override fun getOrientation(index: Int): Int {
        return 2
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home item finishes the page and reports the event handled; every other item goes
            // to the superclass.
            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    final override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    companion object {
        private const val TYPE_NAVIGATION = 0
    }
}
