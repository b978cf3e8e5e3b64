/*
 * Maps a list index to its string's content type through the wrapped function; an index outside
 * items throws.
 */
package tv.tordavan.app.ui

private class NewsStoryContentTypeAt(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
