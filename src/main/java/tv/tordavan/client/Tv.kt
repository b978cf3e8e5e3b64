/*
 * Serializable stream and poster strings plus a TvItem list, each defaulting to empty when absent.
 */
package tv.tordavan.client

import kotlinx.serialization.Serializable

@Serializable
data class Tv(
    val stream: String = "",
    val poster: String = "",
    val items: List<TvItem> = emptyList()
)
