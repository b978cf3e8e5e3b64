/*
 * Shows a single placeholder bubble where the macro message list would be.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import tv.tordavan.client.Macro
import tv.tordavan.client.Message

internal class MacroScreenMessage(private val macro: Macro) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The text depends on whether macro data is still loading or the category simply has no
        // headlines.
        val empty = Message(
            text = if (macro.loading) "Loading macro headlines…"
            else "No headlines in this category right now."
        )
        // Opening the placeholder does nothing.
        Bubble(empty, onOpen = {})
    }
}
