package app.model

/** One <entry> of a configuration item: a game or shop with its packages, label, image and address. */
data class GameAddressConfig(
    val packageName: String,
    val label: String,
    val imageRes: String,
    val name: String,
    val address: String
)
