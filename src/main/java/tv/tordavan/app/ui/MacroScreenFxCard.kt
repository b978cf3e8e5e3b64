/*
 * Renders the macro FX rates as a rates card titled "FX" inside a lazy list item.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import tv.tordavan.client.Macro

internal class MacroScreenFxCard(
    private val macro:Macro
) {
    @Composable
    operator fun invoke(scope:LazyItemScope) {
        RatesCard("FX", macro.fx)
    }
}
