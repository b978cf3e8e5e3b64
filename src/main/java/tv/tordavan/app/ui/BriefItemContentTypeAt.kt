/*
 * Maps a list index to the content type of the brief item there.
 */
package tv.tordavan.app.ui

import tv.tordavan.client.BriefItem

class BriefItemContentTypeAt(private val contentType: Function1<BriefItem, Any?>, private val items: List<BriefItem>) : Function1<Int, Any?>  {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
