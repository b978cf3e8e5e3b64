/*
 * One serializable podcast episode whose fields default to empty strings when keys are missing.
 */
package tv.tordavan.client

import kotlinx.serialization.Serializable

@Serializable
data class PodcastEpisode(val title: String = "",
                          val body: String = "",
                          val `when`: String = "",
                          val url: String = "")
