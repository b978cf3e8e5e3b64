/*
 * Renders one portfolio row, chosen by index from items. The row shows the label on one line and a
 * muted line with quantity, unit price, currency and total value. A Remove action is added unless
 * the holdings are flagged as sample. The caller must pass an index within items, or the lookup
 * throws.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import tv.tordavan.app.ui.theme.CtColors
import tv.tordavan.client.Format
import tv.tordavan.client.Holdings
import tv.tordavan.client.Position

/** Portfolio rows — quick-remove only (sample rows are locked). */
internal class HoldingsItem(
    val items: List<Position>,
    val holdings: Holdings?,
    val colors: CtColors,
    val state: AppState
) {
    @Composable operator fun invoke(index: Int) {
        val p = items[index]
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(p.label, color = colors.fg, fontSize = 14.5.sp, overflow = TextOverflow.Ellipsis,
                    maxLines = 1)
                Text(
                    "${trimNum(p.quantity)} × ${Format.price(p.price)} ${p.currency} · ${Format.money(p.value)}",
                    color = colors.muted, fontSize = 12.5.sp)
            }
            // A null holdings fails the `!= true` check only when sample is true, so a null
            // holdings still shows Remove.
            if (holdings?.sample != true) {
                // Keying remember on state and p keeps the same click handler across
                // recompositions, and a new handler is built only when either key changes.
                Text("Remove",
                    modifier = Modifier.clickable(onClick = remember(state, p) { RemoveHoldingClick(state, p) }).padding(6.dp),
                    color = colors.down, fontSize = 13.sp)
            }
        }
    }
}
