/*
 * Renders one row of a lazy list of brief items by handing the item at the given index, the shared
 * AppState and the history list to BriefCard. Caller change flags are merged with the composer's
 * own checks on scope and index. The row is skipped only when both are unchanged and the composer
 * is skipping.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import tv.tordavan.client.BriefItem

class BriefItemContent(private val items: List<BriefItem>, private val st: AppState, private val history: SnapshotStateList<Any>) : Function4<LazyItemScope, Int, Composer, Int, Unit>  {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Skip recomposition when neither the scope nor the index changed
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        // If the caller left bits 0x30 unset, the composer decides whether the index changed,
        // adding 32 if it did and 16 if not.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // 146 combines 2 for scope unchanged, 16 for index unchanged and bit 128; only that
        // pattern, while the composer is skipping, lets the row be skipped.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            // index must lie within items, or this throws.
            val item = items[index]
            composer.startReplaceGroup(-575320826)
            // Passing 0 as the flags gives BriefCard no hints about which arguments are unchanged.
            BriefCard(st, item, history, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
