/*
 * Renders a 40-unit news avatar tinted with the theme accent, wrapped as a composable function
 * object.
 */
package tv.tordavan.app.ui

import androidx.compose.runtime.Composable
import tv.tordavan.app.ui.theme.CtColors

internal class NewsAvatarSlot(private val ct: CtColors) : @Composable () -> Unit {
    @Composable
    override fun invoke() = Avatar("📰", "news", 40, ct.accent)
}
