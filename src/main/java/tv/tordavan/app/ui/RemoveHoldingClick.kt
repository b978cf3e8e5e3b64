package tv.tordavan.app.ui

import kotlinx.coroutines.launch
import tv.tordavan.client.Position

internal class RemoveHoldingClick(
    private val state: AppState,
    private val position: Position,
) : () -> Unit {
    override fun invoke() {
        state.scope.launch {
            // runCatching drops failures, so a failed removal shows no message and triggers no
            // refresh.
            runCatching { state.api.removeHolding(position.symbol) }
                .onSuccess { msg ->
                    state.say(msg.message)
                    state.version++
                    state.refresh()
                }
        }
    }
}
