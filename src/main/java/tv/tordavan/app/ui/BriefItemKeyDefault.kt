package tv.tordavan.app.ui

/**
 * A key function that returns null for every item it is given.
 */
object BriefItemKeyDefault : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
