/*
 * Draws the closing bubble of a brief, which reports how many holdings stayed below the attention
 * threshold, stamped with the brief's generation time. Redraws are skipped when the flags and the
 * composer allow. A no-op callback is remembered once so Bubble receives the same instance each
 * time.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import tv.tordavan.client.Brief
import tv.tordavan.client.Message

internal class BriefQuietBubble(private val b: Brief) : Function3<LazyItemScope, Composer, Int, Unit>  {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // Skipping requires bit 0x10 set and bit 0x01 clear in changed, and the composer in
        // skipping mode.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(878288865, changed, -1, "tv.tordavan.app.ui.BriefScreen.<anonymous>.<anonymous>.<anonymous> (Screens.kt:273)")
            }
            // With quiet equal to 5, the text reads "5 other holdings had nothing above the
            // attention threshold. That is the point: fewer, better pings."
            val m = Message(text = "${b.quiet} other holdings had nothing above the attention threshold. " + "That is the point: fewer, better pings.", at = b.generated)
            composer.startReplaceGroup(1505469125)
            var remembered = composer.rememberedValue()
            if (remembered === Composer.Empty) {
                remembered = { _: String -> }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val callback = remembered as Function1<String, Unit>
            composer.endReplaceGroup()
            Bubble(m, callback, composer, 48)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
