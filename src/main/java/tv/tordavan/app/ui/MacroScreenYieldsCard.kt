/*
 * Renders the macro Treasury yield figures as a titled rates card inside a lazy list item.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import tv.tordavan.client.Macro

internal class MacroScreenYieldsCard(private val macro: Macro) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        RatesCard("US Treasury yields", macro.yields)
    }
}
