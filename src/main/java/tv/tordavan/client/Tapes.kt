package tv.tordavan.client

import kotlinx.serialization.Serializable

/** Tape contents: the quotes (`indices`) and the stories (`news`). */
@Serializable
data class Tapes(val indices: List<TapeQuote> = emptyList(), val news: List<Story> = emptyList())
