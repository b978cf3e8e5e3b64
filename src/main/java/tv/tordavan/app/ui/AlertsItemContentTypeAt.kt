/*
 * Maps a list index to the content type of the alert there.
 */
package tv.tordavan.app.ui

import tv.tordavan.client.Alert

class AlertsItemContentTypeAt(private val contentType: Function1<Alert, Any?>, private val alerts: List<Alert>) : Function1<Int, Any?>  {
    override fun invoke(index: Int): Any? {
        return contentType(alerts[index])
    }
}
