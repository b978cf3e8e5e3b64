/*
 * Serializable holder for a list of Source entries.
 */
package tv.tordavan.client

import kotlinx.serialization.Serializable

/**
 * A missing sources field decodes as an empty list.
 */
@Serializable
data class Sources(
    val sources: List<Source> = emptyList()
)
