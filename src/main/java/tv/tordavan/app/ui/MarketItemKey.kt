package tv.tordavan.app.ui

/**
 * Maps an index to key(items[index]). An out-of-range index throws.
 */
internal class MarketItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
