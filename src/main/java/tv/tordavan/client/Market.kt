package tv.tordavan.client

import kotlinx.serialization.Serializable

/** A market: a [code] plus display name, short text, preview and timing. */
@Serializable
data class Market(
    val code: String,
    val name: String,
    val short: String = "",
    val preview: String = "",
    val `when`: String = "",
    val count: Int = 0,
)
