/*
 * Wraps a list of strings for kotlinx serialization, and a missing lines field decodes to an empty
 * list.
 */
package tv.tordavan.client

import kotlinx.serialization.Serializable

@Serializable
data class EarningsLines(val lines: List<String> = emptyList())
