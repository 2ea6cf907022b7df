/*
 * Shows a toolbar page that requests the notification permission when it is not granted and hosts
 * a GameAccessoryFragment in the fragment container.
 */
package com.coloros.gamesettings.activity

import android.os.Bundle

import com.coloros.gamesettings.R
import com.coloros.gamesettings.base.ToolbarBaseActivity
import com.coloros.gamesettings.fragment.GameAccessoryFragment

class GameAccessoryActivity : ToolbarBaseActivity() {

    override fun getPageTitle(): String = getString(R.string.gs_main_accessories)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) !=
            android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            // The request is asynchronous, and the fragment below is added whatever the user
            // answers; 10010 is the request code handed back to onRequestPermissionsResult.
            requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 10010)
        }
        // Added only on first creation so a restored fragment is not replaced.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, GameAccessoryFragment())
                .commit()
        }
    }
}
