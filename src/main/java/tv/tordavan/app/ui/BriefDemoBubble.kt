/*
 * Draws one demo bubble for a brief. Its text is the brief's demo reason, it is stamped with the
 * brief's generation time and it is flagged as demo. When the flags allow, it skips the redraw. It
 * also remembers a single no-op callback, so Bubble keeps the same instance across recompositions.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import tv.tordavan.client.Brief
import tv.tordavan.client.Message

internal class BriefDemoBubble(private val b: Brief) : Function3<LazyItemScope, Composer, Int, Unit>  {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // With bit 0x01 clear, bit 0x10 set and the composer skipping, nothing here needs
        // redrawing.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(843464928, changed, -1, "tv.tordavan.app.ui.BriefScreen.<anonymous>.<anonymous>.<anonymous> (Screens.kt:270)")
            }
            val m = Message(text = b.demoReason, at = b.generated, demo = true)
            composer.startReplaceGroup(1505459877)
            var remembered = composer.rememberedValue()
            // Empty only the first time, so the lambda is created once and then reused.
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
