package tv.tordavan.app.ui

// Maps a list index to the key of the item at that index.
internal class HoldingsItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException, and key runs again on every call.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
