package tv.tordavan.client

import kotlinx.serialization.Serializable

/** One paragraph of a news story: a headline carries [html], body text carries [text]. */
@Serializable
data class Paragraph(
    val headline: Boolean = false,
    val html: String = "",
    val text: String = "",
)
