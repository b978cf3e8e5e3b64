/*
 * Key function that returns null for every item it receives.
 */
package tv.tordavan.app.ui

internal object MarketDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
