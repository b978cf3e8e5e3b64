/*
 * Builds the app's color theme by picking the light or dark CtColors palette, mapping a few of its
 * colors into a Material 3 color scheme, and providing the palette through LocalCt for colors
 * Material has no slot for. Content must sit inside CtTheme to see the dark palette, because reads
 * of LocalCt outside any provider get LightCt.
 */
package tv.tordavan.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// Light palette (the default).
val LightCt = CtColors(
    Color(0xFFFFFFFF),
    Color(0xFF111B21),
    Color(0xFF667781),
    Color(0xFFF0F2F5),
    Color(0xFFFFFFFF),
    Color(0xFFF0F2F5),
    Color(0xFFE9EDEF),
    Color(0xFFEFEAE2),
    Color(0xFFFFFFFF),
    Color(0xFFD9FDD3),
    Color(0xFF00A884),
    Color(0xFF008069),
    Color(0xFF25D366),
    Color(0xFF027EB5),
    Color(0xFF111B21),
    Color(0xFFE9EDEF),
    Color(0xFF0B141A),
    Color(0xFF1FA855),
    Color(0xFFE5484D),
    Color(0xFFF5B544),
)

// Dark palette: the light one with the first fourteen colors replaced.
val DarkCt = LightCt.copy(
    Color(0xFF111B21),
    Color(0xFFE9EDEF),
    Color(0xFF8696A0),
    Color(0xFF202C33),
    Color(0xFF111B21),
    Color(0xFF2A3942),
    Color(0xFF222D34),
    Color(0xFF0B141A),
    Color(0xFF202C33),
    Color(0xFF005C4B),
    Color(0xFF00A884),
    Color(0xFF008069),
    Color(0xFF25D366),
    Color(0xFF53BDEB),
)

/**
 * With a static local, reads are not tracked one by one, so a palette switch recomposes the whole
 * provided subtree; this suits a value that changes only when darkTheme flips.
 */
val LocalCt = staticCompositionLocalOf { LightCt }

// Default hues.
val Hues = listOf(
    Color(0xFF0B7DBA), Color(0xFFD63384), Color(0xFF00A884), Color(0xFFB8860B),
    Color(0xFF6F42C1), Color(0xFFE8590C), Color(0xFF198754), Color(0xFF5C7CFA),
)

@Composable
fun CtTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val c = if (darkTheme) DarkCt else LightCt
    // In dark mode, accent and primary trade roles: Material's primary takes c.accent here and
    // c.primary in light mode. In both modes, background and surface share bg.
    val scheme = if (darkTheme) {
        darkColorScheme(primary = c.accent, secondary = c.primary, background = c.bg, surface = c.bg, onSurface = c.fg)
    } else {
        lightColorScheme(primary = c.primary, secondary = c.accent, background = c.bg, surface = c.bg, onSurface = c.fg)
    }
    CompositionLocalProvider(LocalCt provides c) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
