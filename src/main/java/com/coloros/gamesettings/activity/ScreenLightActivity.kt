/*
 * Hosts the supported game list fragment for screen lighting, created with the parameter 3004.
 */
package com.coloros.gamesettings.activity

import android.os.Bundle
import com.coloros.gamesettings.R
import com.coloros.gamesettings.base.FooterBaseActivity
import com.coloros.gamesettings.base.SupportGameListFragment

class ScreenLightActivity : FooterBaseActivity() {
    override fun getPageTitle(): String = getString(R.string.gs_main_screen_light)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored fragments are reused on recreation, which avoids adding a second list.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, SupportGameListFragment.newInstance(3004))
                .commit()
        }
    }
}
