/*
 * Wraps a list of Ipo values for kotlinx serialization, and a missing ipos field decodes to an
 * empty list.
 */
package tv.tordavan.client

import kotlinx.serialization.Serializable

@Serializable
data class Ipos(val ipos: List<Ipo> = emptyList())
