/*
 * Callback that hands a URL string to the app state's web function.
 */
package tv.tordavan.app.ui

internal class MacroScreenWebLink(
    private val state:AppState
) : Function1<String, Unit> {
    override fun invoke(url: String) {
        state.web(url)
    }
}
