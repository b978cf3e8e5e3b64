package tv.tordavan.client

import kotlinx.serialization.Serializable

/** One quote on the tape. */
@Serializable
data class TapeQuote(val label: String = "", val symbol: String = "", val price: Double = 0.0, val pct: Double = 0.0)
