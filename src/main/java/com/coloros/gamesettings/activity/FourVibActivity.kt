/*
 * Shows a footer page titled by R.string.gs_main_4d_vib and hosts a SupportGameListFragment
 * created with 3003 in the fragment container.
 */
package com.coloros.gamesettings.activity

import android.os.Bundle

import com.coloros.gamesettings.R
import com.coloros.gamesettings.base.FooterBaseActivity
import com.coloros.gamesettings.base.SupportGameListFragment

class FourVibActivity : FooterBaseActivity() {

    override fun getPageTitle(): String = getString(R.string.gs_main_4d_vib)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, SupportGameListFragment.newInstance(3003))
                .commit()
        }
    }
}
