package tv.tordavan.client

import kotlinx.serialization.Serializable

/**
 * The whole home screen state. Every field has a default, so any key missing
 * from the serialized form falls back to an empty value.
 */
@Serializable
data class Home(
    val version: String = "",
    val llm: String = "",
    val sample: Boolean = false,
    val filter: String = "",
    val event: String = "",
    val brief: Brief = Brief(),
    val markets: List<Market> = emptyList(),
    val portfolio: List<Position> = emptyList(),
    val watch: List<Position> = emptyList(),
    val events: List<EventGroup> = emptyList(),
    val cards: List<Card> = emptyList(),
    val history: List<Message> = emptyList(),
    val alerts: List<Alert> = emptyList(),
)
