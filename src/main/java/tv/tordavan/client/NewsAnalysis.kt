/*
 * Models one news analysis decoded by kotlinx.serialization; defaults let missing keys decode, and
 * status and direction yield a readiness flag and a display arrow.
 */
package tv.tordavan.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NewsAnalysis(
    val status: String = "",
    val direction: String = "",
    val label: String = "",
    val confidence: String = "",
    val commentary: String = "",
    val why: String = "",
    val question: String = "Why should it move?",
    val reasoning: List<String> = emptyList(),
    val model: String = "",
    @SerialName("created_at") val createdAt: String = "",
    val disclaimer: String = "",
    val error: String = "",
) {
    val ready: Boolean get() = status == "ready"
    /**
     * Any other direction, including the empty default, shows the diamond.
     */
    val arrow: String get() = when (direction) {
        "up" -> "▲"
        "down" -> "▼"
        else -> "◆"
    }
}
