/*
 * Holds the Compose-observable state of the Android shell and the actions that change it. Network
 * calls run on the main dispatcher and write their results into snapshot state. A Route stack,
 * with the list as its implied root, drives navigation, and pushing or popping Tv also switches
 * tvOn. Card taps go to a prompt, a dialog, an in-app route or a browser tab.
 */
package tv.tordavan.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.tordavan.client.Api
import tv.tordavan.client.Card
import tv.tordavan.client.Home
import tv.tordavan.client.Tapes

/** UI state for the Android shell. */
class AppState(val api: Api, val scope: CoroutineScope, val ctx: Context) {
  var home by mutableStateOf<Home?>(null)
  var tapes by mutableStateOf<Tapes?>(null)
  var error by mutableStateOf("")
  var filter by mutableStateOf("")
  var event by mutableStateOf("")
  var query by mutableStateOf("")
  var tvOn by mutableStateOf(false)
  var tvCollapsed by mutableStateOf(false)
  var dialog by mutableStateOf("")   // "", "subscribe", "watch", "holding"
  var toast by mutableStateOf("")
  var version by mutableStateOf(0)

  /**
   * An empty stack means the list is showing; a route equal to the current top is not pushed
   * again.
   */
  val stack: SnapshotStateList<Route> = mutableStateListOf()

  fun refresh(): Job = scope.launch(Dispatchers.Main) {
    // error is cleared only on success, and a failure leaves the previous home in place.
    try { home = api.home(filter, event); error = "" }
    catch (e: Exception) { error = "Could not reach tordavan.tv: ${e.message ?: "network error"}" }
  }

  fun refreshTapes(): Job = scope.launch(Dispatchers.Main) {
    // Failures are dropped silently, so the last loaded tapes remain.
    runCatching { api.tapes() }.onSuccess { tapes = it }
  }

  fun open(r: Route) {
    if (r == Route.Tv) { tvOn = true; if (stack.lastOrNull() != r) stack.add(r); return }
    // The list is the root screen, so opening it clears the stack
    if (r == Route.List) { stack.clear(); return }
    if (stack.lastOrNull() != r) stack.add(r)
  }

  /** Returns true if a pushed screen was popped. */
  fun back(): Boolean {
    if (stack.isEmpty()) return false
    // Popping Tv turns tvOn off, matching open setting it on.
    if (stack.removeAt(stack.lastIndex) == Route.Tv) tvOn = false
    return true
  }

  fun web(path: String) {
    val url = api.web(path)
    runCatching {
      CustomTabsIntent.Builder().setShowTitle(true).build().launchUrl(ctx, Uri.parse(url))
    }.onFailure {
      // NEW_TASK is added because ctx may be a non-activity Context.
      ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
  }

  fun card(c: Card, ask: (String) -> Unit) {
    // Checks run in order, so a card with both a prompt and an href only asks, and a card matching
    // none does nothing.
    when {
      c.prompt.isNotEmpty() -> ask(c.prompt)
      c.dialog == "subscribe-dialog" -> dialog = "subscribe"
      c.dialog == "watch-dialog" -> dialog = "watch"
      c.href.isNotEmpty() -> Route.fromPath(c.href)?.let { open(it) } ?: web(c.href)
    }
  }

  private var toastTimer: Job? = null

  fun say(msg: String) {
    toast = msg
    // Each message cancels the timer of the one before, so a later toast, even the same text, keeps
    // its full three seconds.
    toastTimer?.cancel()
    toastTimer = scope.launch { delay(3000); toast = "" }
  }
}
