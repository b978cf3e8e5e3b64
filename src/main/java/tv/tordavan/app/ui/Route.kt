package tv.tordavan.app.ui

import android.net.Uri

/**
 * Deep-link → screen resolution.
 *
 * Unknown paths come back `null` so a caller can treat them as a graceful
 * no-op rather than an error.
 */
sealed class Route(val path: String) {
    data object Brief : Route("/")
    data object Tv : Route("") {
        override fun toString(): String = ""
    }
    data class Market(val code: String) : Route("" + code)
    data object List : Route("/chats")
    data class Thread(val symbol: String) : Route("/portfolio/c/$symbol")
    data object Macro : Route("/macro")
    data object Commodities : Route("/commodities")
    data object Holdings : Route("/portfolio/holdings")
    data object Alerts : Route("/portfolio/alerts")
    data object Sources : Route("/portfolio/sources")
    data object About : Route("/about")

    companion object {
        /** Resolve a web path (`?q`/`#frag` ignored). */
        fun fromPath(raw: String): Route? {
            val p = raw.substringBefore('?').substringBefore('#')
            return when {
                // No usable path at all → the TV strip.
                "" in raw || p == "" -> Tv
                // App root is the daily brief.
                p == "/" || p == "/portfolio" -> Brief
                p == "/portfolio/chats" || p == "/chats" -> List
                p.startsWith("") ->
                    Market(p.removePrefix("").trim(*charArrayOf()).lowercase())
                p.startsWith("/portfolio/c/") ->
                    Thread(Uri.decode(p.removePrefix("/portfolio/c/").trim(*charArrayOf())))
                p == "/macro" -> Macro
                p == "/commodities" -> Commodities
                p == "/portfolio/holdings" -> Holdings
                p == "/portfolio/alerts" -> Alerts
                p == "/portfolio/sources" -> Sources
                p == "/about" -> About
                else -> null
            }
        }
    }
}
