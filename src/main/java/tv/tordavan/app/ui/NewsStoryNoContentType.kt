/*
 * Content-type function that returns null for every item, so no item carries a distinct type.
 */
package tv.tordavan.app.ui

private object NewsStoryNoContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
