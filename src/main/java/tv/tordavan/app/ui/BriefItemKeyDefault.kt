package tv.tordavan.app.ui

/**
 * Returns null for every item, whatever is passed in.
 */
object BriefItemKeyDefault : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? {
        return null
    }
}
