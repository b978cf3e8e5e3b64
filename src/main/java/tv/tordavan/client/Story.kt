package tv.tordavan.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One news story. */
@Serializable
data class Story(
    val id: Long = 0,
    val chip: String = "",
    val company: String = "",
    val label: String = "",
    val title: String = "",
    val detail: String = "",
    val `when`: String = "",
    val url: String = "",
    val event: String = "",
    @SerialName("event_label") val eventLabel: String = "",
    val source: String = "",
    val symbol: String = "",
)
