/*
 * No-argument action that opens source.url through st.web when invoked.
 */
package tv.tordavan.app.ui

import tv.tordavan.client.Source

internal class SourceLinkAction(private val st: AppState,
    private val source: Source,
) : () -> Unit {
    override fun invoke() = st.web(source.url)
}
