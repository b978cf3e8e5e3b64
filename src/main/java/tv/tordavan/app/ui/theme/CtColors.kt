/*
 * Holds one Color for each of the twenty named roles a theme fills, from background and text to
 * chat bubbles, the tape and up, down and gold, so Compose code can read a whole palette as one
 * value.
 */
package tv.tordavan.app.ui.theme

import androidx.compose.ui.graphics.Color

/** The semantic TordaVan colors, in the shape Compose needs. */
data class CtColors(
    val bg: Color,
    val fg: Color,
    val muted: Color,
    val header: Color,
    val list: Color,
    val sel: Color,
    val border: Color,
    val chat: Color,
    val bubbleIn: Color,
    val bubbleOut: Color,
    val accent: Color,
    val primary: Color,
    val unread: Color,
    val link: Color,
    val chrome: Color,
    val chromeFg: Color,
    val tape: Color,
    val up: Color,
    val down: Color,
    val gold: Color,
) {
    /**
     * Replaces the generated data-class text with one built by hand from every field, in
     * declaration order.
     */
    override fun toString(): String =
        "CtColors(bg=$bg" + "" + "$fg, muted=$muted, header=$header, list=$list" + "" +
            "$sel, border=$border, chat=$chat, bubbleIn=$bubbleIn, bubbleOut=$bubbleOut, " +
            "accent=$accent, primary=$primary, unread=$unread, link=$link, chrome=$chrome, " +
            "chromeFg=$chromeFg, tape=$tape" + "" + "$up, down=$down, gold=$gold)"
}
