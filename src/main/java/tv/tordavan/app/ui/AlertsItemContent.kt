/*
 * Renders one row of a lazy list of alerts by taking the alert at the given index, turning it into
 * a Message and drawing that with Bubble. Compose change flags for scope and index decide whether
 * the row can be skipped. A callback is remembered once so every recomposition hands Bubble the
 * same instance.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import tv.tordavan.client.Alert
import tv.tordavan.client.Message

class AlertsItemContent(private val alerts: List<Alert>) : Function4<LazyItemScope, Int, Composer, Int, Unit>  {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Skip recomposition when neither the scope nor the index changed
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        // Bits 0x30 clear means the caller gave no answer about the index, so the composer is
        // asked: 32 means changed, 16 means unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The masked flags must equal 146 (2 for scope unchanged, 16 for index unchanged, plus bit
        // 128), and the composer must allow skipping; otherwise the row is redrawn.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            // The index must lie within alerts, or this throws.
            val alert = alerts[index]
            composer.startReplaceGroup(1911915635)
            // For example, title "Rate cut", body "Bonds rally" and pinged false give "Rate
            // cut\nBonds rally\n(held back: weekly budget)".
            val m = Message(text = "${alert.title}\n${alert.body}" + (if (alert.pinged) "\n(pinged)" else "\n(held back: weekly budget)"), at = alert.at, impact = alert.impact)
            composer.startReplaceGroup(-1877983519)
            var remembered = composer.rememberedValue()
            // The slot is empty only on first composition; later passes reuse the stored
            // AlertBubbleCallback.
            if (remembered === Composer.Empty) {
                remembered = AlertBubbleCallback
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val callback = remembered as Function1<String, Unit>
            composer.endReplaceGroup()
            Bubble(m, callback, composer, 48)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
