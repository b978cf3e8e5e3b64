/*
 * Serializable link record; each field has a default, so decoding tolerates missing keys.
 */
package tv.tordavan.client

import kotlinx.serialization.Serializable

@Serializable
data class Link(
    val title: String = "",
    val url: String = "",
    val note: String = "",
)
