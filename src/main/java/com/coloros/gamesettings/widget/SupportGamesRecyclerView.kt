/*
 * Shows a list of games for a support type inside a scrolling page, hidden until data arrives.
 * Setting supportType asks the view model to load that type. initDataObserve must be called with a
 * lifecycle owner before results reach the adapter and make the view visible. The list never
 * scrolls itself and measures to the full height of its rows, leaving scrolling to its parent.
 */
package com.coloros.gamesettings.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.gamesettings.R
import com.coloros.gamesettings.viewmodel.GameListViewModel
import com.coui.appcompat.cardlist.COUICardListHelper
import log.AppLogger
import app.gamesettings.util.AppInfo

/**
 * 支持游戏列表视图
 */
class SupportGamesRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = DEFAULT_VALUE) :
    COUIRecyclerView(context, attrs, defStyleAttr) {
    /**
     * Built directly by this view, so each instance loads its own data.
     */
    private val viewModel: GameListViewModel = GameListViewModel()
    private val adapter: GameListAdapter
    var supportType: String = ""
        set(supportType) {
            // Loads only when the value changes to a non-empty type; setting the same type again
            // does not reload, and setting "" keeps the current rows.
            if (field != supportType) {
                field = supportType
                if (supportType.isNotEmpty()) {
                    viewModel.dataLoad(supportType)
                }
            }
        }

    init {
        setLayoutManager(LinearLayoutManager(context))
        this.setItemAnimator(null)
        this.setForceDarkAllowed(false)
        // Nested scrolling is off so the enclosing scroll container handles all scrolling.
        this.setNestedScrollingEnabled(false)
        adapter = GameListAdapter()
        this.setAdapter(adapter)
        // Stays hidden until the first result is observed.
        isVisible = false
    }

    /**
     * Each call adds another observer, so it is meant to be called once per lifecycle owner.
     */
    fun initDataObserve(lifecycleOwner: LifecycleOwner) {
        viewModel.uiData.observe(lifecycleOwner, { data: List<AppInfo>? ->
            try {
                // A null result counts as an empty list, and the view still becomes visible.
                adapter.items = data ?: emptyList<AppInfo>()
                adapter.notifyDataSetChanged()
                isVisible = true
            } catch (e: Throwable) {
                adapter.items = emptyList<AppInfo>()
                adapter.notifyDataSetChanged()
                AppLogger.error("SupportGamesRecyclerView", "updateData failed", e)
            }
        })
    }

    /**
     * Always false, so vertical drags pass through to the parent.
     */
    override fun canScrollVertically(direction: Int): Boolean {
        return false
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Let the list grow to its full height inside scrolling parents
        val hSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthSpec, hSpec)
    }

    /**
     * 游戏列表适配器
     */
    private inner class GameListAdapter : Adapter<ViewHolder>() {
        var items: List<AppInfo> = emptyList<AppInfo>()
        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates GameViewHolder.
            val gameViewHolder = holder as GameViewHolder
            val appInfo = items.get(position)
            gameViewHolder.icon?.setImageDrawable(appInfo.icon)
            gameViewHolder.imageLayout?.setVisibility(View.VISIBLE)
            gameViewHolder.title?.text = appInfo.label
            gameViewHolder.title?.setVisibility(View.VISIBLE)
            // Hides the divider on the last row: with 5 items, only position 4 loses it.
            gameViewHolder.divider?.setVisibility(
                if (position >= items.size - 1) View.GONE else View.VISIBLE
            )
            // Picks the card background shape from the row's position.
            COUICardListHelper.setItemCardBackground(gameViewHolder.itemView, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_list_item, parent, false)
            return GameViewHolder(view)
        }

        private inner class GameViewHolder(itemView: View) : ViewHolder(itemView) {
            /**
             * The lookups are nullable, so any missing view is skipped by the ?. calls in
             * onBindViewHolder.
             */
            val icon: ImageView? = itemView.findViewById<ImageView?>(android.R.id.icon)
            val title: TextView? = itemView.findViewById<TextView?>(android.R.id.title)
            val imageLayout: View? = itemView.findViewById<View?>(R.id.img_layout)
            val divider: View? = itemView.findViewById<View?>(R.id.divider)
        }
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
