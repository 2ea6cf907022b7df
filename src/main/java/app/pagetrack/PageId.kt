package app.pagetrack

/** Page ids of targets outside this app's activities. */
object PageId {
    /** The settings tab of the game assistant's bottom navigation. */
    const val BOTTOM_NAVIGATION_SETTINGS = 1000002
}
