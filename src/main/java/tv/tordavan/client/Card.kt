/*
 * Holds one serializable card record; every field defaults to an empty string, so absent keys
 * still decode.
 */
package tv.tordavan.client

import kotlinx.serialization.Serializable

@Serializable
data class Card(
    val id: String = "",
    val label: String = "",
    val desc: String = "",
    val icon: String = "",
    val href: String = "",
    val dialog: String = "",
    val prompt: String = "",
    val reason: String = "",
)
