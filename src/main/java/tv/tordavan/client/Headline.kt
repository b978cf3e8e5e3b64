/*
 * Describes one news headline decoded from JSON by kotlinx.serialization.
 */
package tv.tordavan.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let missing keys decode, and categoryName reads the category_name key.
 */
@Serializable
data class Headline(
    val title: String = "",
    val url: String = "",
    val source: String = "",
    val category: String = "",
    @SerialName("category_name") val categoryName: String = "",
    val published: String = "",
)
