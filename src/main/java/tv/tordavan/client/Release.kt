/*
 * Serializable release record whose empty defaults let missing fields decode without error.
 */
package tv.tordavan.client

import kotlinx.serialization.Serializable

@Serializable
data class Release(
    val version: String = "",
    val tag: String = "",
    val downloads: String = "",
    val files: Map<String, String> = emptyMap(),
)
