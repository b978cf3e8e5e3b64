/*
 * One clip record decoded with kotlinx.serialization; snake_case keys map to camelCase properties.
 */
package tv.tordavan.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent keys decode as zero or empty values.
 */
@Serializable
data class TvClip(
    val id: Long = 0,
    val headline: String = "",
    val video: String = "",
    val vtt: String = "",
    val poster: String = "",
    @SerialName("show_id") val showId: String = "",
    // Defaulted so a row without the field parses as false.
    @SerialName("has_english") val hasEnglish: Boolean = false,
)
