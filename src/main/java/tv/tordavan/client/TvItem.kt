/*
 * Serializable data record for one item, with a default for every field.
 */
package tv.tordavan.client

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when any key is absent.
 */
@Serializable
data class TvItem(
    val id: Long = 0L,
    val headline: String = "",
    val video: String = "",
    val vtt: String = ""
)
