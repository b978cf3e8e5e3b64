/*
 * Shows items[index] as a Bubble with one link to its url; the link handler is remembered per st.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import tv.tordavan.client.Headline
import tv.tordavan.client.Link
import tv.tordavan.client.Message

internal class MacroHeadlineItem(private val items: List<Headline>,
    private val st: AppState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val h = items[index]
        // Link label is source, plus " · categoryName" only when that name is non-empty.
        Bubble(Message(text = h.title, at = h.published, links = listOf(Link("${h.source}${if (h.categoryName.isNotEmpty()) " · ${h.categoryName}" else ""}", h.url))), remember(st) { MacroScreenWebLink(st) })
    }
}
