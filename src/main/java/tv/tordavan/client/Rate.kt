/*
 * Describes one priced entry that kotlinx.serialization decodes from JSON.
 */
package tv.tordavan.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an object with missing keys still decodes rather than failing.
 */
@Serializable
data class Rate(
    val symbol: String = "",
    val name: String = "",
    val kind: String = "",
    val level: String = "",
    val price: Double = 0.0,
    @SerialName("day_pct") val dayPct: Double = 0.0,
    @SerialName("year_pct") val yearPct: Double = 0.0,
    val year: List<Double> = emptyList(),
    val live: Boolean = false,
)
