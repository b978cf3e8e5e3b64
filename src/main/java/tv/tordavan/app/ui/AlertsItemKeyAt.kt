package tv.tordavan.app.ui

import tv.tordavan.client.Alert

class AlertsItemKeyAt(private val key: Function1<Alert, Any?>, private val alerts: List<Alert>) : Function1<Int, Any?>  {
    override fun invoke(index: Int): Any? {
        // index must be a valid index into alerts, or this throws.
        return key(alerts[index])
    }
}
