package tv.tordavan.app.ui

import tv.tordavan.client.BriefItem

class BriefItemKeyAt(private val key: Function1<BriefItem, Any?>, private val items: List<BriefItem>) : Function1<Int, Any?>  {
    override fun invoke(index: Int): Any? {
        // index must be a valid index into items, or this throws.
        return key(items[index])
    }
}
