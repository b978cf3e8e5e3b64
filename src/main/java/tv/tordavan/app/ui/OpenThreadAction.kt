/*
 * Click handler that opens the Thread route for the position's symbol.
 */
package tv.tordavan.app.ui

import tv.tordavan.client.Position

internal class OpenThreadAction(val state: AppState, val p:Position) : () -> Unit {
    override fun invoke() {
        state.open(Route.Thread(p.symbol))
    }
}
