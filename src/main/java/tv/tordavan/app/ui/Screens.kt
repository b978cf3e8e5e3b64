/*
 * Draws the app's screens with Jetpack Compose from an AppState that each screen receives as st:
 * the position list, the daily brief, market desks, position threads, macro, commodities,
 * holdings, alerts, sources and about. Screens that fetch their own data go through load, whose
 * Loaded holder keeps the value, the last error and a retry counter; ChatScreen shows that error
 * with a Retry above the list. A question card goes through ask, which appends the question and
 * the answer to a per-screen asked list that shows after the server's history and starts empty
 * again when the loaded data changes. The list, brief and alerts screens read st.home directly
 * instead of loading.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import tv.tordavan.app.ui.theme.Hues
import tv.tordavan.app.ui.theme.LocalCt
import tv.tordavan.client.BriefItem
import tv.tordavan.client.Card
import tv.tordavan.client.Format
import tv.tordavan.client.Link
import tv.tordavan.client.Message
import tv.tordavan.client.Position
import tv.tordavan.client.Rate
import tv.tordavan.client.Story
import tv.tordavan.client.Tapes

// ─── Loading ────────────────────────────────────────────────────

/** What a screen loads: the value once it arrives, and the error of the last failed try. */
private class Loaded<T> {
    /**
     * Stays null until the first fetch succeeds; a later failure leaves the previous value in
     * place.
     */
    var value by mutableStateOf<T?>(null)
    /**
     * Empty means the last try succeeded or none has finished yet; ChatScreen shows an ErrorLine
     * only when this is non-empty.
     */
    var error by mutableStateOf("")
    /**
     * Only ever incremented, by the Retry action in ChatScreen; its value matters only as a
     * LaunchedEffect key.
     */
    var tries by mutableStateOf(0)
}

/** Fetches again whenever one of [keys] changes or [Loaded.tries] is bumped; the old value stays meanwhile. */
@Composable
private fun <T> load(vararg keys: Any?, fetch: suspend () -> T): Loaded<T> {
    // Remembered without keys, so one holder serves the composable for its whole life: when the
    // keys change, the old value keeps showing until the new fetch lands.
    val l = remember { Loaded<T>() }
    // A change to any key, or to the try counter, cancels the running fetch and starts a new one.
    LaunchedEffect(*keys, l.tries) {
        // The error is cleared only after a fetch returns, so a success after a failed try removes
        // the error line.
        try { l.value = fetch(); l.error = "" }
        catch (e: Exception) { l.error = e.message ?: "network error" }
    }
    // The holder is returned at once, before any fetch finishes; callers must handle a null value.
    return l
}

/** Asks [q] in [thread] and adds the question and the answer to [into]; a refusal shows as a toast. */
private fun ask(st: AppState, thread: String, q: String, into: MutableList<in Message>) {
    // Runs on the app-wide scope rather than a composition scope, so the answer still arrives
    // after the screen that asked has gone.
    st.scope.launch {
        // The question goes in before the answer, so the pair shows in that order; into is the
        // list captured at call time, so a reply that lands after the screen's asked list was
        // replaced goes into the old list.
        try { st.api.ask(thread, q).let { into.add(it.question); into.add(it.answer) } }
        catch (e: Exception) { st.say(e.message ?: "Could not ask.") }
    }
}

/** Lazy-list keys that may be null: a null key keeps the item keyed by its position. */
@Suppress("UNCHECKED_CAST")
private fun keyOrPosition(key: (Int) -> Any?) = key as (Int) -> Any

/** A chat-style screen: the top bar, the load error if it loads, and the list. */
@Composable
private fun ChatScreen(
    st: AppState, compact: Boolean, avatar: @Composable () -> Unit, title: String, sub: String,
    loaded: Loaded<*>? = null, content: LazyListScope.() -> Unit,
) {
    // The chat colours come from the theme composition local.
    val c = LocalCt.current
    // The top bar, the optional error line and the list stack vertically on the chat background.
    Column(Modifier.fillMaxSize().background(c.chat)) {
        // The avatar lambda is passed as ChatTop's back slot.
        ChatTop(st, compact, avatar, title, sub)
        // Screens that read home data pass no loaded holder and so never show an error line; Retry
        // bumps tries, which restarts load's effect.
        if (loaded != null && loaded.error.isNotEmpty()) ErrorLine(loaded.error) { loaded.tries++ }
        // The weight makes the list take all the height left under the bar and the error line.
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), content = content)
    }
}

// ─── Shared pieces ──────────────────────────────────────────────

@Composable
fun ChatTop(st: AppState, compact: Boolean, back: @Composable () -> Unit, title: String, sub: String) {
    // Theme colours for the bar.
    val c = LocalCt.current
    // One row: an optional back arrow, the slot, then the title column taking the rest of the
    // width.
    Row(
        Modifier.fillMaxWidth().background(c.header).padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // On a compact screen this is the whole screen, so it needs its own way back.
        if (compact) {
            // Only this arrow calls st.back(); on a wide layout the bar has none.
            Text("‹", Modifier.clickable { st.back() }.padding(end = 10.dp), color = c.fg, fontSize = 28.sp)
        }
        // Whatever the caller passes, in practice an Avatar.
        back()
        // Fixed gap between the slot and the title.
        Spacer(Modifier.width(10.dp))
        // The weight lets long titles ellipsize instead of pushing the row wider.
        Column(Modifier.weight(1f)) {
            // A title of any length stays on one line, ending in an ellipsis.
            Text(title, color = c.fg, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
            // With an empty sub the bar shows the title alone.
            if (sub.isNotEmpty()) Text(sub, color = c.muted, fontSize = 12.5.sp, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
        }
    }
}

/** A round badge; an unspecified [color] takes the hue that [key] picks. */
@Composable
fun Avatar(text: String, key: String, size: Int, color: Color) {
    // A clipped circle; Color.Unspecified is the usual way callers ask for the key-derived hue,
    // which Format.hue turns into an index into Hues.
    Box(
        Modifier.size(size.dp).clip(CircleShape).background(if (color.isSpecified) color else Hues[Format.hue(key)]),
        contentAlignment = Alignment.Center,
    ) {
        // The text scales with the badge: 44 gives about 15sp, 40 gives 13.6sp.
        Text(text, color = Color.White, fontSize = (size * 0.34).sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/**
 * A one-line error with a Retry action on its right.
 */
@Composable
fun ErrorLine(text: String, onRetry: () -> Unit) {
    // Theme colours for the line.
    val c = LocalCt.current
    // Full width on the plain background, not the chat one.
    Row(Modifier.fillMaxWidth().background(c.bg).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // The weight lets the message wrap while Retry keeps its place.
        Text(text, Modifier.weight(1f), color = c.down, fontSize = 13.sp)
        // onRetry is whatever the caller passes; ChatScreen bumps the loader's tries.
        Text("Retry", Modifier.clickable(onClick = onRetry).padding(6.dp), color = c.link, fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold)
    }
}

/**
 * A scrolling strip of index quotes followed by news titles.
 */
@Composable
fun TapesBar(tapes: Tapes?, onStory: (Story) -> Unit) {
    // Nothing at all is drawn until tapes arrive.
    if (tapes == null) return
    // Theme colours for the strip.
    val c = LocalCt.current
    // Horizontal scroll lets the strip run past the screen edge.
    Row(
        Modifier.fillMaxWidth().background(c.tape).horizontalScroll(rememberScrollState())
            .padding(horizontal = 10.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Each index gets its label, price and percent.
        tapes.indices.forEach { q ->
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                // The label and the formatted price share one text.
                Text("${q.label} ${Format.price(q.price)}", color = c.chromeFg, fontSize = 12.sp)
                // Only a negative percent takes the down colour; zero shows as up.
                Text(Format.pct(q.pct), color = if (q.pct < 0) c.down else c.up, fontSize = 12.sp)
            }
        }
        // Titles are single-line; tapping one hands the whole story to onStory.
        tapes.news.forEach { s ->
            Text(s.title, Modifier.clickable { onStory(s) }, color = c.chromeFg, fontSize = 12.sp, maxLines = 1)
        }
    }
}

/**
 * A rounded chip: filled with the accent when active, outlined otherwise.
 */
@Composable
fun Pill(label: String, active: Boolean, onClick: () -> Unit) {
    // Theme colours for the chip.
    val c = LocalCt.current
    // One shape serves the clip and the border.
    val shape = RoundedCornerShape(16.dp)
    // The click area follows the clip, and the padding sits inside it so the whole chip is
    // tappable.
    Box(
        (if (active) Modifier.clip(shape).background(c.accent) else Modifier.clip(shape).border(1.dp, c.border, shape))
            .clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        // White text only on the filled, active chip.
        Text(label, color = if (active) Color.White else c.fg, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * A muted section title with an optional link-coloured action.
 */
@Composable
fun SectionHeader(title: String, action: String, onClick: () -> Unit) {
    // Theme colours for the header.
    val c = LocalCt.current
    // Asymmetric padding: the action keeps its own 8dp padding, so the end padding is smaller.
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 12.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // The weight pushes the action to the end.
        Text(title, Modifier.weight(1f), color = c.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        // With an empty action nothing is clickable, so callers pass a no-op handler.
        if (action.isNotEmpty()) {
            // The action text is the tap target.
            Text(action, Modifier.clickable(onClick = onClick).padding(8.dp), color = c.link, fontSize = 13.sp)
        }
    }
}

/**
 * One holding row: avatar, label with a status line, and price with day percent.
 */
@Composable
fun PositionRow(p: Position, text: String, isRed: Boolean, onClick: () -> Unit) {
    // Theme colours for the row.
    val c = LocalCt.current
    // The whole row takes the tap.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // Initials come from the name, or the symbol when the name is empty; the hue always comes
        // from the symbol.
        Avatar(Format.initials(p.name.ifEmpty { p.symbol }), p.symbol, 44, Color.Unspecified)
        // Gap between the avatar and the text.
        Spacer(Modifier.width(10.dp))
        // The text column takes the width the price column leaves.
        Column(Modifier.weight(1f)) {
            // An empty label falls back to the symbol.
            Text(p.label.ifEmpty { p.symbol }, color = c.fg, fontSize = 15.sp, fontWeight = FontWeight.Medium, maxLines = 1)
            // isRed turns the status line to the down colour.
            Text(text, color = if (isRed) c.down else c.muted, fontSize = 13.sp, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
        }
        // Price and day percent are right-aligned.
        Column(horizontalAlignment = Alignment.End) {
            // The formatted price.
            Text(Format.price(p.price), color = c.fg, fontSize = 13.sp)
            // A negative day percent shows in the down colour.
            Text(Format.pct(p.dayPct), color = if (p.dayPct < 0) c.down else c.up, fontSize = 12.5.sp)
        }
    }
}

/**
 * A titled card with one row per rate.
 */
@Composable
fun RatesCard(title: String, rates: List<Rate>) {
    // Theme colours for the card.
    val c = LocalCt.current
    // Outer padding spaces the card out; the inner padding sits inside the clipped background.
    Column(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 4.dp).clip(RoundedCornerShape(10.dp))
        .background(c.bubbleIn).padding(12.dp)) {
        // The card title.
        Text(title, color = c.fg, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        // Rates keep their list order.
        rates.forEach { r ->
            Row(Modifier.fillMaxWidth().padding(top = 6.dp)) {
                // An empty name falls back to the symbol.
                Text(r.name.ifEmpty { r.symbol }, Modifier.weight(1f), color = c.fg, fontSize = 13.sp)
                // A non-empty level string is shown as given; otherwise the formatted price is.
                Text(r.level.ifEmpty { Format.price(r.price) }, color = c.fg, fontSize = 13.sp)
                // The fixed 70dp end-aligned column keeps the percents lined up from row to row.
                Text(Format.pct(r.dayPct, 2), Modifier.width(70.dp), color = if (r.dayPct < 0) c.down else c.up,
                    fontSize = 13.sp, textAlign = TextAlign.End)
            }
        }
    }
}

/** A chat bubble; tapping one of its links hands the url to [onOpen]. */
@Composable
fun Bubble(m: Message, onOpen: (String) -> Unit) {
    // Theme colours for the bubble.
    val c = LocalCt.current
    // Own messages sit at the end, others at the start.
    Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 3.dp),
        horizontalArrangement = if (m.mine) Arrangement.End else Arrangement.Start) {
        // Bubbles never grow wider than 520dp, even on wide screens.
        Column(Modifier.widthIn(max = 520.dp).clip(RoundedCornerShape(10.dp))
            .background(if (m.mine) c.bubbleOut else c.bubbleIn).padding(horizontal = 10.dp, vertical = 6.dp)) {
            // A DEMO tag sits above everything else in the bubble.
            if (m.demo) Text("DEMO", color = c.gold, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            // Draws nothing when impact is empty.
            ImpactLabel(m.impact)
            // The message body.
            Text(m.text, color = c.fg, fontSize = 14.5.sp, lineHeight = 20.sp)
            // Each link is its own tappable line, labelled by its title or, when that is empty,
            // its url.
            m.links.forEach { l ->
                Text("↗ ${l.title.ifEmpty { l.url }}", Modifier.clickable { onOpen(l.url) }.padding(vertical = 3.dp),
                    color = c.link, fontSize = 13.5.sp)
            }
            // Empty parts are dropped before joining, so a message with no model shows just the
            // clock, without a stray separator.
            val foot = listOf(m.model, Format.clock(m.at)).filter { it.isNotEmpty() }.joinToString(" · ")
            // The footer is skipped entirely when both parts are empty.
            if (foot.isNotEmpty()) Text(foot, Modifier.align(Alignment.End), color = c.muted, fontSize = 11.sp)
        }
    }
}

/** "HIGH IMPACT" in red, any other impact muted, nothing for none. */
@Composable
private fun ImpactLabel(impact: String) {
    // Theme colours for the label.
    val c = LocalCt.current
    // The comparison is exact: "High" is red, but "high" still reads HIGH IMPACT in the muted
    // colour.
    if (impact.isNotEmpty()) Text("${impact.uppercase()} IMPACT", color = if (impact == "High") c.down else c.muted,
        fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

/**
 * Holds Bubble as a composable lambda value, so the overload below can call it with an explicit
 * composer and change flags.
 */
private val bubbleContent: @Composable (Message, (String) -> Unit) -> Unit = { m, onOpen -> Bubble(m, onOpen) }

/** [Bubble] for the item classes that hand on their composer. */
@JvmName("bubbleWithComposer")
fun Bubble(m: Message, onOpen: (String) -> Unit, composer: Composer, changed: Int) {
    (bubbleContent as ComposableLambda).invoke(m, onOpen, composer, changed)
}

/**
 * A tappable news story in an incoming-bubble style.
 */
@Composable
fun StoryBubble(s: Story, onOpen: (Story) -> Unit) {
    // Theme colours for the story.
    val c = LocalCt.current
    // The tap covers the whole story and hands it to onOpen.
    Column(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 3.dp).clip(RoundedCornerShape(10.dp))
        .background(c.bubbleIn).clickable { onOpen(s) }.padding(horizontal = 10.dp, vertical = 6.dp)) {
        // Chip, then label or company, then event label, with empty parts skipped; with all three
        // empty, no tag line shows.
        val tag = listOf(s.chip, s.label.ifEmpty { s.company }, s.eventLabel).filter { it.isNotEmpty() }.joinToString(" · ")
        // The tag takes the symbol's hue, like the story's position avatar.
        if (tag.isNotEmpty()) Text(tag, color = Hues[Format.hue(s.symbol)], fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        // The story title.
        Text(s.title, color = c.fg, fontSize = 14.5.sp, fontWeight = FontWeight.Medium)
        // The detail text shows only when present.
        if (s.detail.isNotEmpty()) Text(s.detail, color = c.fg, fontSize = 13.5.sp)
        // This line is always drawn, even when source and when are both empty.
        Text(listOf(s.source, s.`when`).filter { it.isNotEmpty() }.joinToString(" · "), color = c.muted, fontSize = 11.sp)
    }
}

/** The event pills: "All" and one per event of the home data; a tap sets [AppState.event]. */
@Composable
fun EventRow(st: AppState) {
    // The pills scroll sideways when they outgrow the width.
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // An empty event is the "All" filter.
        Pill("All", st.event == "") { st.event = "" }
        // Until home loads, only "All" shows; a pill is labelled by its short name, or its full
        // label when that is empty, and is active when its slug equals st.event.
        st.home?.events.orEmpty().forEach { e -> Pill(e.short.ifEmpty { e.label }, st.event == e.slug) { st.event = e.slug } }
    }
}

/** The server's cards; a tap goes through [AppState.card] with this screen's question. */
@Composable
private fun Cards(st: AppState, cards: List<Card>, ask: (String) -> Unit) {
    // Theme colours for the cards.
    val c = LocalCt.current
    // One bordered row per card, in server order.
    cards.forEach { card ->
        Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 3.dp).clip(RoundedCornerShape(10.dp))
            .border(1.dp, c.border, RoundedCornerShape(10.dp)).clickable { st.card(card, ask) }.padding(10.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // The icon is drawn as text and only when present.
            if (card.icon.isNotEmpty()) Text(card.icon, Modifier.padding(end = 10.dp), fontSize = 18.sp)
            // Label and description take the rest of the row.
            Column(Modifier.weight(1f)) {
                // The card label in the link colour.
                Text(card.label, color = c.link, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                // The description shows only when present.
                if (card.desc.isNotEmpty()) Text(card.desc, color = c.muted, fontSize = 12.5.sp)
            }
        }
    }
}

/** "2" for 2.0, "2.5" for 2.5. */
fun trimNum(v: Double): String = java.math.BigDecimal.valueOf(v).stripTrailingZeros().toPlainString()

// ─── List ───────────────────────────────────────────────────────

@Composable
fun ListScreen(st: AppState, version: String) {
    // Theme colours for the list.
    val c = LocalCt.current
    // Read once, so every item below uses the same home snapshot.
    val home = st.home
    // A single lazy list holds the header, filter, brief, portfolio, watch list, desks and version
    // line.
    LazyColumn(Modifier.fillMaxSize().background(c.list)) {
        // The returned composable is invoked at once inside the item.
        item { ListHeaderItem(c, st)() }
        // The filter field is always present, even before home loads.
        item {
            // query keeps the raw text for the field while filter gets the trimmed copy, so typing
            // "  ab " shows the spaces but filters on "ab".
            OutlinedTextField(
                value = st.query, onValueChange = { st.query = it; st.filter = it.trim() },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 4.dp),
                placeholder = { Text("Filter positions") }, singleLine = true,
            )
        }
        // Only the header and the filter field show until home arrives.
        if (home == null) return@LazyColumn
        // The brief entry row.
        item {
            // The brief belongs to home, so once home exists it is always there.
            val b = home.brief
            // Tapping opens the brief route.
            Row(Modifier.fillMaxWidth().clickable { st.open(Route.Brief) }.padding(horizontal = 12.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // A gold sun badge instead of a hue-derived one.
                Avatar("☀", "brief", 44, c.gold)
                // Gap between the badge and the text.
                Spacer(Modifier.width(10.dp))
                // The text column takes the remaining width.
                Column(Modifier.weight(1f)) {
                    // The fixed entry title.
                    Text("Daily brief", color = c.fg, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                    // The count is the number of brief items, e.g. "3 things impacting your
                    // portfolio".
                    Text("${b.items.size} things impacting your portfolio · ${Format.pct(b.dayPct)} today",
                        color = c.muted, fontSize = 13.sp, maxLines = 1)
                }
            }
        }
        // The returned composable is invoked at once inside the item.
        item { PortfolioItem(st)() }
        // The portfolio positions, one lazy item each.
        val rows = home.portfolio
        // No key is given, so these rows are keyed by position.
        items(rows.size, contentType = ListScreenContentType(ListScreenNoKey, rows)) { i -> ListScreenItem(rows, home, st)(this, i) }
        // The watch list and its header appear only when something is watched.
        if (home.watch.isNotEmpty()) {
            // An empty action, so the no-op handler is never reached.
            item { SectionHeader("Watch list", "", {}) }
            // Each watched position is its own item; its status line is never red.
            home.watch.forEach { p ->
                item { PositionRow(p, "${Format.pct(p.dayPct)} today", false, OpenThreadAction(st, p)) }
            }
        }
        // The desks header is always shown once home loads.
        item { SectionHeader("Market desks", "", {}) }
        // One row per market desk.
        home.markets.forEach { m ->
            item {
                // A tap opens that desk's route by code.
                Row(Modifier.fillMaxWidth().clickable { st.open(Route.Market(m.code)) }.padding(horizontal = 12.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // The short name, or initials of the full name when the short name is empty;
                    // the hue comes from the code.
                    Avatar(m.short.ifEmpty { Format.initials(m.name) }, m.code, 44, Color.Unspecified)
                    // Gap between the avatar and the text.
                    Spacer(Modifier.width(10.dp))
                    // Name and preview take the remaining width.
                    Column(Modifier.weight(1f)) {
                        // The desk name.
                        Text(m.name, color = c.fg, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                        // The preview is cut to one line.
                        Text(m.preview, color = c.muted, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    // Time and unread count are right-aligned.
                    Column(horizontalAlignment = Alignment.End) {
                        // When the desk last changed.
                        Text(m.`when`, color = c.muted, fontSize = 11.5.sp)
                        // The unread badge shows only for a positive count.
                        if (m.count > 0) Text("${m.count}", Modifier.clip(CircleShape).background(c.unread)
                            .padding(horizontal = 7.dp, vertical = 1.dp), color = Color.White, fontSize = 11.5.sp)
                    }
                }
            }
        }
        // The version passed in from the activity.
        item { Text("TordaVan for Android $version", Modifier.padding(16.dp), color = c.muted, fontSize = 11.sp) }
    }
}

// ─── Brief ──────────────────────────────────────────────────────

@Composable
fun BriefScreen(st: AppState, compact: Boolean) {
    // Theme colours for the brief.
    val c = LocalCt.current
    // The brief comes from home, not from a load, so this screen has no error line.
    val home = st.home
    // Null until home arrives.
    val b = home?.brief
    // The cards the reader has opened; kept here so a card scrolled away and back stays open.
    val history = remember { mutableStateListOf<Any>() }
    // Keyed on home, so a new home snapshot, which carries the asked messages in its own history,
    // starts this list empty again.
    val asked = remember(home) { mutableStateListOf<Message>() }
    // The subtitle stays empty until the brief exists.
    ChatScreen(st, compact, { Avatar("☀", "brief", 40, c.gold) }, "Daily brief",
        b?.let { "${Format.money(it.total, it.base)} · ${Format.pct(it.dayPct)} today" }.orEmpty()) {
        // Until home loads, only the top bar shows.
        if (home == null || b == null) return@ChatScreen
        // The greeting comes first.
        item { BriefGreetingBubble(b)(this, currentComposer, 0) }
        // A demo note appears only when the brief gives a reason.
        if (b.demoReason.isNotEmpty()) item { BriefDemoBubble(b)(this, currentComposer, 0) }
        // Item keys go through keyOrPosition, so a null key falls back to the item's position.
        items(b.items.size, key = keyOrPosition(BriefItemKeyAt(BriefItemKeyDefault, b.items)),
            contentType = BriefItemContentTypeAt(BriefItemKeyDefault, b.items)) { i ->
            BriefItemContent(b.items, st, history)(this, i, currentComposer, 0)
        }
        // The quiet bubble appears only for a positive quiet count.
        if (b.quiet > 0) item { BriefQuietBubble(b)(this, currentComposer, 0) }
        (home.history + asked).forEach { msg -> item { Bubble(msg) { st.web(it) } } }
        // The brief is the home chat, so its question cards are asked in the home thread.
        item { Cards(st, home.cards) { q -> ask(st, "home", q, asked) } }
    }
}

/** One brief item: a tap opens or closes its reasons and links; its position opens the chat. */
@Composable
fun BriefCard(st: AppState, item: BriefItem, history: SnapshotStateList<Any>) {
    // Theme colours for the card.
    val c = LocalCt.current
    // The position the card is about.
    val p = item.position
    // Membership in the shared state list decides whether the card is expanded, so a toggle
    // re-composes it.
    val open = item in history
    // Tapping the card body toggles it in or out of history.
    Column(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 4.dp).clip(RoundedCornerShape(10.dp))
        .background(c.bubbleIn).clickable { if (open) history.remove(item) else history.add(item) }.padding(12.dp)) {
        // This inner clickable takes taps on the header row, so tapping the symbol opens the
        // thread instead of toggling the card.
        Row(Modifier.clickable(onClick = OpenThreadAction(st, p)), verticalAlignment = Alignment.CenterVertically) {
            // Label, or symbol when that is empty, then the day percent.
            Text("${p.label.ifEmpty { p.symbol }} ${Format.pct(p.dayPct)}", Modifier.weight(1f), color = c.link,
                fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            // Impact on the right of the header.
            ImpactLabel(item.impact)
        }
        // The headline is always shown.
        Text(item.headline, color = c.fg, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        // The reason line shows whenever present, even collapsed.
        if (item.why.isNotEmpty()) Text(item.why, color = c.fg, fontSize = 13.5.sp)
        // A collapsed card ends here; effect and links show only when open.
        if (!open) return@Column
        // The effect shows only when present.
        if (item.effect.isNotEmpty()) Text(item.effect, Modifier.padding(top = 4.dp), color = c.muted, fontSize = 13.sp)
        // Source link (labelled by the provider when the source is empty), filing link, then each
        // follow-up, as label-url pairs.
        val links = listOf(item.source.ifEmpty { item.provider } to item.sourceUrl, item.filing to item.filingUrl) +
            item.followUps.map { it.title to it.url }
        // Pairs with an empty url are dropped; an empty label falls back to the url.
        links.filter { it.second.isNotEmpty() }.forEach { (label, url) ->
            Text("↗ ${label.ifEmpty { url }}", Modifier.clickable { st.web(url) }.padding(vertical = 3.dp),
                color = c.link, fontSize = 13.5.sp)
        }
    }
}

/**
 * Holds BriefCard as a composable lambda value for the explicit-composer overload below.
 */
private val briefCardContent: @Composable (AppState, BriefItem, SnapshotStateList<Any>) -> Unit =
    { st, item, history -> BriefCard(st, item, history) }

/** [BriefCard] for the item classes that hand on their composer. */
@JvmName("briefCardWithComposer")
fun BriefCard(st: AppState, item: BriefItem, history: SnapshotStateList<Any>, composer: Composer, changed: Int) {
    (briefCardContent as ComposableLambda).invoke(st, item, history, composer, changed)
}

// ─── Market desk ────────────────────────────────────────────────

@Composable
fun MarketScreen(st: AppState, code: String, compact: Boolean) {
    // Keyed on code and event, so choosing another event pill fetches the desk again with that
    // filter.
    val chat = load(code, st.event) { st.api.market(code, st.event) }
    // Null until the first load succeeds.
    val m = chat.value
    // What was asked since the last load; a fresh load brings it back in the server's history.
    val asked = remember(m) { mutableStateListOf<Message>() }
    // The title falls back from the loaded name to the home desk with the same code, and then to
    // the bare code.
    val name = m?.name ?: st.home?.markets?.firstOrNull { it.code == code }?.name ?: code
    // The short name when non-empty, otherwise initials of the resolved name.
    ChatScreen(st, compact, { Avatar(m?.short?.ifEmpty { null } ?: Format.initials(name), code, 40, Color.Unspecified) },
        name, m?.let { "${it.stories.size} stories" }.orEmpty(), chat) {
        // Until the desk loads, the bar and any load error show, with no items.
        if (m == null) return@ChatScreen
        // The returned composable is invoked with the item scope.
        item { MarketChatItem(name, m)(this) }
        // The returned composable is invoked with the item scope.
        item { MarketEventItem(st)(this) }
        // Stories are keyed through keyOrPosition, so a null key falls back to the story's
        // position.
        items(m.stories.size, key = keyOrPosition(MarketItemKey(MarketDefaultKey, m.stories)),
            contentType = MarketContentType(MarketDefaultKey, m.stories)) { i -> MarketStoryItem(m.stories, st)(this, i) }
        (m.history + asked).forEach { msg -> item { Bubble(msg) { st.web(it) } } }
        // Questions go to the desk's own thread.
        item { Cards(st, m.cards) { q -> ask(st, m.thread, q, asked) } }
    }
}

// ─── Position thread ────────────────────────────────────────────

@Composable
fun ThreadScreen(st: AppState, symbol: String, compact: Boolean) {
    // Keyed only on the symbol.
    val thread = load(symbol) { st.api.thread(symbol) }
    // Null until the first load succeeds.
    val t = thread.value
    // A reload brings asked messages back in the history, so this list starts empty again then.
    val asked = remember(t) { mutableStateListOf<Message>() }
    // Null until the thread loads.
    val p = t?.position
    // Initials from the name, or the symbol when the name is missing or empty.
    ChatScreen(st, compact, { Avatar(Format.initials(p?.name?.ifEmpty { null } ?: symbol), symbol, 40, Color.Unspecified) },
        p?.label?.ifEmpty { null } ?: symbol,
        p?.let { "${Format.price(it.price)} ${it.currency} · ${Format.pct(it.dayPct)} today" }.orEmpty(),
        thread) {
        // Until the thread loads, only the bar and any error show.
        if (t == null) return@ChatScreen
        // News comes first, then the stored history, then this session's questions and answers.
        val messages = t.news + t.history + asked
        // No key is given, so rows are keyed by position.
        items(messages.size) { i -> with(ThreadScreenItem(messages, st)) { Content(i) } }
        // Questions go to this position's thread.
        item { Cards(st, t.cards) { q -> ask(st, t.thread, q, asked) } }
    }
}

// ─── Macro and commodities ──────────────────────────────────────

@Composable
fun MacroScreen(st: AppState, compact: Boolean) {
    // The category lives only while this screen stays composed; it starts as the empty string.
    val cat = remember { mutableStateOf("") }
    // Keyed on the category, so changing cat fetches macro data again.
    val macro = load(cat.value) { st.api.macro(cat.value) }
    // Null until the first load succeeds.
    val m = macro.value
    // Starts empty again on each new load.
    val asked = remember(m) { mutableStateListOf<Message>() }
    // The subtitle is fixed text.
    ChatScreen(st, compact, { Avatar("FX", "macro", 40, Color.Unspecified) }, "Macro", "FX, yields and macro headlines", macro) {
        // Until data loads, only the bar and any error show.
        if (m == null) return@ChatScreen
        // The category row is given cat and can change it.
        item { MacroScreenCategories(m, cat)(this) }
        // The returned composable is invoked with the item scope.
        item { MacroScreenFxCard(m)(this) }
        // The returned composable is invoked with the item scope.
        item { MacroScreenYieldsCard(m)(this) }
        // With no headlines a single message item takes their place.
        if (m.news.isEmpty()) item { MacroScreenMessage(m)(this) }
        else items(m.news.size) { i -> MacroHeadlineItem(m.news, st)(this, i) }
        // The server's history, then this session's exchanges.
        val messages = m.history + asked
        // Keys go through keyOrPosition, so a null key falls back to the position.
        items(messages.size, key = keyOrPosition(MacroScreenKey(MacroScreenNoKey, messages)),
            contentType = MacroScreenContentType(MacroScreenNoKey, messages)) { i -> Bubble(messages[i], MacroScreenWebLink(st)) }
        // Questions go to the macro thread.
        item { Cards(st, m.cards) { q -> ask(st, m.thread, q, asked) } }
    }
}

/**
 * A single text bubble plus cards for commodities.
 */
@Composable
fun CommoditiesScreen(st: AppState, compact: Boolean) {
    // No keys, so it fetches once and again only when Retry bumps the try counter.
    val commodities = load { st.api.commodities() }
    // Null until the first load succeeds.
    val m = commodities.value
    // No subtitle.
    ChatScreen(st, compact, { Avatar("OIL", "commodities", 40, Color.Unspecified) }, "Commodities", "", commodities) {
        // Until data loads, only the bar and any error show.
        if (m == null) return@ChatScreen
        // The text is shown as a bubble; its link taps still go to st.web.
        item { Bubble(Message(text = m.text)) { st.web(it) } }
        // Commodities have no thread of their own, so a question card has nowhere to be asked.
        item { Cards(st, m.cards) {} }
    }
}

// ─── Holdings, alerts, sources, about ───────────────────────────

@Composable
fun HoldingsScreen(st: AppState, compact: Boolean) {
    // Theme colours for the screen.
    val c = LocalCt.current
    // Reloaded when an added or removed holding bumps the version.
    val holdings = load(st.version) { st.api.holdings() }
    // Null until the first load succeeds.
    val h = holdings.value
    // The total appears as the subtitle once loaded.
    ChatScreen(st, compact, { Avatar("€", "holdings", 40, c.primary) }, "Holdings",
        h?.let { Format.money(it.total, it.base) }.orEmpty(), holdings) {
        // The actions row comes before the null check, so it shows, with h still null, while
        // holdings load.
        item { HoldingsActions(st, h)() }
        // Past the actions, nothing more shows until holdings arrive.
        if (h == null) return@ChatScreen
        // A notice shows only when the holdings are a sample.
        if (h.sample) item { SampleNotice(c)() }
        // One lazy item per position.
        val rows = h.positions
        // The key lambda given reads each row's symbol; lazy-list keys must be unique, so no two
        // rows may share one.
        items(rows.size, key = HoldingsItemKey({ (it as Position).symbol }, rows),
            contentType = HoldingsItemContentType(HoldingsNoKey, rows)) { i -> HoldingsItem(rows, h, c, st)(i) }
        // The note closes the list.
        item { BrokersNote(c)() }
    }
}

@Composable
fun AlertsScreen(st: AppState, compact: Boolean) {
    // Theme colours for the screen.
    val c = LocalCt.current
    // Empty until home loads, so the subtitle reads "0 this week".
    val alerts = st.home?.alerts.orEmpty()
    // No loaded holder is passed, so no error line.
    ChatScreen(st, compact, { Avatar("!", "alerts", 40, c.down) }, "Alerts", "${alerts.size} this week") {
        // Keys go through keyOrPosition, so a null key falls back to the position.
        items(alerts.size, key = keyOrPosition(AlertsItemKeyAt(AlertsItemKeyDefault, alerts)),
            contentType = AlertsItemContentTypeAt(AlertsItemKeyDefault, alerts)) { i ->
            AlertsItemContent(alerts)(this, i, currentComposer, 0)
        }
    }
}

@Composable
fun SourcesScreen(st: AppState, compact: Boolean) {
    // Theme colours for the screen.
    val c = LocalCt.current
    // No keys, so it fetches once and again on Retry.
    val sources = load { st.api.sources() }
    // An empty list until loaded, so only the bar and any error show.
    val list = sources.value?.sources.orEmpty()
    // The subtitle is fixed text.
    ChatScreen(st, compact, { Avatar("i", "sources", 40, c.primary) }, "Sources", "Where the data comes from", sources) {
        // Keys go through keyOrPosition, so a null key falls back to the position.
        items(list.size, key = keyOrPosition(SourcesItemKey(SourcesDefaultKey, list)),
            contentType = SourcesContentType(SourcesDefaultKey, list)) { i ->
            val s = list[i]
            // The row's tap goes to the source's link action.
            Row(Modifier.fillMaxWidth().clickable(onClick = SourceLinkAction(st, s)).padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // Name and details take the remaining width.
                Column(Modifier.weight(1f)) {
                    // The source name.
                    Text(s.name, color = c.fg, fontSize = 14.5.sp)
                    // Layer and note joined, with empty parts skipped.
                    Text(listOf(s.layer, s.note).filter { it.isNotEmpty() }.joinToString(" · "), color = c.muted, fontSize = 12.5.sp)
                }
                // Live or off, in the up or muted colour.
                Text(if (s.live) "live" else "off", color = if (s.live) c.up else c.muted, fontSize = 12.sp)
            }
        }
    }
}

@Composable
fun AboutScreen(st: AppState, version: String, released: String, compact: Boolean) {
    // Theme colours for the screen.
    val c = LocalCt.current
    // No keys, so it fetches once and again on Retry.
    val release = load { st.api.release() }
    // Null until the release loads.
    val r = release.value
    // A load error shows under the bar as on the other screens.
    ChatScreen(st, compact, { Avatar("CT", "ct", 40, c.primary) }, "About this app", "TordaVan for Android", release) {
        // The installed version shows at once, before the release info; it has no links, so its
        // handler is empty.
        item { Bubble(Message(text = "Version $version, released $released.")) {} }
        // Only the version bubble shows until the release loads.
        if (r == null) return@ChatScreen
        // Downloads first, then each entry of files as a label-url pair.
        val links = listOf("Downloads" to r.downloads) + r.files.toList()
        // The latest-release bubble.
        item {
            // The tag shows in parentheses only when non-empty, and links with an empty url are
            // dropped.
            Bubble(Message(text = "Latest release: ${r.version}${if (r.tag.isNotEmpty()) " (${r.tag})" else ""}",
                links = links.filter { it.second.isNotEmpty() }.map { Link(it.first, it.second) })) { st.web(it) }
        }
    }
}
