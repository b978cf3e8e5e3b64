/*
 * Renders one position row of a lazy list, pairing the position with the brief item that has the
 * same symbol.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import tv.tordavan.client.Format
import tv.tordavan.client.Home
import tv.tordavan.client.Position

class ListScreenItem(
    private val items:List<Position>,
    private val home:Home,
    private val state:AppState
) {
    @Composable
    operator fun invoke(scope:LazyItemScope, index:Int) {
        val position = items[index]
        // The first brief item with a matching symbol wins. If none matches, item is null, which
        // selects the fallback text and a non-red row.
        val item = home.brief.items.firstOrNull { it.position.symbol == position.symbol }
        // Without a brief headline, show the day's move and the portfolio weight
        val text = item?.headline
            ?: "${Format.pct(position.dayPct)} today · ${
                Format.pct(position.weightPct, 0).removePrefix("+")
            } of portfolio"
        // Only an impact of exactly "High" marks the row red. A null impact or any other value
        // does not.
        val isRed = item?.impact == "High"
        PositionRow(
            position,
            text,
            isRed,
            onClick = OpenThreadAction(state, position)
        )
    }
}
