/*
 * Show record for kotlinx.serialization; absent keys decode to empty strings, and the JSON key
 * new_york fills newYork.
 */
package tv.tordavan.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TvShow(
    val id: String = "",
    val name: String = "",
    val blurb: String = "",
    val tallinn: String = "",
    val london: String = "",
    @SerialName("new_york") val newYork: String = "",
)
