/*
 * Bundles text with Card records; omitted fields decode as placeholder true with no cards.
 */
package tv.tordavan.client

import kotlinx.serialization.Serializable

@Serializable
data class Commodities(
    val placeholder: Boolean = true,
    val text: String = "",
    val cards: List<Card> = emptyList(),
)
