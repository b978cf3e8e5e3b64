package tv.tordavan.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A single tape position: watchlist row + portfolio math. */
@Serializable
data class Position(
    val symbol: String,
    val ticker: String = "",
    val name: String = "",
    val label: String = "",
    val quantity: Double = 0.0,
    @SerialName("avg_cost") val avgCost: Double = 0.0,
    val price: Double = 0.0,
    val currency: String = "",
    @SerialName("day_pct") val dayPct: Double = 0.0,
    val value: Double = 0.0,
    @SerialName("weight_pct") val weightPct: Double = 0.0,
    @SerialName("day_effect") val dayEffect: Double = 0.0,
    @SerialName("pnl_pct") val pnlPct: Double = 0.0,
    val live: Boolean = false,
    val watch: Boolean = false,
)
