/*
 * Shows the Portfolio section header, whose Edit action opens the Holdings route through a handler
 * remembered per state.
 */
package tv.tordavan.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class PortfolioItem(val state: AppState) {
    @Composable operator fun invoke() {
        SectionHeader("Portfolio", "Edit",
            onClick = remember(state) { { state.open(Route.Holdings) } })
    }
}
