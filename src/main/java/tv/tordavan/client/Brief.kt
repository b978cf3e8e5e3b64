package tv.tordavan.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Brief overview of the tracked items. JSON keys -> Kotlin names live via
 * @SerialName so the wire stays snake_case.
 */
@Serializable
data class Brief(
    val generated: String = "",
    val base: String = "EUR",
    val total: Double = 0.0,
    @SerialName("day_pct") val dayPct: Double = 0.0,
    val live: Boolean = false,
    @SerialName("demo_reason") val demoReason: String = "",
    val items: List<BriefItem> = emptyList(),
    val quiet: Int = 0,
    val pings: Int = 0,
)
