/*
 * Ticker tile record for kotlinx.serialization; absent keys decode to empty strings, and up
 * defaults to true.
 */
package tv.tordavan.client

import kotlinx.serialization.Serializable

@Serializable
data class TvTile(
    val symbol: String = "",
    val name: String = "",
    val last: String = "",
    val pct: String = "",
    val spark: String = "",
    val up: Boolean = true,
)
