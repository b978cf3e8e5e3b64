/*
 * Renders one muted Compose text line about broker support, coloured from the injected theme
 * palette; the instance is invoked like a composable function.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.tordavan.app.ui.theme.CtColors

// The brokers line.
internal class BrokersNote(private val ct: CtColors) {
    @Composable
    operator fun invoke() {
        // Padded 16 dp on every side, unlike the sample notice, which pads only horizontally.
        Text("Brokers: Trading 212 (read-only), Interactive Brokers and Lightyear imports are on the web Holdings page. No trading, ever.",
            Modifier.padding(16.dp), color = ct.muted, fontSize = 12.5.sp)
    }
}
