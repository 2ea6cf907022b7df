/*
 * Lays out a list of GameSetting entries as tappable cards inside the bound row's grid_container,
 * and rebuilds the whole grid on every bind. onBindViewHolder resets the shared state and picks a
 * builder by item count. Each builder asks createRowLayout for horizontal rows and createItemView
 * for the cards. createItemView records each card it fills in createdItems and sets hasError when
 * a card throws. When a pass had failures and at least one success, items is replaced by the
 * successful entries and the grid is built again from them.
 */
package com.coloros.gamesettings.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.preference.PreferenceViewHolder
import app.gamesettings.util.NavigationUtil
import app.gamesettings.util.ThemeUtil
import app.gamesettings.util.TouchFeedbackListener
import app.model.GameSetting
import com.coloros.gamesettings.R
import com.coloros.gamesettings.fragment.SwitchClickListener
import com.coui.appcompat.cardview.COUICardView
import com.coui.appcompat.preference.COUIPreference
import com.coui.appcompat.pressfeedback.COUIPressFeedbackHelper
import log.AppLogger

class GridPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : COUIPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Read only during a bind, so setting it shows nothing until the preference is bound again. A
     * retry after a failed card overwrites it with just the entries whose cards succeeded.
     */
    var items: List<GameSetting> = emptyList()
    /**
     * Passed to ThemeUtil to pick each card's background color.
     */
    var darkType: Int = 0
    var gridContainer: FrameLayout? = null
        private set
    /**
     * Written by createItemView and checked once the first build pass ends; this flag and
     * createdItems are both reset before each pass.
     */
    private var hasError = false
    /**
     * Holds successful entries in the order their cards were built, so a rebuild keeps the
     * original order minus the failed ones.
     */
    private val createdItems = ArrayList<GameSetting>()

    /**
     * Made public so code holding this preference can ask for a rebind after changing items or
     * darkType.
     */
    public override fun notifyChanged() = super.notifyChanged()

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        gridContainer = holder.itemView.findViewById(R.id.grid_container)
        // The row itself is disabled; taps are handled by the click listener on each card.
        holder.itemView.isEnabled = false

        // Clearing the container and the tracking state first keeps views and results from an
        // earlier bind out of this one.
        gridContainer?.removeAllViews()
        hasError = false
        createdItems.clear()

        if (items.isNotEmpty()) {
            when {
                // One item fills a single row, and an even count goes two per row. An odd count
                // puts the first item alone on top, so 5 items give rows [0], [1,2], [3,4].
                items.size == 1 -> buildSingleRow()
                items.size % 2 == 0 -> buildGrid()
                else -> buildOddGrid()
            }

            // 如果抛错则重构下一次，只使用之前成功创建过的元素
            if (hasError && createdItems.isNotEmpty()) {
                // Example: of 5 items, the card for item 2 fails and 4 succeed, so the rebuild
                // below uses buildGrid with two rows. Failures in this second pass trigger no
                // further retry. If every card failed, there is no retry and the first pass stays
                // on screen.
                items = createdItems.toList()

                gridContainer?.removeAllViews()
                hasError = false
                createdItems.clear()

                if (items.isNotEmpty()) {
                    when {
                        items.size == 1 -> buildSingleRow()
                        items.size % 2 == 0 -> buildGrid()
                        else -> buildOddGrid()
                    }
                }
            }
        }
    }

    /**
     * 构建偶数列表网格布局
     */
    private fun buildGrid() {
        val rootLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // With an even count every chunk holds two items. Only the first column gets the end
        // margin, which leaves a gap between the two weighted cards, and only row 0 skips the top
        // margin.
        items.chunked(2).forEachIndexed { rowIndex, rowItems ->
            val rowLayout = createRowLayout(rowIndex == 0)

            rowItems.forEachIndexed { columnIndex, item ->
                val itemView = createItemView(item, false, columnIndex == 0)
                rowLayout.addView(itemView)
            }

            rootLayout.addView(rowLayout)
        }

        gridContainer?.addView(rootLayout)
    }

    /**
     *构建奇数列表布局（第一个item独占整行）
     */
    private fun buildOddGrid() {
        val rootLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // 第一行：独占整行
        val firstRowLayout = createRowLayout(true)
        // Full width, so this card gets no end margin.
        val firstItemView = createItemView(items[0], true, false)
        firstRowLayout.addView(firstItemView)
        rootLayout.addView(firstRowLayout)

        // 后续行：双列布局
        val remainingItems = items.subList(1, items.size)
        // Removing the first item leaves an even count, so each remaining row gets two cards.
        remainingItems.chunked(2).forEach { rowItems ->
            val rowLayout = createRowLayout(false)

            rowItems.forEachIndexed { columnIndex, item ->
                val itemView = createItemView(item, false, columnIndex == 0)
                rowLayout.addView(itemView)
            }

            rootLayout.addView(rowLayout)
        }

        gridContainer?.addView(rootLayout)
    }

    /**
     * 构建单行布局（只有一个item时使用）
     */
    private fun buildSingleRow() {
        val rowLayout = createRowLayout(true)
        val itemView = createItemView(items[0], true, false)
        rowLayout.addView(itemView)

        gridContainer?.addView(rowLayout)
    }

    /**
     * 创建单个item视图
     */
    private fun createItemView(gameSetting: GameSetting, isFullWidth: Boolean, needRightMargin: Boolean): View {
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent, so the layout params are set here rather than taken from the
        // XML root.
        val itemView = inflater.inflate(R.layout.game_setting_common_item, null)

        // Zero width with weight 1 splits a row equally between its two cards, or gives a lone
        // card the whole row.
        val layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)

        if (!isFullWidth && needRightMargin) {
            layoutParams.marginEnd = itemView.resources.getDimensionPixelSize(R.dimen.super_layout_margin_item)
        }

        itemView.layoutParams = layoutParams

        //防止模块崩溃导致抛错
        runCatching {
            // Anything thrown from here on is caught, including a missing view behind one of the
            // !! lookups. The card still goes into the row as inflated, hasError is set, and the
            // item is left out of createdItems.
            val title = gameSetting.titleRes?.let { itemView.context.getString(it) }
            val drawable = gameSetting.iconResId?.let { AppCompatResources.getDrawable(itemView.context, it) }
            // The icon view is only made visible when a drawable was resolved; otherwise it keeps
            // its state from the layout.
            if (drawable != null) {
                val iconImageView = itemView.findViewById<ImageView>(R.id.super_icon)!!
                iconImageView.setImageDrawable(drawable)
                iconImageView.visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.super_title)!!.text = title

            val descriptionTextView = itemView.findViewById<TextView>(R.id.super_description)!!
            val description = gameSetting.descResId?.let { itemView.context.getString(it) }
            descriptionTextView.text = description

            itemView.findViewById<COUICardView>(R.id.super_item_layout)?.apply {
                setCardBackgroundColor(ThemeUtil.getSuperItemBackground(darkType))
                val pressFeedback = COUIPressFeedbackHelper(this, 0)
                setOnTouchListener(TouchFeedbackListener(0, pressFeedback))
                // Tapping the card hands this GameSetting to NavigationUtil.navigate.
                setOnClickListener(SwitchClickListener(1) { _: View ->
                    NavigationUtil.navigate(itemView.context, gameSetting)
                })
            }

            // 成功创建就添加到列表中
            createdItems.add(gameSetting)
        }.onFailure { e ->
            hasError = true
            AppLogger.error("GridPreference", "createItemView e:$e item:$gameSetting")
        }

        return itemView
    }

    /**
     * 创建行布局
     */
    private fun createRowLayout(isFirstRow: Boolean): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            ).apply {
                // Every row after the first is spaced from the one above, and all rows get the
                // same start and end margins.
                if (!isFirstRow) {
                    topMargin = resources.getDimensionPixelSize(R.dimen.super_layout_margin_item)
                }
                marginStart = resources.getDimensionPixelSize(R.dimen.super_layout_margin_left_right)
                marginEnd = resources.getDimensionPixelSize(R.dimen.super_layout_margin_left_right)
            }
        }
    }
}
