package tv.tordavan.app.ui

/**
 * Maps index p1 to contentType(items[p1]). p1 must lie within items.
 */
internal class MarketContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
