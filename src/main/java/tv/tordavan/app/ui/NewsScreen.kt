/*
 * Shows one news story fetched by id. It loads the story and, when the story reports an LLM is
 * available, also loads an AI analysis that the nested AnalysisCard displays. Both results live in
 * state keyed by the id, so opening another id starts both fetches again from a blank screen. The
 * story loads first; the analysis effect waits on its llm flag, and the card's retry link bumps a
 * counter that reruns that effect.
 */
package tv.tordavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.tordavan.app.ui.theme.LocalCt
import tv.tordavan.client.NewsAnalysis
import tv.tordavan.client.NewsDrill

/**
 * Every remembered value is keyed by id, so switching stories resets the drill, error, analysis
 * and retry count to empty before the effects run again.
 */
@Composable
fun NewsScreen(st: AppState, id: Long, compact: Boolean) {
    val t = LocalCt.current
    var drill by remember(id) { mutableStateOf<NewsDrill?>(null) }
    var loadErr by remember(id) { mutableStateOf("") }
    var ai by remember(id) { mutableStateOf<NewsAnalysis?>(null) }
    var retry by remember(id) { mutableStateOf(0) }

    // Runs once per id; on failure drill keeps its value (null for a new id) and loadErr takes the
    // exception message, falling back to a fixed sentence when the message is null.
    LaunchedEffect(id) {
        try {
            drill = st.api.drill(id)
            loadErr = ""
        } catch (e: Exception) {
            loadErr = e.message ?: "Could not load the story."
        }
    }
    // AI view: runs once the drill says an LLM is available, and again on each retry.
    LaunchedEffect(id, drill?.llm, retry) {
        val dr = drill
        // Until the drill has loaded, or when it reports no LLM, nothing is fetched and ai stays
        // null.
        if (dr == null || !dr.llm) return@LaunchedEffect
        // Clearing ai first puts the card back into its spinner state while a retry is in flight,
        // instead of showing the previous result.
        ai = null
        ai = try {
            st.api.analysis(id)
        } catch (e: Throwable) {
            // Any failure becomes a NewsAnalysis whose status is "unavailable" and whose
            // disclaimer holds the exception message, so the card footer shows that message when
            // it is non-empty.
            NewsAnalysis(status = "unavailable", disclaimer = e.message ?: "")
        }
    }

    val d = drill
    // Null or empty parts are dropped before joining, e.g. when "2h ago" and an empty source give
    // just "2h ago", and a drill that hasn't loaded yet gives "".
    val meta = listOf(d?.`when`, d?.source).filter { !it.isNullOrEmpty() }.joinToString(" \u00b7 ")
    Column(
        Modifier
            .fillMaxSize()
            .background(t.chat)
    ) {
        ChatTop(st, compact, back = { NewsAvatarSlot(t)() },
            title = d?.label?.takeIf { it.isNotEmpty() } ?: "News",
            sub = meta)
        // The error line appears above everything else, and its action opens the story's web page
        // at /news/{id}.
        if (loadErr.isNotEmpty()) ErrorLine(loadErr) { st.web("/news/$id") }
        // Without a drill the column shows only the header, plus a spinner when no error has been
        // recorded; return@Column ends the column's content here.
        if (d == null) {
            if (loadErr.isEmpty()) {
                Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = t.accent)
                }
            }
            return@Column
        }
        // weight(1f) gives the list all the height left below the header and any error line.
        LazyColumn(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 14.dp)) {
            item {
                Column(Modifier.fillMaxWidth().padding(top = 14.dp, bottom = 8.dp)) {
                    // Empty kind or source values are dropped, so a story with only a source shows
                    // just the source, and one with neither shows no line.
                    val sm = listOf(d.kind, d.source).filter { it.isNotEmpty() }.joinToString(" • ")
                    if (sm.isNotEmpty()) Text(sm, color = t.accent, fontSize = 12.sp)
                    Text(d.label, color = t.fg, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    if (d.`when`.isNotEmpty()) Text(d.`when`, color = t.muted, fontSize = 13.sp)
                }
            }
            // The analysis card is added only for stories flagged llm, the same flag that gates
            // the analysis fetch.
            if (d.llm) {
                item {
                    AnalysisCard(ai, d.disclaimer) { retry++ }
                }
            }
            item {
                Text(
                    "Source text from the linked article.",
                    color = t.muted, fontSize = 12.5.sp,
                    modifier = Modifier.padding(vertical = 10.dp)
                )
            }
            // Headline paragraphs render their html through htmlText in bold with extra top
            // spacing; other paragraphs use their plain text.
            items(d.paragraphs) { p ->
                Text(
                    if (p.headline) p.html.htmlText() else p.text,
                    color = t.fg, fontSize = 15.sp, lineHeight = 22.sp,
                    fontWeight = if (p.headline) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier.fillMaxWidth().padding(
                        top = if (p.headline) 12.dp else 0.dp,
                        bottom = if (p.headline) 4.dp else 8.dp
                    )
                )
            }
            if (d.url.isNotEmpty()) item {
                Column(Modifier.padding(vertical = 14.dp)) {
                    Text("Original source", color = t.muted, fontSize = 12.5.sp)
                    // focusable lets the link row take focus as well as clicks; a click opens the
                    // story's url.
                    Row(Modifier.fillMaxWidth().focusable(true)
                        .clickable { st.web(d.url) }.padding(vertical = 4.dp)) {
                        Text("↗ ", color = t.accent, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        Text(breakAtSlashes(d.url), color = t.fg, fontSize = 14.5.sp, lineHeight = 21.sp,
                            modifier = Modifier.weight(1f))
                    }
                }
            }
            // The symbol is URL-encoded as UTF-8 before it goes into the query, so e.g. "A&B"
            // becomes "A%26B" and a space becomes "+".
            if (d.symbol.isNotEmpty()) item {
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp).focusable(true)
                    .border(1.dp, t.border, RoundedCornerShape(10.dp))
                    .clickable { st.web("/#browse?q=" + java.net.URLEncoder.encode(d.symbol, "UTF-8")) }
                    .padding(12.dp)) {
                    Text("View political donations for ${d.symbol}", color = t.link, fontSize = 14.sp,
                        modifier = Modifier.weight(1f))
                }
            }
            item {
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/**
 * Renders the analysis in three states: loading while ai is null, a retry prompt when ai is not
 * ready, and the full view otherwise. The disclaimer footer appears in every state.
 */
@Composable
internal fun AnalysisCard(ai: NewsAnalysis?, drillDisclaimer: String, onRetry: () -> Unit) {
    val t = LocalCt.current
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(14.dp)).background(t.bubbleIn)
            .border(1.dp, t.border, RoundedCornerShape(14.dp))
            .padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("TordaVan AI view", color = t.fg, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f))
            Text("NOT INVESTMENT ADVICE", color = Color(0xFFB45309), fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.clip(RoundedCornerShape(99.dp))
                    .background(Color(0x24F59E0B))
                    .padding(horizontal = 8.dp, vertical = 2.dp))
        }
        Spacer(Modifier.height(10.dp))
        // Branch order matters: the null check must come first, because the later branches read
        // ai's fields.
        when {
            ai == null -> Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(16.dp), color = t.accent, strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
                Text("Reading the story and writing a view…", color = t.muted, fontSize = 13.sp)
            }
            // The Try again link calls onRetry, which increments the screen's retry counter and so
            // restarts the analysis effect.
            !ai.ready -> Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Commentary unavailable right now.", color = t.muted, fontSize = 13.sp,
                    modifier = Modifier.weight(1f))
                Text("Try again", color = t.link, fontSize = 13.sp,
                    modifier = Modifier.clickable(onClick = onRetry).padding(4.dp))
            }
            else -> {
                // Direction chip: text colour and background per direction.
                val (tint, bg) = when (ai.direction) {
                    "up" -> Color(0xFF047857) to Color(0x2610B981)
                    "down" -> Color(0xFFB91C1C) to Color(0x24EF4444)
                    else -> Color(0xFF92400E) to Color(0x29F59E0B)
                }
                Row(verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Direction "up" gets green tints and "down" gets red tints; any other value,
                    // including an empty one, falls through to the amber pair.
                    Text("${ai.arrow} ${ai.label}", color = tint, fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(bg)
                            .padding(horizontal = 12.dp, vertical = 5.dp))
                    Text("Confidence: ${ai.confidence}", color = t.muted, fontSize = 13.sp)
                }
                Spacer(Modifier.height(8.dp))
                Text(ai.commentary, color = t.fg, fontSize = 14.5.sp, lineHeight = 21.sp)
                Text(ai.question, color = t.fg, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(top = 12.dp, bottom = 4.dp))
                Text(ai.why, color = t.fg, fontSize = 14.5.sp, lineHeight = 21.sp)
                // Each reasoning entry becomes its own bulleted line, and an empty list adds
                // nothing.
                ai.reasoning.forEach { r ->
                    Text("• $r", color = t.fg, fontSize = 14.sp, lineHeight = 20.sp,
                        modifier = Modifier.padding(top = 4.dp))
                }
                // The model line is shown only when the analysis names a model.
                if (ai.model.isNotEmpty()) {
                    Text(ai.model, color = t.muted, fontSize = 11.sp,
                        modifier = Modifier.padding(top = 8.dp))
                }
            }
        }
        // Precedence is the analysis disclaimer if it is non-empty, then the drill's disclaimer,
        // then a fixed default; e.g. while ai is null and the drill's disclaimer is "", the footer
        // reads "Not investment advice."
        val disc = (ai?.disclaimer?.takeIf { it.isNotEmpty() } ?: drillDisclaimer)
            .ifEmpty { "Not investment advice." }
        Text(disc, color = t.muted, fontSize = 11.5.sp, lineHeight = 16.sp,
            modifier = Modifier.padding(top = 10.dp))
    }
}

/** The plain text of an HTML fragment. */
private fun String.htmlText(): String =
    android.text.Html.fromHtml(this, android.text.Html.FROM_HTML_MODE_COMPACT).toString().trim()

/** The url with a zero-width space after each slash, so a long one wraps at its slashes. */
private fun breakAtSlashes(url: String): String = url.replace("/", "/\u200B")
