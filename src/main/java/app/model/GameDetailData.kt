package app.model

/** One page of the game detail (experience field): texts, poster and the PAG files it plays. */
data class GameDetailData(
    val titleRes: Int,
    val contentRes: Int,
    val imageResId: Int,
    val pagPath: String,
    val extraPagPath: String?
)
