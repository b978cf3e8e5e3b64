/*
 * Renders a muted 13 sp Compose text saying the sample portfolio gives way once a real position is
 * added. The instance is invoked like a composable.
 */
package tv.tordavan.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.tordavan.app.ui.theme.CtColors

// The sample-portfolio notice.
internal class SampleNotice(private val ct: CtColors) {
    @Composable
    operator fun invoke() {
        // No vertical padding is set here, so vertical spacing is left to the surrounding layout.
        Text("This is the sample portfolio. Add your first position and it replaces the sample.",
            Modifier.padding(horizontal = 16.dp), color = ct.muted, fontSize = 13.sp)
    }
}
