/*
 * Maps accessory tutorial indices 0 and 1 to PAG asset paths, with night-folder variants.
 */
package gamesettings.config

object AccessoryTutorialPaths {
    val accessoryPagPaths = mapOf(
        0 to "accessory_tutorial/press_and_lift.pag",
        1 to "accessory_tutorial/game_camera.pag"
    )

    val nightAccessoryPagPaths = mapOf(
        0 to "accessory_tutorial/night/press_and_lift.pag",
        1 to "accessory_tutorial/night/game_camera.pag"
    )
}
