package tv.tordavan.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** The stand-in server from stubs/, started once for the whole run on a free port. */
object Stub {
  val base: String
    get() = System.getProperty(KEY) ?: synchronized(Stub::class.java) { System.getProperty(KEY) ?: start() }

  private const val KEY = "tordavan.stub"

  private fun start(): String {
    val p = ProcessBuilder("python3", "stubs/server.py", "--port", "0")
      .redirectError(ProcessBuilder.Redirect.INHERIT).start()
    Runtime.getRuntime().addShutdownHook(java.lang.Thread(p::destroy))
    return p.inputStream.bufferedReader().readLine().removePrefix("listening on ").also { System.setProperty(KEY, it) }
  }
}

/** MainActivity under Robolectric, pointed at [base], read and driven through its semantics tree. */
class App(base: String = Stub.base, data: String? = null) {
  init {
    // Frames come only as the clock moves: a popup's endless position polling then cannot spin forever.
    ShadowChoreographer.setPaused(true)
    // Compose's one main dispatcher outlives each test, and Robolectric drops the callback it had posted
    // at the end of the last one; it posts again only once these flags are down.
    val main = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
    for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
      main.javaClass.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(main, false)
    }
  }

  val controller = Robolectric.buildActivity(MainActivity::class.java,
    Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("base", base)
      .also { i -> data?.let { i.data = Uri.parse(it) } }).setup()
  val activity: MainActivity = controller.get()

  /** Every window's Compose nodes: the activity, dialogs and popup menus. */
  fun nodes(): List<SemanticsNode> = windows().flatMap(::composeRoots)
    .flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }

  fun texts(): List<String> = nodes().mapNotNull(::text)

  fun has(text: String) = texts().any { text in it }

  fun wait(text: String) = apply { until("\"$text\"") { has(text) } }

  /** Taps the clickable node around the last text that is [text], or else the last that holds it. */
  fun click(text: String) = apply {
    control(text).config[SemanticsActions.OnClick].action!!()
    idle()
  }

  fun enabled(text: String) = SemanticsProperties.Disabled !in control(text).config

  private fun control(text: String): SemanticsNode {
    wait(text)
    var n: SemanticsNode? = nodes().let { all -> all.lastOrNull { text(it) == text } ?: all.last { text(it)?.contains(text) == true } }
    while (n != null && SemanticsActions.OnClick !in n.config) n = n.parent
    return checkNotNull(n) { "nothing clickable holds \"$text\"" }
  }

  /** Types [value] into the text field labelled (or with the placeholder) [label]. */
  fun type(label: String, value: String) = apply {
    wait(label)
    val field = nodes().first { SemanticsActions.SetText in it.config && all(it).any { n -> text(n) == label } }
    field.config[SemanticsActions.SetText].action!!(AnnotatedString(value))
    idle()
  }

  fun back() = apply { activity.onBackPressedDispatcher.onBackPressed(); idle() }

  /** The url of the next page handed to the browser. */
  fun opened(): String? = shadowOf(activity).nextStartedActivity?.data?.toString()

  fun until(what: String, ms: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (true) {
      idle()
      if (done()) return
      check(System.currentTimeMillis() < end) { "waited for $what; the screen shows ${texts()}" }
      java.lang.Thread.sleep(10)
    }
  }

  /** Runs what is due on the main thread, then lays out what changed (nothing draws under Robolectric). */
  private fun idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    windows().flatMap(::composeRoots).forEach { it.measureAndLayoutForTest() }
  }

  companion object {
    fun text(n: SemanticsNode): String? =
      (n.config.getOrNull(SemanticsProperties.Text)?.joinToString("") ?: n.config.getOrNull(SemanticsProperties.EditableText))
        ?.toString()

    fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)

    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
      val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
      val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global)
      return (views as List<View>).toList()
    }

    private fun composeRoots(v: View): List<ViewRootForTest> = when (v) {
      is ViewRootForTest -> listOf(v)
      is ViewGroup -> (0 until v.childCount).flatMap { composeRoots(v.getChildAt(it)) }
      else -> emptyList()
    }
  }
}
