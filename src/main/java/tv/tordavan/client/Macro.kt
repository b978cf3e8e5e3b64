package tv.tordavan.client

import kotlinx.serialization.Serializable

/** Macro = FX rates + yields + headlines. */
@Serializable
data class Macro(
    val fx: List<Rate> = emptyList(),
    val yields: List<Rate> = emptyList(),
    val news: List<Headline> = emptyList(),
    val categories: List<MacroCategory> = emptyList(),
    val loading: Boolean = false,
    val history: List<Message> = emptyList(),
    val cards: List<Card> = emptyList(),
    val thread: String = "macro",
)
