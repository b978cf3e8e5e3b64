/*
 * Holds one alert for kotlinx.serialization; every field has a default, so keys missing from the
 * input decode to empty strings or false.
 */
package tv.tordavan.client

import kotlinx.serialization.Serializable

@Serializable
data class Alert(
    val symbol: String = "",
    val title: String = "",
    val body: String = "",
    val impact: String = "",
    val kind: String = "",
    val pinged: Boolean = false,
    val at: String = "",
)
