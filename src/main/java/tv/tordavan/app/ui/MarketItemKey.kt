package tv.tordavan.app.ui

/**
 * Maps index p1 to key(items[p1]). An out-of-range index throws.
 */
internal class MarketItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = key(items[p1])
}
