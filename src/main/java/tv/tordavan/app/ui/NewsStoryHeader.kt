/*
 * Draws the header item of a news story: an optional event label in the primary color above the
 * bold title, framed by 10 dp spacers. It takes the LazyItemScope as its argument, so a lazy list
 * item calls it directly with its own scope.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.tordavan.app.ui.theme.CtColors
import tv.tordavan.client.NewsDrill

private class NewsStoryHeader(
    private val story: NewsDrill,
    private val ct: CtColors,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(10.dp))
        // An empty event string emits no label, so the title then follows the top spacer directly.
        if (story.event.isNotEmpty()) {
            Text(story.event, color = ct.primary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
        Text(story.title, color = ct.fg, fontSize = 20.sp, fontWeight = FontWeight.Bold, lineHeight = 26.sp)
        Spacer(Modifier.height(10.dp))
    }
}
