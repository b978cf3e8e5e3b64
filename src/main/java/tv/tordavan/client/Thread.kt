/*
 * Serializable thread state with a required position, message lists, cards and a string; any
 * optional field missing from input takes its default.
 */
package tv.tordavan.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Thread(
    val position: Position,
    val news: List<Message> = emptyList(),
    @SerialName("news_loading") val newsLoading: Boolean = false,
    val history: List<Message> = emptyList(),
    val cards: List<Card> = emptyList(),
    val thread: String = ""
)
