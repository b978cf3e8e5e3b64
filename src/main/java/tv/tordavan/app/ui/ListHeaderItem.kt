/*
 * Draws the top header bar. An avatar and the app title sit on the left. Two text links, which ask
 * AppState to open the Macro or Commodities route, sit on the right.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import tv.tordavan.app.ui.theme.CtColors

internal class ListHeaderItem(val colors: CtColors, val state: AppState) {
    @Composable operator fun invoke() {
        Row(Modifier.fillMaxWidth().background(colors.header).padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Avatar("CT", "ct", 40, colors.primary)
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the title all leftover width, which pushes both links to the end of
            // the row.
            Text("TordaVan", modifier = Modifier.weight(1f), color = colors.fg, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            // The inner braces make remember return a lambda rather than run it once. Keyed on
            // state, the handler survives recomposition and is rebuilt only when state changes.
            Text("Macro",
                modifier = Modifier.clickable(onClick = remember(state) { { state.open(Route.Macro) } }).padding(8.dp),
                color = colors.muted, fontSize = 13.sp)
            Text("Commodities",
                modifier = Modifier.clickable(onClick = remember(state) { { state.open(Route.Commodities) } }).padding(8.dp),
                color = colors.muted, fontSize = 13.sp)
        }
    }
}
