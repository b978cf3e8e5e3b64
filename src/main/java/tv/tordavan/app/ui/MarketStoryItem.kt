package tv.tordavan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import tv.tordavan.client.Story

internal class MarketStoryItem(private val items: List<Story>,
    private val st: AppState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be a valid index into items. The handler is remembered per st, so
        // recomposition reuses it.
        val s = items[index]
        StoryBubble(s, remember(st) { StoryLinkHandler(st) })
    }
}
