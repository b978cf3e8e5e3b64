/*
 * Serializable message record holding text, links and flags.
 */
package tv.tordavan.client

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding still succeeds when keys are absent.
 */
@Serializable
data class Message(
  val mine: Boolean = false,
  val text: String = "",
  val at: String = "",
  val links: List<Link> = emptyList(),
  val impact: String = "",
  val demo: Boolean = false,
  val model: String = "")
