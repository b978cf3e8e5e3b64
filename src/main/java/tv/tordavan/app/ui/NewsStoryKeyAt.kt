/*
 * Adapts a per-string key function to index-based lookup over items.
 */
package tv.tordavan.app.ui

private class NewsStoryKeyAt(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
