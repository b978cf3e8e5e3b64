/*
 * Renders a tappable link showing the story's label that opens the thread route for the story's
 * symbol through AppState.open.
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

private class NewsChatLink(
    private val story: NewsDrill,
    private val ct: CtColors,
    private val st: AppState,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text("Open the ${story.label} chat ›",
            modifier = Modifier
                .clickable { st.open(Route.Thread(story.symbol)) }
                .padding(vertical = 8.dp),
            color = ct.link, fontSize = 14.sp)
    }
}
