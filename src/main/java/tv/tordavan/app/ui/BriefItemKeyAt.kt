package tv.tordavan.app.ui

import tv.tordavan.client.BriefItem

class BriefItemKeyAt(private val key: Function1<BriefItem, Any?>, private val items: List<BriefItem>) : Function1<Int, Any?>  {
    override fun invoke(it: Int): Any? {
        // it must be a valid index into items, or get throws.
        return key.invoke(items.get(it))
    }
}
