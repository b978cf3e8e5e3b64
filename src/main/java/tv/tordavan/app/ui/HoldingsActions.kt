/*
 * Builds the holdings screen's row of three pills from the shared AppState and the current
 * Holdings, which may be null. Each click either changes state or passes a path or URL to
 * state.web.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.tordavan.client.Holdings

// Actions strip on the holdings screen: add a position, import a CSV on the web, export the CSV.
internal class HoldingsActions(private val state: AppState, private val holdings: Holdings?) {
    @Composable
    operator fun invoke() {
        Row(Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            // This is the only pill drawn as active. It stays in the app by setting state.dialog
            // to "holding" instead of going to the web.
            Pill("+ Add a position", active = true, onClick = { state.dialog = "holding" })
            Pill("Import a CSV (web)", active = false) { state.web("/portfolio/holdings") }
            // When holdings or its csvUrl is null, this click does nothing.
            Pill("Export CSV", active = false) { holdings?.csvUrl?.let { state.web(it) } }
        }
    }
}
