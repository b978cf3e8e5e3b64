/*
 * Holds a serializable chat record in which only code and name are required.
 */
package tv.tordavan.client

import kotlinx.serialization.Serializable

/**
 * Other fields default to empty, so decoded input may omit them.
 */
@Serializable
data class MarketChat(
    val code: String,
    val name: String,
    val short: String = "",
    val event: String = "",
    val stories: List<Story> = emptyList(),
    val history: List<Message> = emptyList(),
    val cards: List<Card> = emptyList(),
    val thread: String = "",
)
