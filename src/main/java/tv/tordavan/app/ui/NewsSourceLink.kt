/*
 * Renders a tappable line naming the story's source, which passes the story URL to AppState.web
 * when clicked.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.tordavan.app.ui.theme.CtColors
import tv.tordavan.client.NewsDrill

private class NewsSourceLink(
    private val story: NewsDrill,
    private val ct: CtColors,
    private val st: AppState,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text("Read the original at ${story.source} ↗",
            modifier = Modifier.clickable { st.web(story.url) }.padding(vertical = 8.dp),
            color = ct.link, fontSize = 14.sp)
    }
}
