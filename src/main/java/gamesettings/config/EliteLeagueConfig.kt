/*
 * Ties three elite league ids to view ids and zero-based positions, so 1004001 gives
 * elite_league_item_2 and index 1.
 */
package gamesettings.config

import com.coloros.gamesettings.R

object EliteLeagueConfig {
    val eliteLeagueIds = listOf(
        1004000,
        1004001,
        1004002
    )

    val eliteLeagueItemViews = mapOf(
        1004000 to R.id.elite_league_item_1,
        1004001 to R.id.elite_league_item_2,
        1004002 to R.id.elite_league_item_3
    )

    val eliteLeagueIndexes = mapOf(
        1004000 to 0,
        1004001 to 1,
        1004002 to 2
    )
}
