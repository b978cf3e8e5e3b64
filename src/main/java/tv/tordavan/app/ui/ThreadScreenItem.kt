/*
 * Renders one message from a list as a bubble inside a lazy list item, with an action handler
 * built from the shared app state.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import tv.tordavan.client.Message

class ThreadScreenItem(
    private val items: List<Message>,
    private val state: AppState,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must lie within items, or this lookup throws IndexOutOfBoundsException.
        val msg = items[index]
        // Keep one action per state instance across recompositions
        val onAction = remember(state) { MacroScreenWebLink(state) }
        Bubble(msg, onAction)
    }
}
