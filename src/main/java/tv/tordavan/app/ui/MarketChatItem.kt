/*
 * Shows one intro Bubble for the desk given by name, quoting the current count of chat.stories;
 * its link handler does nothing.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import tv.tordavan.client.MarketChat
import tv.tordavan.client.Message

internal class MarketChatItem(private val name: String,
    private val chat: MarketChat,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = Bubble(Message(text = "$name desk. ${chat.stories.size} stories on the wire, newest first. Each one is tagged with its ticker and event type."), {})
}
