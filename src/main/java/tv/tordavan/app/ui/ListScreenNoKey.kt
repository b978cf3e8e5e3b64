/*
 * Key function that returns null for every item it is given.
 */
package tv.tordavan.app.ui

object ListScreenNoKey : Function1<Any, Any?> {
    override fun invoke(item: Any): Any? = null
}
