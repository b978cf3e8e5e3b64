package tv.tordavan.app.ui

import tv.tordavan.client.Alert

class AlertsItemKeyAt(private val key: Function1<Alert, Any?>, private val alerts: List<Alert>) : Function1<Int, Any?>  {
    override fun invoke(it: Int): Any? {
        // it must be a valid index into alerts, or get throws.
        return key.invoke(alerts.get(it))
    }
}
