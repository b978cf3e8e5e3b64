package tv.tordavan.client

import kotlinx.serialization.Serializable

/**
 * An event grouping: a shared slug, a readable label and an optional short label.
 */
@Serializable
data class EventGroup(
    val slug: String,          // the shared event slug
    val label: String,         // readable title
    val short: String = "",    // short label, empty when absent
)
