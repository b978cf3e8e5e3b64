/*
 * Story callback that opens the given story's url via st.web.
 */
package tv.tordavan.app.ui

import tv.tordavan.client.Story

internal class StoryLinkHandler(private val st: AppState) : (Story) -> Unit {
    override fun invoke(s: Story) = st.web(s.url)
}
