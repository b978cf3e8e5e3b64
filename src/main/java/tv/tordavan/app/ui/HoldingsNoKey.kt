package tv.tordavan.app.ui

// Default content type for holdings list items: none.
internal object HoldingsNoKey : (Any) -> Any? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any): Any? = null
}
