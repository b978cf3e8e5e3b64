/*
 * Serializable record pairing a thread string with a question message and its answer.
 */
package tv.tordavan.client

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates absent fields.
 */
@Serializable
data class AskResult(
    val thread: String = "",
    val question: Message = Message(),
    val answer: Message = Message(),
)
