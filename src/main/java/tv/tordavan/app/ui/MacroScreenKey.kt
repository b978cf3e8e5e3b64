/*
 * Turns a per-message key lambda into a key lookup by list index.
 */
package tv.tordavan.app.ui

import tv.tordavan.client.Message

class MacroScreenKey(
    private val key:(Any?) -> Any?,
    private val items:List<Message>
) : Function1<Int,Any?> {
    override fun invoke(index:Int):Any? = key(items[index])
}
