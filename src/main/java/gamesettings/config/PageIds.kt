/*
 * Maps page name keys to numeric page ids, for example "more_page" to 1000001.
 */
package gamesettings.config

object PageIds {
    val pageIds = mapOf(
        "home" to 1000,
        "more_page" to 1000001,
        "accessory_tutorial" to 4001001
    )
}
