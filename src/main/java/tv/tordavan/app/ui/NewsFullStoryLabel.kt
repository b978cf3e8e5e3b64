/*
 * Emits the fixed "The full story" heading as a lazy list item, styled in the theme foreground
 * color at 15 sp semibold.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.tordavan.app.ui.theme.CtColors

private class NewsFullStoryLabel(private val ct: CtColors) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The padding is asymmetric, 14 dp above and 6 dp below, so the heading sits closer to the
        // item that follows it than to the one before.
        Text("The full story", modifier = Modifier.padding(top = 14.dp, bottom = 6.dp),
            color = ct.fg, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
