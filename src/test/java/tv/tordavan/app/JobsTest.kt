/*
 * Drives the app one user task per test: each test builds an App around MainActivity, which talks
 * to the server at Stub.base, then taps, types and waits on shown texts, and checks what the
 * screen shows or which address the app opened. Screens fill from server replies that come after a
 * tap, so each check waits for a text or an until condition before it asserts. Most tests run on
 * the class's phone-sized screen. Two switch to a 1200dp width for the wide layout, and one adds
 * the night qualifier to check the dark colours.
 */
package tv.tordavan.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.TextLayoutResult
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.tordavan.app.ui.theme.DarkCt
import tv.tordavan.app.ui.theme.LightCt

/** One test a job of the app, each through MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class JobsTest {
  /**
   * Server root that expected link addresses are built from, such as the CSV export, downloads and
   * podcasts pages.
   */
  private val base = Stub.base

  @Test fun startShowsTheListFromHomeAndTapes() {
    // The tapes come by their own request, so the test waits for them as well.
    val app = App().wait("Market desks").wait("AEX 903.50")
    // Each text doubles as the assertion message, so a failure names the text that is missing.
    listOf("Macro", "Commodities", "Daily brief", "Portfolio", "Edit", "ASML", "ASML orders miss estimates as China sales slow",
      "+0.6% today · 18% of portfolio", "Amsterdam", "AEX 903.50").forEach { assertTrue(it, app.has(it)) }
    // The filter matches case-insensitively here: "nok" keeps the Nokia row and must drop Adyen.
    // The check waits until both hold.
    app.type("Filter positions", "nok").until("the filtered portfolio") { app.has("Nokia") && !app.has("Adyen") }
  }

  @Test fun startWithoutAServerShowsTheErrorLineWithRetry() {
    // Binds a free port and closes it at once, leaving an address where nothing listens, so the
    // home request fails to connect.
    val closed = ServerSocket(0).use { it.localPort }
    // The error line is awaited again after Retry, so a retry against the same dead address must
    // end in the same error.
    App("http://127.0.0.1:$closed").wait("Could not reach tordavan.tv").click("Retry").wait("Could not reach tordavan.tv")
  }

  @Test fun briefShowsGreetingDemoCardsAndQuietNote() {
    val app = App().click("Daily brief").wait("Good morning. 4 things impacting your portfolio today.")
    listOf("DEMO", "Sample portfolio", "Novo Nordisk raises full-year sales outlook", "HIGH IMPACT",
      "1 other holdings had nothing above the attention threshold").forEach { assertTrue(it, app.has(it)) }
  }

  @Test fun marketDeskFiltersByEventAndOpensAStory() {
    // The desk header carries the story count: 2 before any event filter.
    val app = App().click("Amsterdam").wait("Amsterdam desk. 2 stories on the wire")
    // Picking the Q2 event narrows the desk to one story.
    app.click("Q2").wait("Amsterdam desk. 1 stories on the wire")
    app.click("ASML orders miss estimates as China sales slow")
    // Tapping a story hands its link outward instead of opening a screen in the app.
    assertEquals("https://news.example/asml-q2", app.opened())
  }

  @Test fun positionThreadAnswersAQuestion() {
    // A tape story names ASML too and may come first, so the test waits for the list before the tap.
    val app = App().wait("Market desks").click("ASML").wait("Reuters")
    // The chip's short question is shown expanded with the company's full name.
    app.click("Why did ASML move?").wait("Why did ASML Holding move today?")
    app.wait("ASML Holding (ASML.AS) trades at 612.40 EUR")
  }

  @Test fun macroCategoriesReloadAndHeadlinesLinkOut() {
    val app = App().click("Macro").wait("US Treasury yields")
    assertTrue(app.has("FX"))
    // Counts headlines, which are the texts marked with the link arrow, before any category is
    // picked.
    val all = app.texts().count { it.startsWith("↗") }
    // Energy must leave at least one headline and fewer than the full count. With 6 at first, any
    // count from 1 to 5 passes.
    app.click("Energy").until("the energy headlines alone") { app.texts().count { it.startsWith("↗") } in 1 until all }
    // Taps the first headline by its full text, arrow included.
    app.click(app.texts().first { it.startsWith("↗") })
    // The !! makes the test fail outright if no address was opened.
    assertTrue(app.opened()!!.startsWith("https://"))
  }

  @Test fun commoditiesShowTheirTextAndCards() {
    App().click("Commodities").wait("Brent trades near").wait("Dutch TTF gas")
  }

  @Test fun holdingsAddAndRemoveAPositionAndLinkTheCsv() {
    val app = App().click("Edit").wait("This is the sample portfolio")
    // The sample portfolio offers no Remove button, since there is nothing of the user's own to
    // remove.
    assertFalse(app.has("Remove"))
    app.click("Export CSV")
    assertEquals("$base/api/v1/holdings.csv", app.opened())
    app.click("+ Add a position").type("Ticker", "DSV.CO").type("Quantity", "5").click("Add").wait("Added DSV.CO")
    // After the first add, the sample note goes and the row shows quantity times price.
    // Format.price(1512.0) gives "1,512", hence "5 × 1,512 DKK".
    app.until("the own portfolio") { !app.has("sample portfolio. Add") && app.has("5 × 1,512 DKK") }
    // Matches the row without its currency, so the row must be gone in any form.
    app.click("Remove").wait("Removed DSV.CO").until("the row to go") { !app.has("5 × 1,512") }
  }

  @Test fun holdingsShowTheServersRefusal() {
    // The server rejects the ticker, and its error text is shown as given.
    App().click("Edit").click("+ Add a position").type("Ticker", "NOPE").type("Quantity", "1").click("Add")
      .wait("unknown ticker NOPE")
  }

  @Test fun followATickerFromACardAndUnwatchIt() {
    val app = App().click("Daily brief").click("Follow a ticker").type("Ticker", "DSV.CO").click("Follow")
    app.wait("Following DSV.CO").back().wait("Watch list")
    // Reaches the same Api instance the app uses, held by the application object.
    val api = (app.activity.application as TordaVanApp).api
    // runBlocking finishes the call on the test thread, and the server's reply confirms the follow
    // was kept on its side.
    assertEquals("Stopped following DSV.CO", runBlocking { api.unwatch("DSV.CO") }.message)
  }

  @Test fun subscribeToastsOnSuccessAndShowsTheServersError() {
    // "a@b" passes the dialog's own check, since Subscribe is still tappable, but the server
    // rejects it.
    val app = App().click("Subscribe").type("Email", "a@b").click("Subscribe")
    app.wait("That does not look like an email address.")
    app.type("Email", "me@example.com").click("Subscribe").wait("Almost there.")
  }

  @Test fun dialogsKeepTheirConfirmOffUntilTheFieldsMakeSense() {
    val app = App().click("Subscribe").type("Email", "me")
    // "me" fails the dialog's check, so the confirm button stays disabled.
    assertFalse(app.enabled("Subscribe"))
    assertTrue(app.type("Email", "me@example.com").enabled("Subscribe"))
    app.click("Cancel").click("Edit").click("+ Add a position").type("Ticker", "ASML.AS").type("Quantity", "0")
    // A quantity of zero keeps Add disabled even with a valid-looking ticker.
    assertFalse(app.enabled("Add"))
  }

  @Test fun alertsShowPingedAndHeldBack() {
    // Alerts lists both kinds: one that was sent and one held back by the weekly budget.
    App().click("⋮").click("Alerts").wait("Novo Nordisk +4.2%").wait("(pinged)").wait("(held back: weekly budget)")
  }

  @Test fun sourcesShowLiveStateAndOpenTheirPage() {
    val app = App().click("⋮").click("Sources").wait("Stand-in price table")
    // The sources list must hold at least one live source and one switched off.
    assertTrue(app.has("live") && app.has("off"))
    app.click("Stand-in newsroom")
    assertEquals("https://news.example", app.opened())
  }

  @Test fun aboutShowsVersionReleaseAndDownloads() {
    val app = App().click("⋮").click("About this app").wait("Version 0.36.1, released 2026-12-01.").wait("Latest release: 1.4.0")
    app.click("↗ Downloads")
    assertEquals("$base/downloads", app.opened())
  }

  @Test fun liveTvPlaysThePickedClip() {
    val app = App().click("Live TV").wait("TordaVan TV").wait("ASML slips after orders miss")
    // After the pick, the clip's title shows twice, in the list and once more for the playing
    // clip.
    app.click("What the ECB will say on Thursday").until("the pick") { app.texts().count { it == "What the ECB will say on Thursday" } == 2 }
  }

  @Test @Config(qualifiers = "w1200dp-h2400dp")
  fun wideLiveTvDocksCollapsesAndCloses() {
    val app = App().click("Live TV").wait("TordaVan TV").wait("Good morning")
    // On the wide screen, "‹" collapses the docked TV to a "TV" tab, tapping the tab reopens it,
    // and "×" closes it.
    app.click("‹").wait("TV").click("TV").wait("TordaVan TV").click("×").until("TV to close") { !app.has("TordaVan TV") }
  }

  @Test fun headerMenuOpensScreensAndWebLinks() {
    val app = App().click("⋮").click("Podcasts")
    // Podcasts is a web page on the server, so the menu opens it outward.
    assertEquals("$base/podcasts", app.opened())
    app.click("⋮").click("Holdings").wait("Brokers:")
  }

  @Test fun cardsAskOpenTheirDialogAndFollowTheirHref() {
    val app = App().click("Daily brief").click("What moved my portfolio?").wait("What moved my portfolio today?")
    app.wait("Biggest move: Novo Nordisk +4.2%")
    // The card with a dialog opens that dialog. Cancel closes it before the href card is tried.
    app.click("Morning email").wait("one email a day").click("Cancel")
    // The href goes through Route.fromPath, which resolves every path to the TV screen.
    app.click("Rates and FX").wait("TordaVan TV")
  }

  @Test fun deepLinkOpensItsRouteOnce() {
    // The deep link opens TV once. After back, it must not open again, for example on
    // recomposition.
    val app = App(data = "https://tordavan.tv/macro").wait("TordaVan TV").back().wait("Portfolio")
    assertFalse(app.has("TordaVan TV"))
    // A second link reaches the running activity through onNewIntent.
    app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://tordavan.tv/about")))
    app.wait("TordaVan TV")
  }

  @Test @Config(qualifiers = "w1200dp-h2400dp")
  fun wideLayoutShowsListAndContentPanes() {
    // The wide layout shows the list pane and the brief's content pane together, without any tap.
    App().wait("Portfolio").wait("Good morning. 4 things")
  }

  @Test fun backPopsScreensTurnsTvOffAndLeavesAnEmptyStackToTheSystem() {
    // Back pops Macro and shows the list again.
    val app = App().click("Macro").wait("US Treasury yields").back().wait("Portfolio")
    assertFalse(app.has("US Treasury yields"))
    app.click("Live TV").wait("TordaVan TV").back().wait("Portfolio")
    // Back from TV only turns TV off and leaves the activity open.
    assertFalse(app.activity.isFinishing)
    app.back()
    // With nothing left on the stack, back reaches the system, which finishes the activity.
    assertTrue(app.activity.isFinishing)
  }

  @Test fun themeFollowsTheSystemsDarkSetting() {
    val light = App().wait("Portfolio")
    assertEquals(LightCt.fg, fg(light, "Daily brief"))
    // Ends the light activity before the qualifier changes, so the next App starts fresh under
    // night mode.
    light.controller.pause().stop().destroy()
    RuntimeEnvironment.setQualifiers("+night")
    assertEquals(DarkCt.fg, fg(App().wait("Portfolio"), "Daily brief"))
  }

  private fun fg(app: App, text: String): androidx.compose.ui.graphics.Color {
    val layouts = mutableListOf<TextLayoutResult>()
    // The GetTextLayoutResult semantics action fills the list with the node's text layout.
    app.nodes().first { App.text(it) == text }.config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
    // single() fails unless the action gave exactly one layout. The colour comes from the style
    // that was laid out.
    return layouts.single().layoutInput.style.color
  }
}
