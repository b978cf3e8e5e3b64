/*
 * Composable item that ignores its LazyItemScope and renders EventRow for st.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MarketEventItem(private val st: AppState) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = EventRow(st)
}
