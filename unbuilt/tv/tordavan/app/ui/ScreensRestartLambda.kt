/*
 * Stores every argument of a screensContent call so the call can be rerun later. On invoke, it
 * passes the stored values and the original changed and changedDefault flags, together with the
 * new composer and flags, to screensContent.
 */
package tv.tordavan.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.snapshots.SnapshotStateList

class ScreensRestartLambda(private val state: AppState, private val title: String, private val selected: Boolean, private val subtitle: String, private val detail: String, private val content: Function2<Composer, Int, Unit>, private val history: SnapshotStateList<Any?>, private val items: List<Any?>, private val label: String, private val enabled: Boolean, private val hint: String, private val onBack: (() -> Unit), private val onSelect: Function1<Any?, Unit>, private val changed: Int, private val changedDefault: Int) : Function2<Composer, Int, Unit>  {
    override fun invoke(composer: Composer, flags: Int) {
        screensContent(state, title, selected, subtitle, detail, content, history, items, label, enabled, hint, onBack, onSelect, changed, changedDefault, composer, flags)
    }
}
