package app.model

/** The entries of one configuration item, under the item's name. */
data class PageConfig<T>(val entries: List<T>, val name: String)
