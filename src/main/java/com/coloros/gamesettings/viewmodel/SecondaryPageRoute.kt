/*
 * Immutable value pairing a group name with an initial sub id.
 */
package com.coloros.gamesettings.viewmodel

internal data class SecondaryPageRoute(
    val groupName: String,
    val initialSubId: Int,
)
