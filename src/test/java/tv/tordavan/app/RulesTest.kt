/*
 * Checks the smaller rules under those tasks directly: AppState navigation and card handling, the
 * Api client's requests and errors, the device id and the Format helpers. Recorder is a local HTTP
 * server that answers with one fixed status and body and logs each request as one line. Tests then
 * compare the exact method, path, device header and body the client sent. state() gives a fresh
 * AppState on an unconfined scope, so work it launches starts at once on the caller's thread.
 */
package tv.tordavan.app

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.tordavan.app.ui.AppState
import tv.tordavan.app.ui.Route
import tv.tordavan.app.ui.trimNum
import tv.tordavan.client.Api
import tv.tordavan.client.ApiException
import tv.tordavan.client.Card
import tv.tordavan.client.Format

/** The rules that the jobs rest on: routes, navigation and cards, the API client, the device id, formats. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
  /** A server on this machine that answers every request with [status] and [body], and notes what it got. */
  private class Recorder(status: Int, body: String) : AutoCloseable {
    /**
     * Written on server threads and read by the test, so every access locks the list.
     */
    val seen = mutableListOf<String>()
    /**
     * Port 0 lets the system pick a free port, read back for base.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
      createContext("/") { ex ->
        val sent = ex.requestBody.readBytes().decodeToString()
        // One line per request: method, path with query, device header, body. trim drops the
        // trailing space when the body is empty, as in "GET /api/v1/macro
        // android-test-device-0001".
        synchronized(seen) { seen += "${ex.requestMethod} ${ex.requestURI} ${ex.requestHeaders.getFirst(Api.DEVICE_HEADER)} $sent".trim() }
        val bytes = body.toByteArray()
        // Sends the exact byte length before writing the body.
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
      }
      start()
    }
    val base = "http://127.0.0.1:${server.address.port}/"
    /**
     * Stops without waiting for open exchanges.
     */
    override fun close() = server.stop(0)
  }

  private fun state() = AppState(Api("http://127.0.0.1:9", DEVICE), CoroutineScope(Dispatchers.Unconfined),
    RuntimeEnvironment.getApplication())

  @Test fun fromPathLandsEveryPathOnTheTvStrip() {
    // The path strings are hidden in this build, so no path, query or fragment picks another screen.
    listOf("", "/", "/macro?x=1#top", "/portfolio/c/ASML.AS").forEach { assertEquals(it, Route.Tv, Route.fromPath(it)) }
  }

  @Test fun openAndBackKeepTheStackAndTheTvFlagInStep() {
    val st = state()
    st.open(Route.Macro)
    // Opening the top route again adds no second entry.
    st.open(Route.Macro)
    st.open(Route.Tv)
    // Opening TV twice likewise keeps one TV entry, giving [Macro, Tv] with TV on.
    st.open(Route.Tv)
    assertEquals(listOf(Route.Macro, Route.Tv), st.stack.toList())
    assertTrue(st.tvOn)
    // Back pops TV and clears the TV flag with it.
    assertTrue(st.back())
    assertFalse(st.tvOn)
    st.open(Route.Thread("ASML.AS"))
    // Opening List empties the stack, so the next back reports nothing left to pop.
    st.open(Route.List)
    assertTrue(st.stack.isEmpty())
    assertFalse(st.back())
  }

  @Test fun cardPrefersThePromptThenTheDialogThenTheHref() {
    val st = state()
    val asked = mutableListOf<String>()
    st.card(Card(prompt = "Why?", dialog = "watch-dialog", href = "/macro")) { asked += it }
    // A prompt wins: it is asked and no dialog is set.
    assertEquals(listOf("Why?") to "", asked to st.dialog)
    st.card(Card(dialog = "subscribe-dialog", href = "/macro")) { asked += it }
    // The dialog name loses its "-dialog" suffix, and it wins over the href.
    assertEquals("subscribe", st.dialog)
    st.card(Card(dialog = "watch-dialog")) { asked += it }
    assertEquals("watch", st.dialog)
    st.card(Card(href = "/about")) { asked += it }
    // The href alone routes through fromPath, so TV is pushed and nothing more is asked.
    assertEquals(listOf(Route.Tv) to listOf("Why?"), st.stack.toList() to asked)
  }

  @Test fun theAppSendsItsStableDeviceIdToTheBaseItWasGiven() {
    Recorder(200, "{}").use { r ->
      val app = App(r.base)
      // Waits for the home request first, because all() on an empty log would pass with nothing
      // sent.
      app.until("the home request") { synchronized(r.seen) { r.seen.any { it.startsWith("GET /api/v1/home") } } }
      val id = TordaVanApp.deviceId(app.activity)
      // Every logged line ends with the header value, so each request carried the same id.
      assertTrue(synchronized(r.seen) { r.seen.all { it.endsWith(id) } })
    }
  }

  @Test fun deviceIdIsStableAndAnInvalidStoredOneIsReplaced() {
    val ctx = RuntimeEnvironment.getApplication()
    val id = TordaVanApp.deviceId(ctx)
    // The id is "android-" plus 24 letters, digits, "_" or "-".
    assertTrue(id, id.matches(Regex("android-[A-Za-z0-9_-]{24}")))
    assertEquals(id, TordaVanApp.deviceId(ctx))
    // Overwrites the stored id with one that fails the format check.
    ctx.getSharedPreferences("tordavan", 0).edit().putString("device", "too short").commit()
    val fresh = TordaVanApp.deviceId(ctx)
    // The invalid value is replaced with a new id, not returned.
    assertNotEquals(id, fresh)
    assertTrue(Api.validDevice(fresh))
  }

  @Test fun requestsLeaveOutEmptyQueryValuesAndSendJsonBodies() {
    Recorder(200, "{}").use { r ->
      val api = Api(r.base, DEVICE)
      runBlocking { api.home(event = "q2"); api.macro(); api.watch("ASML.AS"); api.unwatch("ASML.AS") }
      // Only ev=q2 reaches the query, and empty values are left out. watch posts JSON with an
      // empty name. unwatch puts the symbol in the path and sends no body.
      assertEquals(listOf("GET /api/v1/home?ev=q2 $DEVICE", "GET /api/v1/macro $DEVICE",
        """POST /api/v1/watch $DEVICE {"symbol":"ASML.AS","name":""}""", "DELETE /api/v1/watch/ASML.AS $DEVICE"), r.seen)
    }
  }

  @Test fun errorsCarryTheServersMessageOrElseTheStatus() {
    for ((status, body, message) in listOf(Triple(400, """{"error":"Ask a question first."}""", "Ask a question first."),
      Triple(502, "<html>Bad gateway</html>", "HTTP 502"), Triple(500, """{"error":""}""", "HTTP 500"))) {
      Recorder(status, body).use { r ->
        val e = runCatching { runBlocking { Api(r.base, DEVICE).ask("home", "Why?") } }.exceptionOrNull() as ApiException
        // The code is always the status. The message is the JSON error when present, else "HTTP "
        // and the status, as for HTML or an empty error.
        assertEquals(status to message, e.code to e.message)
      }
    }
  }

  @Test fun pctSignsOnlyWhatRoundsAwayFromZero() {
    // A sign appears only when the rounded value is not zero: -0.04 rounds to 0.0 without "-". 2.6
    // with 0 decimals gives +3%.
    assertEquals(listOf("+3.2%", "-1.5%", "0.0%", "0.0%", "+3%", "-0.25%"),
      listOf(Format.pct(3.24), Format.pct(-1.5), Format.pct(-0.04), Format.pct(0.04), Format.pct(2.6, 0), Format.pct(-0.25, 2)))
  }

  @Test fun moneyPriceAndTrimmedNumbersFollowTheirRules() {
    // Euro is the default. Symbols go before the amount, and the currency code is taken in any
    // case. 1234.4 rounds to €1,234 and 0.2 to £0. CHF shows as a code after the amount.
    assertEquals(listOf("€1,234", "$5", "£0", "1,234 CHF"),
      listOf(Format.money(1234.4), Format.money(5.0, "usd"), Format.money(0.2, "GBP"), Format.money(1234.0, "CHF")))
    // Zero prints a dash. 1512 prints no decimals, 12.3 prints two and 4.12 prints four.
    assertEquals(listOf("–", "1,512", "12.30", "4.1200"),
      listOf(Format.price(0.0), Format.price(1512.0), Format.price(12.3), Format.price(4.12)))
    assertEquals(listOf("5", "2.5"), listOf(trimNum(5.0), trimNum(2.5)))
  }

  @Test fun initialsClockAndHue() {
    // "ASML" gives its first three letters and "Novo Nordisk B" gives two initials. "—" has no
    // letters and gives "?".
    assertEquals(listOf("ASM", "NN", "?"), listOf(Format.initials("ASML"), Format.initials("Novo Nordisk B"), Format.initials("—")))
    val utc = ZoneId.of("UTC")
    // Times are shown in the given zone: 08:10+02:00 becomes 06:10 UTC. Year 0001 and unparseable
    // text both give "".
    assertEquals(listOf("08:10", "06:10", "", ""), listOf(Format.clock("2025-07-16T08:10:00Z", utc),
      Format.clock("2025-07-16T08:10:00+02:00", utc), Format.clock("0001-01-01T00:00:00Z", utc), Format.clock("soon", utc)))
    // hue gives 1 for "ab" and 0 for the empty string.
    assertEquals(1 to 0, Format.hue("ab") to Format.hue(""))
  }

  private companion object {
    const val DEVICE = "android-test-device-0001"
  }
}
