package app.function

import androidx.preference.Preference

/** A preference click action: runs on the clicked preference and tells whether it was handled. */
typealias ActionBlock = (Preference) -> Boolean
