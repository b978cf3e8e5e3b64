package tv.tordavan.app.ui

/**
 * Maps an index to contentType(items[index]); the index must lie within items.
 */
internal class MarketContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
