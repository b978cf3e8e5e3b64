package tv.tordavan.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The README's start command: MainActivity pointed at the stand-in server, printing the texts it shows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class ShowApp {
  @Test fun show() {
    val app = App().wait("Market desks")
    println("TordaVan, against the stand-in server at ${Stub.base}, shows:")
    app.texts().filter { it.isNotBlank() }.forEach { println("  $it") }
  }
}
