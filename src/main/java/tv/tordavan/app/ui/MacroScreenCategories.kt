/*
 * Draws a horizontally scrolling row of filter pills: an "All" pill plus one pill per macro
 * category. Each pill writes its selection into the shared cat state, and the caller reads that
 * state to filter.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.tordavan.client.Macro

internal class MacroScreenCategories(
    private val macro:Macro,
    private val cat:MutableState<String>
) {
    @Composable
    operator fun invoke(scope:LazyItemScope) {

        // The scroll state is remembered, so the scroll offset survives recomposition.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top

        ) {
            // The All pill is selected while cat holds the empty string, and clicking it resets
            // cat to that value.
            Pill("All", cat.value == "") {
                cat.value = ""
            }
            macro.categories.forEach { category ->
                Pill(category.name, cat.value == category.slug) {
                    cat.value = category.slug
                }
            }
        }
    }
}
