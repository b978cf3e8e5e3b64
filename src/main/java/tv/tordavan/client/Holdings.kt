/*
 * Models a portfolio snapshot: held and watched positions, a total and a base currency.
 */
package tv.tordavan.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent JSON keys take these defaults, and csvUrl reads csv_url.
 */
@Serializable
data class Holdings(
    val sample: Boolean = false,
    val base: String = "EUR",
    val total: Double = 0.0,
    val positions: List<Position> = emptyList(),
    val watch: List<Position> = emptyList(),
    @SerialName("csv_url") val csvUrl: String = "",
)
