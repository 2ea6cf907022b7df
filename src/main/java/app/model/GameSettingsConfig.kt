package app.model

/**
 * The game-settings configuration: version and model of the file, the page ids of each
 * page_config group, and the entries of every other item by item name.
 */
data class GameSettingsConfig(
    val version: String,
    val model: String,
    val pageConfigs: Map<String, List<Int>>,
    val configItems: Map<String, PageConfig<GameAddressConfig>>
) {
    /** True when the file gave neither page groups nor items (version may still be set). */
    fun isEmpty(): Boolean = pageConfigs.isEmpty() && configItems.isEmpty()
}
