/*
 * Serializable status reply record.
 */
package tv.tordavan.client

import kotlinx.serialization.Serializable

/**
 * Missing keys decode as false or empty strings.
 */
@Serializable
data class Ok(
  val ok: Boolean = false,
  val symbol: String = "",
  val status: String = "",
  val message: String = "",
  val error: String = "")
