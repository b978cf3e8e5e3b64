/*
 * Serializable podcast feed holding its episodes; absent keys decode to empty values.
 */
package tv.tordavan.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Podcasts(val title: String = "",
                    val description: String = "",
                    @SerialName("feed_url") val feedUrl: String = "",
                    val episodes: List<PodcastEpisode> = emptyList())
