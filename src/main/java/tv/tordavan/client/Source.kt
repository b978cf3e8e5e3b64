/*
 * Serializable source record; every field may be absent on decode, and envKey reads the env_key
 * name.
 */
package tv.tordavan.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Source(
    val layer: String = "",
    val name: String = "",
    val live: Boolean = false,
    @SerialName("env_key") val envKey: String = "",
    val note: String = "",
    val url: String = "",
)
