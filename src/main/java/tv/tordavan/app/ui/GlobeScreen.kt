/*
 * Shows the web globe page inside a themed column under a chat-style header, in a WebView created
 * once by the AndroidView factory and destroyed when the screen leaves composition. The factory
 * stores the view in a remembered slot so the dispose effect can reach it, and its client decides
 * for each tapped link whether it loads in place, opens an app route or goes to the app's web
 * handler.
 */
package tv.tordavan.app.ui

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import tv.tordavan.app.ui.theme.LocalCt

/**
 * The global index ticker, inside the app. Loads the web's /globe route with ?embed=1.
 * Taps on links go back through the router so app paths stay in the app; other links are
 * handed to the app's web handler.
 */
@Composable
fun GlobeScreen(st: AppState, compact: Boolean) {
    val ct = LocalCt.current
    // Remembered so recomposition never rebuilds the URL or reloads the page.
    val url = remember { st.api.web("/globe?embed=1") }
    // Host of the app's own web root, parsed once; link hosts are compared against it to tell app
    // links from outside ones.
    val host = remember { Uri.parse(st.api.web("/")).host ?: "" }
    // Kept so onDispose can reach the view; AndroidView's factory owns its creation.
    val webView = remember { arrayOfNulls<WebView>(1) }

    // The WebView is a native object; leaving this screen stops and destroys it.
    DisposableEffect(Unit) {
        // Clearing the slot afterwards keeps the destroyed view from being touched again.
        onDispose { webView[0]?.let { it.stopLoading(); it.destroy(); webView[0] = null } }
    }

    Column(
        Modifier.fillMaxSize().background(ct.bg),
        verticalArrangement = Arrangement.Top,
    ) {
        ChatTop(
            st, compact,
            { Avatar("🌐", "globe", 40, ct.primary) },
            "Globe", "Index levels and daily moves, by exchange",
        )
        // Dark backdrop behind the WebView.
        AndroidView(
            modifier = Modifier.fillMaxSize().background(Color(0xFF05080A)),
            factory = { ctx ->
                WebView(ctx).apply {
                    // Set inside the factory because that is the only place the instance exists.
                    webView[0] = this
                    // Dark background until the page paints.
                    setBackgroundColor(android.graphics.Color.parseColor("#05080A"))
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.cacheMode = WebSettings.LOAD_DEFAULT
                    // Media on the page won't autoplay; it needs a tap first.
                    settings.mediaPlaybackRequiresUserGesture = true
                    settings.setSupportZoom(false)
                    webViewClient = object : WebViewClient() {
                        // Returning false lets the WebView load the link itself, while returning
                        // true cancels that load because the app has handled it.
                        override fun shouldOverrideUrlLoading(
                            view: WebView, request: WebResourceRequest,
                        ): Boolean {
                            val u = request.url
                            // Let the page's own navigation (/globe…) load here; route app paths.
                            if (u.host == host && u.path?.startsWith("/globe") == true) return false
                            // Only same-host paths are tried as routes; a path that Route.fromPath
                            // doesn't match gives null and falls through to the web handler.
                            val route = if (u.host == host) Route.fromPath(u.path.orEmpty()) else null
                            // For example, a link to another host always goes to st.web with its
                            // full URL.
                            if (route != null) st.open(route) else st.web(u.toString())
                            return true
                        }
                    }
                    // Runs once, when the factory first creates the view; the empty update never
                    // reloads it.
                    loadUrl(url)
                }
            },
            update = { },
        )
    }
}
