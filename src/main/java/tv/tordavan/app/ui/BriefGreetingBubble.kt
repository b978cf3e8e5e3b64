/*
 * Draws the greeting bubble at the top of a brief. It counts the brief's items and reports the day
 * move formatted by Format.pct, stamped with the brief's generation time. A remembered no-op
 * callback keeps Bubble's argument stable.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import tv.tordavan.client.Brief
import tv.tordavan.client.Format
import tv.tordavan.client.Message

internal class BriefGreetingBubble(private val b: Brief) : Function3<LazyItemScope, Composer, Int, Unit>  {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-2111315643, changed, -1, "tv.tordavan.app.ui.BriefScreen.<anonymous>.<anonymous>.<anonymous> (Screens.kt:268)")
            }
            // For three items, the text begins "Good morning. 3 things impacting your portfolio
            // today." and is followed by the holdings sentence with the formatted day percentage.
            val m = Message(text = "" + "Good morning. " + b.items.size + " things impacting your portfolio today. " + " Your holdings moved " + Format.pct(b.dayPct) + " on the day.", at = b.generated)
            composer.startReplaceGroup(1505455813)
            var remembered = composer.rememberedValue()
            // The callback is stored on first composition and read back afterwards, so it is never
            // recreated.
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
