/*
 * Shows the open source notice in a list. It inflates the list layout into the footer container,
 * attaches a COUI statement adapter and has the adapter load the notice asset on a background
 * thread.
 */
package com.coloros.gamesettings.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.gamesettings.R
import com.coloros.gamesettings.base.FooterBaseActivity
import com.coui.appcompat.opensource.COUIOpenSourceStatementAdapter
import kotlin.concurrent.thread

class OpenSourceStatementActivity : FooterBaseActivity() {
    override fun getPageTitle(): String = getString(R.string.settings_page_open_source_statement)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is added to the container by hand, so the recycler view only exists if the
        // container was found.
        findViewById<FrameLayout>(R.id.fragment_container)?.let { container ->
            LayoutInflater.from(this)
                .inflate(R.layout.activity_open_source_statement, container, false)
                .also { container.addView(it) }
        }
        // Throws if the layout has no recycler_view. The inflation above must have run first.
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = COUIOpenSourceStatementAdapter()
        recyclerView.adapter = adapter

        // Load the notice text off the main thread
        thread {
            // loadContent receives the recycler view along with the asset name.
            recyclerView?.let { adapter.loadContent(it, "open_source_notice.txt") }
        }
    }
}
