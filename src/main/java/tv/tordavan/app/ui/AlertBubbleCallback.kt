/*
 * A handler that accepts a string and does nothing with it.
 */
package tv.tordavan.app.ui

internal object AlertBubbleCallback : Function1<String, Unit> {
    override fun invoke(url: String) {
    }
}
