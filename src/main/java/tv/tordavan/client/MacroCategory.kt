package tv.tordavan.client

import kotlinx.serialization.Serializable

/** A category: a slug, a display name, and a color. */
@Serializable
data class MacroCategory(
    val slug: String,
    val name: String,
    val color: String = "#667781",
)
