/*
 * Shows the Live TV screen: the main composable fetches the channel once and keeps the playing
 * clip's URL and headline in remembered state. It then renders a header, the player, a now-playing
 * line and a tappable clip list, while a private composable wraps a platform VideoView. Tapping a
 * list row writes that clip's video and headline into the shared state, and the player reloads
 * only when the URL it receives changes. For navigation the screen reads and writes AppState's
 * tvCollapsed and tvOn, calls st.back() and removes a route from st.stack.
 */
package tv.tordavan.app.ui

import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.viewinterop.AndroidView
import tv.tordavan.client.Tv

// Live TV: loads the channel from the API and plays the selected clip in a
// native, muted VideoView. Hosts two surfaces over the same AppState — the full
// Live TV route and the docked panel; the docked form adds collapse + close
// controls.
@Composable
fun TvScreen(st: AppState, inPanel: Boolean) {
    // These states and the fetch below sit above the collapsed early return, so collapsing and
    // reopening the dock keeps the loaded channel and the selected clip instead of fetching again.
    var tv by remember { mutableStateOf<Tv?>(null) }
    var error by remember { mutableStateOf("") }
    // Empty means nothing to play: the player box is composed only when this is non-empty.
    var video by remember { mutableStateOf("") }
    var headline by remember { mutableStateOf("Morning brief") }
    // Keyed on Unit, the fetch runs once while this composable stays in composition. The first
    // clip is preselected; with no items the channel stream URL plays and the headline keeps its
    // default. Example: items [a, b] gives a.video and a.headline.
    LaunchedEffect(Unit) {
        try {
            val t = st.api.tv()
            tv = t
            video = t.items.firstOrNull()?.video ?: t.stream
            headline = t.items.firstOrNull()?.headline ?: "Morning brief"
        } catch (e: Exception) {
            // On failure tv stays null and video stays empty, so the screen shows only the error
            // text, the default headline and an empty list.
            error = e.message ?: "Could not load Live TV."
        }
    }
    if (inPanel && st.tvCollapsed) {
        // Collapsed dock: a slim strip that reopens the panel.
        Column(
            modifier = Modifier.fillMaxSize().background(Color(0xFF0B141A)).clickable { st.tvCollapsed = false }.padding(8.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("›", color = Color.White, fontSize = 24.sp)
            Text("TV", color = Color(0xFFE5484D), fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        // Returning early drops the player from composition, which runs its dispose hook and stops
        // playback; reopening builds a fresh VideoView that loads the current URL again.
        return
    }
    Column(modifier = Modifier.fillMaxSize().background(Color(0xFF0B141A)), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth().padding(10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            if (!inPanel) {
                Text("‹", modifier = Modifier.clickable { st.back() }.padding(end = 10.dp), color = Color.White, fontSize = 28.sp)
            }
            Box(modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(Color(0xFFE5484D)).padding(horizontal = 6.dp, vertical = 2.dp)) {
                Text("LIVE", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(8.dp))
            Text("TordaVan TV", modifier = Modifier.weight(1f), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            if (inPanel) {
                Text("‹", modifier = Modifier.clickable { st.tvCollapsed = true }.padding(horizontal = 10.dp), color = Color.White, fontSize = 20.sp)
                // Closing clears tvOn and removes the Tv route from st.stack in one tap, while the
                // arrow beside it only sets tvCollapsed.
                Text("×", modifier = Modifier.clickable { st.tvOn = false; st.stack.remove(Route.Tv) }.padding(horizontal = 10.dp), color = Color.White, fontSize = 20.sp)
            }
        }
        if (error.isNotEmpty()) { Text(error, modifier = Modifier.padding(12.dp), color = Color(0xFFFF6B6B)) }
        if (video.isNotEmpty()) {
            Box(modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).padding(horizontal = 8.dp).clip(RoundedCornerShape(8.dp)).background(Color.Black)) {
                Player(video)
            }
        }
        Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text("NOW  ", color = Color(0xFF8696A0), fontSize = 12.sp)
            Text(headline, color = Color.White, fontSize = 13.sp)
        }
        LazyColumn(modifier = Modifier.weight(1f).padding(horizontal = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Rows are keyed by id, so ids must be unique within the list; with no channel loaded
            // the list is empty.
            items(tv?.items ?: emptyList(), key = { it.id }) {
                // Selection is matched by video URL, not id, so every row sharing the playing URL
                // is highlighted, and the stream fallback highlights no row unless an item uses
                // the same URL.
                val selected = it.video == video
                // Tapping a row swaps both video and headline; the new URL reaches Player, whose
                // update step then reloads the clip.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(if (selected) Color(0x3300A884) else Color(0xFF202C33))
                        .clickable { video = it.video; headline = it.headline }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        if (selected) "▶ " else "",
                        color = Color(0xFF00A884), fontSize = 13.sp,
                    )
                    Text(
                        it.headline,
                        color = Color.White,
                        fontSize = 13.sp, maxLines = 2,
                    )
                }
            }
        }
    }
}

/**
 * Hosts a platform VideoView with a media controller, keeping the view in remembered state so the
 * dispose hook can reach it; each prepared clip starts muted and playing.
 */
@Composable
private fun Player(url: String) {
    val videoView = remember { mutableStateOf<VideoView?>(null) }
    AndroidView(
        factory = { ctx ->
            VideoView(ctx).also { v ->
                val controller = MediaController(ctx)
                controller.setAnchorView(v)
                v.setMediaController(controller)
                // Playback starts muted.
                v.setOnPreparedListener { mp ->
                    mp.setVolume(0f, 0f)
                    v.start()
                }
                // Stored so that onDispose below can stop playback when this composable leaves
                // composition.
                videoView.value = v
            }
        },
        modifier = Modifier.fillMaxSize(),
        update = { v ->
            // `update` also runs on unrelated recompositions, so the `tag`
            // check reloads the clip only when `url` actually changes.
            if (v.tag != url) {
                v.tag = url
                v.setVideoURI(Uri.parse(url))
            }
        },
    )
    // Keyed on Unit, this effect is set up only once; URL changes go through update, not through
    // this hook.
    DisposableEffect(Unit) {
        onDispose {
            videoView.value?.stopPlayback()
        }
    }
}
