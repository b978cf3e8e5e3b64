package tv.tordavan.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import tv.tordavan.app.ui.CtApp
import tv.tordavan.app.ui.Route
import tv.tordavan.app.ui.theme.CtTheme

class MainActivity : ComponentActivity() {
  /** The route a VIEW intent's data names; CtApp opens it once and clears it. */
  private val deepLink = mutableStateOf<Route?>(null)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val app = application as TordaVanApp
    // The launching intent's "base" extra points the app at another server; blank keeps the default.
    app.useBase(intent.getStringExtra("base").orEmpty())
    deepLink.value = intent.data?.let { Route.fromPath(it.path.orEmpty()) }
    setContent { CtTheme { CtApp(app.api, BuildConfig.VERSION_NAME, BuildConfig.RELEASE_DATE, deepLink) } }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    intent.data?.let { deepLink.value = Route.fromPath(it.path.orEmpty()) }
  }
}
