/*
 * A news item whose absent serialized keys decode as empty values.
 */
package tv.tordavan.client

import kotlinx.serialization.Serializable

@Serializable
data class TvNews(
    val headline: String = "",
    val bullets: List<String> = emptyList(),
    val href: String = "",
)
