/*
 * Holds one brief entry as an immutable record that kotlinx.serialization encodes and decodes,
 * mapping snake_case keys to camelCase properties.
 */
package tv.tordavan.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only position has no default, so decoding fails without it; other missing keys become zero,
 * false, empty strings or an empty list.
 */
@Serializable
data class BriefItem(
    val rank: Int = 0,
    val position: Position,
    val impact: String = "",
    val headline: String = "",
    val why: String = "",
    val effect: String = "",
    val live: Boolean = false,
    val demo: Boolean = false,
    @SerialName("source_url") val sourceUrl: String = "",
    val source: String = "",
    val provider: String = "",
    val filing: String = "",
    @SerialName("filing_url") val filingUrl: String = "",
    @SerialName("follow_ups") val followUps: List<Link> = emptyList(),
)
