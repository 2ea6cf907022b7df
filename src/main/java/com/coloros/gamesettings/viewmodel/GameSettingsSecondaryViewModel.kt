/*
 * Turns a secondary-page intent action into the list of items shown on a game-settings secondary
 * screen, plus its title and the tab it opens on. initData resolves the action to a group through
 * TAB_PAGE, reads that group's enabled sub-ids from GameSettingsConfigManager, and hands them to a
 * per-group builder. The builder turns the static config maps into SecondaryItem objects and then
 * filters them, and initData publishes the result in uiContentData. getInitialPosition and
 * queryDetail read that LiveData, so they only see items after initData has run. The panel's
 * refresh-rate mode is computed once per initData call and shared by the frame-rate builder and
 * getGameAddress.
 */
package com.coloros.gamesettings.viewmodel

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Bundle
import androidx.core.util.ObjectsCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.coloros.gamesettings.R
import com.coloros.gamesettings.base.SupportGameListFragment
import com.coloros.gamesettings.fragment.AudioEffectFragment
import com.coloros.gamesettings.manager.GameSettingsConfigManager
import com.coloros.gamesettings.widget.ContentDisplayInfo
import gamesettings.config.AudioConfig
import gamesettings.config.ControlConfig
import gamesettings.config.FrameRateConfig
import gamesettings.config.GraphicsConfig
import log.AppLogger
import app.model.GameAddressConfig
import app.model.SecondaryItem
import app.gamesettings.util.NavigationUtil

class GameSettingsSecondaryViewModel : ViewModel() {

    companion object {
        private const val TAG = "GameSettingsSecondaryViewModel"

        /** intent action -> (group, secondary sub-tab id). */
        private val TAB_PAGE: Map<String, Pair<String, Int>> = buildMap {
            // Local helper that gives every action in one group the same group name, each with its
            // own sub-tab id.
            fun putAllForGroup(group: String, entries: List<Pair<String, Int>>) {
                for ((action, subId) in entries) put(action, group to subId)
            }
            putAllForGroup(
                "frame_rate", listOf(
                    "com.coloros.gamesettings.action.FRAME_RATE_SUPER" to 2001000,
                    "com.coloros.gamesettings.action.FRAME_RATE_165" to 2001001
                )
            )
            putAllForGroup(
                "control", listOf(
                    "com.coloros.gamesettings.action.CONTROL_RAPID_TOUCH" to 2002000,
                    "com.coloros.gamesettings.action.CONTROL_FEEL_ADJUSTMENT" to 2002001,
                    "com.coloros.gamesettings.action.CONTROL_GYROSCOPE" to 2002002
                )
            )
            putAllForGroup(
                "graphics_quality", listOf(
                    "com.coloros.gamesettings.action.GRAPHICS_SUPER_RESOLUTION" to 3001000,
                    "com.coloros.gamesettings.action.GRAPHICS_SUPER_HDR" to 3001001
                )
            )
            putAllForGroup(
                "audio_effect", listOf(
                    "com.coloros.gamesettings.action.AUDIO_ENHANCEMENT" to 3002000,
                    "com.coloros.gamesettings.action.AUDIO_EQUALIZER" to 3002001,
                    "com.coloros.gamesettings.action.AUDIO_HOLOGRAPHIC" to 3002002
                )
            )
        }

        /** Resolves a secondary-page intent [action] to its group/initial-tab route. */
        @JvmStatic
        internal fun resolveSecondaryPage(action: String?): SecondaryPageRoute? =
            TAB_PAGE[action]?.let { SecondaryPageRoute(it.first, it.second) }

        /** Group -> title string-res for the secondary page. */
        private val GROUP_TITLE_RES = mapOf(
            "frame_rate" to R.string.gs_main_frame_rate,
            "control" to R.string.gs_main_control,
            "graphics_quality" to R.string.gs_main_graphics_quality,
            "audio_effect" to R.string.gs_main_audio_effect
        )
    }

    /**
     * Holds the result of computeSupportedMode for the current entry. A computed 0 is cached as
     * well, because only null triggers a recompute.
     */
    private var cachedSupportedMode: Int? = null

    /** Control-page card height, fetched on first use. */
    private val controlPreferenceHeightPx: Int by lazy {
        // Reads the resource on the first control item built. It throws NullPointerException with
        // the given message if NavigationUtil.appContext is still null at that moment.
        ObjectsCompat.requireNonNull(
            NavigationUtil.appContext,
            "\u5148\u8c03\u7528ContextUtil.applicationContext"
        ).resources.getDimensionPixelSize(R.dimen.control_preference_height)
    }

    val uiContentData = MutableLiveData<List<SecondaryItem>>()

    /** Data-driven secondary-item builders, one per group. */
    private val groupContentBuilders: Map<String, (List<Int>) -> List<SecondaryItem>> = mapOf(
        "frame_rate" to { ids ->
            filterByIds(
                FrameRateConfig.frameRateIds.mapNotNull { frameRateSecondaryFromMaps(it) }, ids
            )
        },
        "control" to { ids -> filterByIds(ControlConfig.controlIds.map { controlSecondaryFromMaps(it) }, ids) },
        "graphics_quality" to { ids -> filterByIds(GraphicsConfig.graphicsIds.map { graphicsSecondaryFromMaps(it) }, ids) },
        "audio_effect" to { ids -> filterByIds(AudioConfig.audioIds.map { audioSecondaryFromMaps(it) }, ids) }
    )

    private val aiMaterialResolver: AiMaterialResolver by lazy { AiMaterialResolver() }

    fun initData(action: String?): List<SecondaryItem> {
        // Clears the cache so a panel-mode lookup on this entry is redone, not taken from an
        // earlier screen.
        cachedSupportedMode = null // one computation per screen-entry; invalidated on re-entry
        // An unknown or null action gives a null group, which getContentList turns into an empty
        // list.
        val group = resolveSecondaryPage(action)?.groupName
        return getContentList(group).also {
            // LiveData.setValue must run on the main thread, so initData is expected to be called
            // from there.
            uiContentData.value = it
            AppLogger.d(TAG, "initData uiDataValue:$it")
        }
    }

    fun getActivityTitle(action: String?): Int? =
        resolveSecondaryPage(action)?.groupName?.let { GROUP_TITLE_RES[it] }

    /**
     * Uses the list last published by initData. For example, CONTROL_GYROSCOPE maps to 2002002,
     * and if the items are [2002000, 2002002] the result is 1. An id that is missing (indexOfFirst
     * gives -1), an unknown action or no data yet all fall back to 0.
     */
    fun getInitialPosition(action: String?): Int =
        resolveSecondaryPage(action)?.initialSubId
            ?.let { subId ->
                uiContentData.value?.indexOfFirst { it.id == subId }?.takeIf { it >= 0 }
            } ?: 0

    /** Returns the matching secondary item by id, including built-in cards (-1 short-circuits). */
    fun queryDetail(tabId: Int): SecondaryItem? {
        // The built-in cards are not in uiContentData, so they are created fresh on each call
        // rather than looked up.
        if (tabId == -1) return null
        // 3003: built-in 4D vibration card, 3004: built-in screen light card
        return when (tabId) {
            3003 -> get4DBuildInDataList(tabId)
            3004 -> getScreenLightBuildInDataList(tabId)
            else -> uiContentData.value?.firstOrNull { it.id == tabId }
        }
    }

    fun getGameAddress(): GameAddressConfig? =
        if (getSupportedMode() == 165)
            /**
             * Only an exact 165 mode gives an address, so a panel classed as 185 or 144 gets null.
             */
            GameSettingsConfigManager.getGameAddressConfig("game_165") else null

    /** Returns the cached supported mode, computing it on first access. */
    private fun getSupportedMode(): Int =
        cachedSupportedMode ?: computeSupportedMode().also { cachedSupportedMode = it }

    /** Maps the panel's max refresh rate Hz to its supported mode (0/144/165/185). */
    private fun computeSupportedMode(): Int {
        // Both the missing-context NullPointerException and any failure getting the display
        // service are caught here and only logged. The method then returns 0.
        val result = runCatching {
            val context = ObjectsCompat.requireNonNull(
                NavigationUtil.appContext,
                "\u5148\u8c03\u7528ContextUtil.applicationContext"
            )
            val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            // Display id 0 is the default display. If the manager returns null, getOrNull below
            // also yields null and the mode is 0.
            displayManager.getDisplay(0)
        }
        result.exceptionOrNull()?.let { AppLogger.d(TAG, "computeSupportedMode error:${it.message}") }
        val display = result.getOrNull() ?: return 0
        val supportedModes = display.supportedModes
        if (supportedModes.isEmpty()) return 0
        // Example: modes at 60, 120 and 170 Hz give a maxHz of 170, which falls in the 165 bucket.
        // A 120 Hz maximum falls through to 0.
        val maxHz = supportedModes.maxOf { it.refreshRate }
        AppLogger.d(TAG, "computeSupportedMode maxHz:$maxHz")
        return when {
            maxHz >= 185f -> 185
            maxHz >= 165f -> 165
            maxHz >= 144f -> 144
            else -> 0
        }
    }

    /** Resolves a group's sub-id list into secondary items (empty when the group is unsupported). */
    private fun getContentList(group: String?): List<SecondaryItem> {
        if (group == null) return emptyList()
        // pageConfigs decides which sub-ids are enabled for the group. A group that has ids but no
        // builder still yields an empty list.
        val ids = GameSettingsConfigManager.getGameSettingsConfig().pageConfigs[group]
        if (ids.isNullOrEmpty()) return emptyList()
        return groupContentBuilders[group]?.invoke(ids) ?: emptyList()
    }

    /** Keeps only items whose id is in [ids]. */
    private fun filterByIds(items: List<SecondaryItem>, ids: List<Int>?): List<SecondaryItem> =
        if (ids.isNullOrEmpty()) emptyList() else items.filter { it.id in ids }

    /** 4D 震动内置项。 */
    private fun get4DBuildInDataList(id: Int): SecondaryItem {
        // The 4D card plays its PAG animation once and shows a play button, unlike the graphics
        // cards, which only set images.
        val builtInDisplayInfo = ContentDisplayInfo().apply {
            leftImageResId = R.drawable.four_vib
            leftPagFileName = "four_vib/vib.pag"
            descResId = R.string.gs_4d_vib_desc
            playButtonVisible = true
            pagRepeatCount = 1
        }
        return SecondaryItem(
            id = id,
            contentDisplayInfo = builtInDisplayInfo,
            corpusTag = "game_shock",
            instructionRecordContent = R.string.gs_4d_vib_instruction
        )
    }

    /** 屏幕光效内置项。 */
    private fun getScreenLightBuildInDataList(id: Int): SecondaryItem {
        val builtInDisplayInfo = ContentDisplayInfo().apply {
            // The drawable is picked by aiMaterialResolver from the card id, not from a fixed
            // resource.
            leftImageResId = aiMaterialResolver.screenLightDrawable(id)
            descResId = R.string.gs_screen_light_desc
        }
        return SecondaryItem(
            id = id,
            contentDisplayInfo = builtInDisplayInfo,
            corpusTag = "game_hqv",
            instructionRecordContent = R.string.gs_screen_light_instruction
        )
    }

    /** The 165 Hz tab (2001001) is shown with the panel's supported mode. */
    private fun frameRateSecondaryFromMaps(detailId: Int): SecondaryItem? {
        // For 2001001, the text lookups below use the panel mode (0/144/165/185) as their key. The
        // item id, PAG paths, labels, tags and instructions still use 2001001, so
        // getInitialPosition and queryDetail keep matching it.
        val realDetailId = if (detailId == 2001001) getSupportedMode() else detailId
        // If the titles map has no entry for the key, the item is dropped. For example, a mode of
        // 0 with no title removes the 2001001 tab through mapNotNull.
        val title = FrameRateConfig.frameRateTitles[realDetailId] ?: return null
        val pagPaths = FrameRateConfig.frameRatePagsDefault
        val spritePagPaths = FrameRateConfig.frameRatePagsMax
        val introductionIds = FrameRateConfig.frameRateDescriptions
        val labelIds = FrameRateConfig.frameRateLabels
        val hhzTitles = FrameRateConfig.frameRateHhzTitles
        return SecondaryItem(
            id = detailId,
            title = title,
            fragment = SupportGameListFragment.newInstance(detailId),
            contentDisplayInfo = ContentDisplayInfo().apply {
                // Default and max PAG files sit side by side as the left and right animations of
                // the comparison card.
                leftPagFileName = pagPaths[detailId]
                rightPagFileName = spritePagPaths[detailId]
                descResId = introductionIds[realDetailId]
                leftLabelResId = labelIds[detailId]
                // The right label comes from the mode-keyed Hz titles, so it names the panel's
                // real top rate.
                rightLabelResId = hhzTitles[realDetailId]
            },
            corpusTag = FrameRateConfig.frameRateGameTags[detailId] ?: "",
            instructionRecordContent = FrameRateConfig.frameRateInstructions[detailId],
            viewMoreRouter = FrameRateConfig.frameRateViewMore[detailId]
        )
    }

    /**
     * Title and description use getValue, which throws NoSuchElementException when an id is
     * missing from those maps. Icon, PAG, tag and instruction entries may be absent and come
     * through as null.
     */
    private fun controlSecondaryFromMaps(detailId: Int): SecondaryItem {
        return SecondaryItem(
            id = detailId,
            title = ControlConfig.controlLabels.getValue(detailId),
            fragment = SupportGameListFragment.newInstance(detailId),
            contentDisplayInfo = ContentDisplayInfo().apply {
                // Touching this lazy property is what triggers the one-time dimension read.
                centerCardHeightPx = controlPreferenceHeightPx
                descResId = ControlConfig.controlDescriptions.getValue(detailId)
                centerImageResId = ControlConfig.controlGyroIcons[detailId]
                centerPagFileName = ControlConfig.controlPagPaths[detailId]
                centerPagFileNameNight = ControlConfig.controlNightPagPaths[detailId]
            },
            corpusTag = ControlConfig.controlGyroTags[detailId],
            instructionRecordContent = ControlConfig.controlGyroInstructions[detailId]
        )
    }

    private fun graphicsSecondaryFromMaps(detailId: Int): SecondaryItem {
        val contentDisplayInfo = ContentDisplayInfo().apply {
            // The resolver supplies a pair of drawables: the left one sits under the
            // original-quality label and the right one under the enhanced label.
            val (cachedOriginalRes, cachedHdrRes) = aiMaterialResolver.graphicsQualityDrawables(detailId)
            leftImageResId = cachedOriginalRes
            rightImageResId = cachedHdrRes
            leftLabelResId = GraphicsConfig.graphicsOriginalLabels[detailId]
            rightLabelResId = GraphicsConfig.graphicsSuperLabels[detailId]
            descResId = GraphicsConfig.graphicsSuperDescriptions[detailId]
        }
        // Names, tags and instructions must exist for every graphics id because getValue throws
        // otherwise. Every graphics item shares the fragment_graphic_quality background layout.
        return SecondaryItem(
            id = detailId,
            title = GraphicsConfig.graphicsSuperNames.getValue(detailId),
            fragment = SupportGameListFragment.newInstance(detailId),
            contentDisplayInfo = contentDisplayInfo,
            corpusTag = GraphicsConfig.graphicsGameTags.getValue(detailId),
            instructionRecordContent = GraphicsConfig.graphicsSuperInstructions.getValue(detailId),
            backGroundLayout = R.layout.fragment_graphic_quality
        )
    }

    private fun audioSecondaryFromMaps(detailId: Int): SecondaryItem {
        // Only 3002000 uses AudioEffectFragment, which receives its id as the "tab_id" argument.
        // It sets no ContentDisplayInfo and uses its own background layout.
        return if (detailId == 3002000) {
            SecondaryItem(
                id = detailId,
                title = AudioConfig.audioTitles.getValue(detailId),
                fragment = AudioEffectFragment().apply { arguments = Bundle().apply { putInt("tab_id", detailId) } },
                corpusTag = AudioConfig.audioGameTags.getValue(detailId),
                instructionRecordContent = AudioConfig.audioInstructions.getValue(detailId),
                backGroundLayout = R.layout.fragment_audio_enhancement
            )
        } else {
            SecondaryItem(
                id = detailId,
                title = AudioConfig.audioTitles.getValue(detailId),
                fragment = SupportGameListFragment.newInstance(detailId),
                contentDisplayInfo = ContentDisplayInfo().apply {
                    // Icon and description are set only when the map has an entry, otherwise the
                    // ContentDisplayInfo defaults are kept.
                    AudioConfig.audioIcons[detailId]?.let { centerImageResId = it }
                    AudioConfig.audioDescriptions[detailId]?.let { descResId = it }
                },
                corpusTag = AudioConfig.audioGameTags.getValue(detailId),
                instructionRecordContent = AudioConfig.audioInstructions.getValue(detailId)
            )
        }
    }
}
