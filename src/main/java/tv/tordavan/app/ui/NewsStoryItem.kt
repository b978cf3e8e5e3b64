/*
 * Renders one paragraph of story text for each lazy list index, looking the string up in items by
 * position. The list and its colors are fixed at construction, so the index passed in must be
 * within the bounds of items.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.tordavan.app.ui.theme.CtColors

private class NewsStoryItem(
    private val items: List<String>,
    private val ct: CtColors,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val text = items[index]
        // Only 10 dp of bottom padding separates consecutive paragraphs, so this item adds no gap
        // above its own text.
        Text(text, modifier = Modifier.padding(bottom = 10.dp), color = ct.fg, fontSize = 15.sp, lineHeight = 22.sp)
    }
}
