/*
 * Bundles the current and next show, clock, quote, paged news, feature, tiles, clip and playlist
 * into one serializable immutable value.
 */
package tv.tordavan.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class Rundown(
    val now: TvShow = TvShow(),
    /* The upcoming show. */
    val later: TvShow = TvShow(),
    val clock: String = "",
    val timezone: String = "",

    val speaker: String = "",
    val role: String = "",
    @SerialName("quote_strip") val quoteStrip: String = "",
    val news: TvNews = TvNews(),
    @SerialName("news_page") val newsPage: Int = 1,
    @SerialName("news_pages") val newsPages: Int = 1,
    @SerialName("news_next_in") val newsNextIn: Int = 0,
    val feature: TvFeature = TvFeature(),
    val tiles: List<TvTile> = emptyList(),
    val clip: TvClip = TvClip(),

    val playlist: List<TvClip> = emptyList(),
    @SerialName("feature_next_in") val featureNextIn: Int = 0,
    val at: String = ""
)
