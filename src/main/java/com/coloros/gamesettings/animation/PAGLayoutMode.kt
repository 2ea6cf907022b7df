package com.coloros.gamesettings.animation

/** How PAGAnimation lays its view out in the container. */
enum class PAGLayoutMode {
    /** Fill the container, never rotated. */
    FILL_ALL_ORIENTATION,

    /** Fill the container; in landscape the view is sized portrait and turned to fit. */
    FILL_ROTATE_LANDSCAPE,
}
