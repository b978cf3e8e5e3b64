/*
 * Builds the app's root Compose UI around one AppState, which holds the route stack, TV flags,
 * open dialog name, toast and loaded data. Effects keep that state fresh: a refresh runs whenever
 * the filter or event changes, tapes are polled every minute, and each deep link is consumed once.
 * Width decides the layout: at 840 dp or more, a fixed list pane sits beside an optional TV pane
 * and a content pane; below that, a single screen shows the top of the stack. Header and dialog
 * callbacks change AppState, and the screens recompose from it.
 */
package tv.tordavan.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.tordavan.app.ui.theme.LocalCt
import tv.tordavan.client.Api

// ─── Root ───────────────────────────────────────────────────────

@Composable
fun CtApp(api: Api, version: String, released: String, deepLink: MutableState<Route?>) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on api, so the AppState and the scope and context it captures are rebuilt only when a
    // different Api instance arrives; otherwise state survives recomposition.
    val st = remember(api) { AppState(api, scope, ctx) }
    val c = LocalCt.current

    // Compose cancels and restarts this effect whenever api, st.filter or st.event changes, so
    // every filter or event switch triggers exactly one new refresh.
    LaunchedEffect(api, st.filter, st.event) { st.refresh() }
    // Tapes refresh on a fixed 60 s cadence.
    LaunchedEffect(api) {
        // refreshTapes runs before the first delay, so tapes load as soon as the app starts. The
        // loop only ends when the effect is cancelled, either because api changes or because CtApp
        // leaves composition.
        while (true) { st.refreshTapes(); delay(60_000) }
    }

    // A deep link names a route to open directly.
    val pending = deepLink.value
    // Keyed on the observed value, so each new non-null route opens once. Resetting to null
    // restarts the effect with nothing to do, which lets the same route be delivered again later.
    LaunchedEffect(pending) { deepLink.value?.let { st.open(it); deepLink.value = null } }

    // Back is intercepted only while the stack has entries; with an empty stack the system handles
    // it as usual.
    BackHandler(enabled = st.stack.isNotEmpty()) { st.back() }

    BoxWithConstraints(Modifier.fillMaxSize().background(c.chrome)) {
        // This threshold alone chooses between the multi-pane layout and the single-screen layout.
        val wide = maxWidth >= 840.dp
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            Header(st, wide)
            TapesBar(st.tapes) { s -> st.web(s.url) }
            // The retry line shows only when nothing has loaded yet; once st.home exists, errors
            // do not show it here.
            if (st.error.isNotEmpty() && st.home == null) ErrorLine(st.error) { st.refresh() }

            // The last stack entry is the current route; null means the list root.
            val top = st.stack.lastOrNull()
            if (wide) {
                // Panes: list | TV (when on) | content. The TV pane shrinks to a
                // narrow strip when collapsed.
                val left = 360.dp
                // In wide mode TV has its own pane, so the content pane skips Route.Tv. It shows
                // the newest non-TV route, or Brief if there is none. For example, stack [Market,
                // Tv] shows Market and stack [Tv] shows Brief.
                val target = if (top == null || top == Route.Tv)
                    st.stack.lastOrNull { it != Route.Tv } ?: Route.Brief
                else top
                Row(Modifier.fillMaxSize().background(c.bg)) {
                    Box(Modifier.width(left).fillMaxHeight()) {
                        ListScreen(st, version)
                    }
                    Box(Modifier.width(1.dp).fillMaxHeight().background(c.border))
                    // When collapsed, TV takes a fixed 56 dp. Otherwise its 1.25 weight splits the
                    // leftover width with content's 1. For example, at 1200 dp, 839 dp remain
                    // after the 361 dp list and divider, giving TV about 466 dp and content about
                    // 373 dp.
                    if (st.tvOn) {
                        Box(
                            (if (st.tvCollapsed) Modifier.width(56.dp) else Modifier.weight(1.25f))
                                .fillMaxHeight()
                        ) {
                            TvScreen(st, inPanel = true)
                        }
                    }
                    Box(Modifier.weight(1f).fillMaxHeight()) {
                        Screen(st, target, version, released, compact = false)
                    }
                }
            } else {
                Box(Modifier.fillMaxSize().background(c.bg)) {
                    // In compact mode every route, including Tv (with inPanel false), replaces the
                    // list full screen.
                    if (top == null) ListScreen(st, version) else Screen(st, top, version, released, compact = true)
                }
            }
        }
        // The snackbar overlays all panes at the bottom while st.toast holds text.
        if (st.toast.isNotEmpty()) {
            Snackbar(
                modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp),
            ) { Text(st.toast) }
        }
    }
    // AlertDialog opens in its own window, so placing Dialogs after the layout does not affect
    // where it appears.
    Dialogs(st)
}

@Composable
private fun Screen(st: AppState, route: Route, version: String, released: String, compact: Boolean) {
    // The when covers every Route, and compact passes through unchanged. Route.List renders the
    // list even inside the wide content pane.
    when (route) {
        Route.Brief -> BriefScreen(st, compact)
        is Route.Market -> MarketScreen(st, route.code, compact)
        is Route.Thread -> ThreadScreen(st, route.symbol, compact)
        Route.Macro -> MacroScreen(st, compact)
        Route.Commodities -> CommoditiesScreen(st, compact)
        Route.Holdings -> HoldingsScreen(st, compact)
        Route.Alerts -> AlertsScreen(st, compact)
        Route.Sources -> SourcesScreen(st, compact)
        Route.Tv -> TvScreen(st, inPanel = false)
        Route.About -> AboutScreen(st, version, released, compact)
        Route.List -> ListScreen(st, version)
    }
}

// ─── Header ─────────────────────────────────────────────────────

@Composable
private fun Header(st: AppState, wide: Boolean) {
    val c = LocalCt.current
    // Local to the header: whether the overflow menu is expanded.
    var menu by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().background(c.chrome).padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Tapping the brand mark opens the list route.
        Row(Modifier.clickable { st.open(Route.List) }, verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.width(10.dp).height(10.dp).clip(RoundedCornerShape(5.dp)).background(c.gold))
            Spacer(Modifier.width(6.dp))
            Text("TordaVan", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        HeaderButton("Live TV", primary = true) { st.open(Route.Tv) }
        // The CT toggle fills gold while TV is on so the state is unmistakable.
        HeaderButton("CT", onFill = if (st.tvOn) c.gold else c.accent) {
            // When TV is on, this turns it off and removes Route.Tv from the stack. When TV is
            // off, it opens the Tv route, just as Live TV does.
            if (st.tvOn) { st.tvOn = false; st.stack.remove(Route.Tv) } else st.open(Route.Tv)
        }
        Spacer(Modifier.weight(1f))
        HeaderButton("Subscribe", highlighted = true) { st.dialog = "subscribe" }
        Box {
            HeaderButton("⋮", primary = true) { menu = true }
            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                // Each entry closes the menu before running its action, so no item leaves the menu
                // open.
                val item: @Composable (String, () -> Unit) -> Unit = { label, onClick ->
                    DropdownMenuItem(text = { Text(label) }, onClick = { menu = false; onClick() })
                }
                item("Holdings") { st.open(Route.Holdings) }
                item("Alerts") { st.open(Route.Alerts) }
                item("Sources") { st.open(Route.Sources) }
                // These entries pass site-relative paths to st.web, the same call the tapes bar
                // uses with each tape's url.
                item("Wire (all stories)") { st.web("/wire") }
                item("Podcasts") { st.web("/podcasts") }
                item("IPOs") { st.web("/ipos") }
                item("Earnings") { st.web("/earnings") }
                item("Copilot deep research") { st.web("/desk") }
                item("Methodology") { st.web("/methodology") }
                item("↓ Download the apps") { st.web("/downloads") }
                item("About this app") { st.open(Route.About) }
            }
        }
    }
}

@Composable
private fun HeaderButton(
    label: String,
    primary: Boolean = false,
    highlighted: Boolean = false,
    onFill: Color? = null,
    onClick: () -> Unit,
) {
    val c = LocalCt.current
    val shape = RoundedCornerShape(16.dp)
    val base = Modifier.clip(shape)
    // The first matching case wins: onFill beats highlighted, which beats the plain translucent
    // border. CT always passes onFill, so it never shows a border. Subscribe gets a gold border
    // and, further down, gold text.
    val styled = when {
        onFill != null -> base.background(onFill)
        highlighted -> base.border(1.dp, c.gold, shape)
        else -> base.border(1.dp, Color(0x66E9EDEF), shape)
    }
    // Clipping comes before clickable so the touch ripple stays inside the pill. Padding comes
    // after clickable so the whole padded area responds to taps.
    Box(styled.clickable(onClick = onClick).padding(horizontal = 11.dp, vertical = 5.dp)) {
        Text(
            label,
            color = if (highlighted) c.gold else Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

// ─── Dialogs: subscribe, watch, holding ─────────────────────────

@Composable
private fun Dialogs(st: AppState) {
    // The string in st.dialog picks a dialog; any other value shows none. Each branch's remembered
    // fields are dropped when it leaves composition, so reopening a dialog starts with empty
    // inputs.
    when (st.dialog) {
        "subscribe" -> {
            var email by remember { mutableStateOf("") }
            var busy by remember { mutableStateOf(false) }
            AlertDialog(
                onDismissRequest = { st.dialog = "" },
                title = { Text("Subscribe") },
                text = {
                    Column {
                        Text(
                            "What matters in European markets before the open, one email a day. " +
                                "We send a confirmation link first; every email has a one-click unsubscribe.",
                            fontSize = 14.sp,
                        )
                        Spacer(Modifier.height(10.dp))
                        OutlinedTextField(
                            value = email, onValueChange = { email = it.trim() },
                            label = { Text("Email") }, singleLine = true,
                            placeholder = { Text("you@example.com") },
                        )
                    }
                },
                confirmButton = {
                    TextButton(enabled = !busy && email.contains("@"), onClick = {
                        busy = true
                        st.scope.launch {
                            try {
                                // Sends the device's time zone id, such as "Europe/Helsinki", with
                                // the address.
                                st.api.subscribe(email, java.time.ZoneId.systemDefault().id)
                                st.say("Almost there. Open the confirmation link we just emailed.")
                                st.dialog = ""
                            } catch (e: Throwable) {
                                // On failure the dialog stays open with the typed email, so the
                                // user can retry after reading the message.
                                st.say(e.message ?: "Subscription failed.")
                            }
                            busy = false
                        }
                    }) { Text("Subscribe") }
                },
                dismissButton = { TextButton(onClick = { st.dialog = "" }) { Text("Cancel") } },
            )
        }
        "watch" -> {
            var symbol by remember { mutableStateOf("") }
            var name by remember { mutableStateOf("") }
            var busy by remember { mutableStateOf(false) }
            AlertDialog(
                onDismissRequest = { st.dialog = "" },
                title = { Text("Follow a ticker") },
                text = {
                    Column {
                        Text(
                            "Follow a ticker you do not hold. Yahoo style (ASML.AS) or " +
                                "TICKER:EXCHANGE (NOKIA:HEL).",
                            fontSize = 14.sp,
                        )
                        Spacer(Modifier.height(10.dp))
                        OutlinedTextField(
                            value = symbol, onValueChange = { symbol = it.trim().uppercase().take(24) },
                            label = { Text("Ticker") }, singleLine = true,
                            placeholder = { Text("NOVO-B.CO or NOKIA:HEL") },
                        )
                        OutlinedTextField(
                            value = name, onValueChange = { name = it.take(120) },
                            label = { Text("Name (optional)") }, singleLine = true,
                        )
                    }
                },
                confirmButton = {
                    TextButton(enabled = !busy && symbol.isNotBlank(), onClick = {
                        busy = true
                        st.scope.launch {
                            // busy stays true until this coroutine finishes, as in the subscribe dialog.
                            try {
                                st.api.watch(symbol, name)
                                // join waits for the refresh to finish, so the new ticker is
                                // already loaded when the toast appears and the dialog closes.
                                st.refresh().join(); st.say("Following $symbol"); st.dialog = ""
                            } catch (e: Throwable) { st.say(e.message ?: "Could not follow.") }
                            busy = false
                        }
                    }) { Text("Follow") }
                },
                dismissButton = { TextButton(onClick = { st.dialog = "" }) { Text("Cancel") } },
            )
        }
        "holding" -> {
            var sym by remember { mutableStateOf("") }
            var qty by remember { mutableStateOf("") }
            var cost by remember { mutableStateOf("") }
            var busy by remember { mutableStateOf(false) }
            AlertDialog(
                onDismissRequest = { st.dialog = "" },
                title = { Text("Add a holding") },
                text = {
                    Column {
                        Text(
                            "Your first own position replaces the sample portfolio. " +
                                "No trading, ever: this only reads prices and news.",
                            fontSize = 14.sp,
                        )
                        OutlinedTextField(
                            value = sym, onValueChange = { sym = it.trim().uppercase().take(24) },
                            label = { Text("Ticker") }, singleLine = true,
                        )
                        OutlinedTextField(
                            value = qty, onValueChange = { qty = it.take(16) },
                            label = { Text("Quantity") }, singleLine = true,
                        )
                        OutlinedTextField(
                            value = cost, onValueChange = { cost = it.take(16) },
                            label = { Text("Cost per share (optional)") }, singleLine = true,
                        )
                    }
                },
                confirmButton = {
                    TextButton(enabled = !busy && sym.isNotBlank() && (qty.toDoubleOrNull() ?: 0.0) > 0.0, onClick = {
                        busy = true
                        st.scope.launch {
                            // busy stays true until this coroutine finishes, as in the subscribe dialog.
                            try {
                                // A blank or unparsable cost is sent as 0.0; quantity is already
                                // known to be positive here.
                                st.api.addHolding(sym, qty.toDoubleOrNull() ?: 0.0, cost.toDoubleOrNull() ?: 0.0)
                                // The version bump reloads the holdings; a full refresh runs too,
                                // because the first own holding replaces the sample portfolio.
                                st.version++; st.refresh(); st.say("Added $sym"); st.dialog = ""
                            } catch (e: Throwable) { st.say(e.message ?: "Could not add.") }
                            busy = false
                        }
                    }) { Text("Add") }
                },
                dismissButton = { TextButton(onClick = { st.dialog = "" }) { Text("Cancel") } },
            )
        }
    }
}
