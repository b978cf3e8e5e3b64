/*
 * Holds one news item's detail for kotlinx.serialization; every field has a default, so absent
 * keys decode as empty values.
 */
package tv.tordavan.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The backticks let the keyword `when` be a property name, and the analysis_url key maps to
 * analysisUrl.
 */
@Serializable
data class NewsDrill(
    val id: Long = 0,
    val title: String = "",
    val source: String = "",
    val url: String = "",
    val `when`: String = "",
    val company: String = "",
    val label: String = "",
    val symbol: String = "",
    val event: String = "",
    val kind: String = "",
    val paragraphs: List<Paragraph> = emptyList(),
    val llm: Boolean = false,
    @SerialName("analysis_url") val analysisUrl: String = "",
    val disclaimer: String = "",
)
