/*
 * Holds one quote's display data as a serializable model: prices and percentages stay strings, and
 * only the two chart series are numeric lists.
 */
package tv.tordavan.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key still decodes; SerialName maps the four
 * snake_case keys, and up defaults to true.
 */
@Serializable
data class TvFeature(
    val symbol: String = "",
    val name: String = "",
    val last: String = "",
    val change: String = "",
    val pct: String = "",
    val open: String = "",
    val high: String = "",
    val low: String = "",
    val ytd: String = "",
    val up: Boolean = true,
    @SerialName("year_line") val yearLine: String = "",
    @SerialName("year_fill") val yearFill: String = "",
    @SerialName("intra_line") val intraLine: String = "",
    @SerialName("intra_fill") val intraFill: String = "",
    val year: List<Double> = emptyList(),
    val intraday: List<Double> = emptyList(),
)
