/*
 * Shows the analysis card for a story as a lazy list item, using the story's disclaimer; each card
 * callback increments the shared counter.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import tv.tordavan.client.NewsAnalysis
import tv.tordavan.client.NewsDrill

private class NewsAnalysisItem(
    private val story: NewsDrill,
    private val count: MutableState<Int>,
    private val analysisState: MutableState<NewsAnalysis?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Reading analysisState.value inside composition makes this item recompose whenever the
        // state changes.
        AnalysisCard(analysisState.value, story.disclaimer) { count.value++ }
    }
}
