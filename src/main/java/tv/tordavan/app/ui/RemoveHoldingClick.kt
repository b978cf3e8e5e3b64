/*
 * Removes one holding by its symbol in a coroutine on state.scope, so the click returns at once.
 * On success it shows the returned message, bumps state.version and refreshes.
 */
package tv.tordavan.app.ui

import kotlinx.coroutines.launch
import tv.tordavan.client.Position

internal class RemoveHoldingClick(
    private val state: AppState,
    private val position: Position,
) : () -> Unit {
    override fun invoke() {
        state.scope.launch {
            // A failed removal shows the error and triggers no refresh.
            runCatching { state.api.removeHolding(position.symbol) }
                .onSuccess { msg ->
                    state.say(msg.message)
                    // Incremented before refresh() is called.
                    state.version++
                    state.refresh()
                }
                .onFailure { state.say(it.message ?: "Could not remove.") }
        }
    }
}
