package com.dalnefen.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// === Paleta Rapi Chelas ===
val Vino = Color(0xFF791d1d)
val VinoOsc = Color(0xFF5c1414)
val Naranja = Color(0xFFef8f3c)
val NaranjaOsc = Color(0xFFe07b22)
val Crema = Color(0xFFf7f2ea)
val Texto = Color(0xFF33221f)
val TextoSuave = Color(0xFF7d6a60)
val Borde = Color(0xFFe6ddd1)
/**
 * Also used as the scheme's error color, so changing it recolors error states too.
 */
val RojoBtn = Color(0xFFa32222)
val VerdeWsp = Color(0xFF25D366)
val Amarillo = Color(0xFFffd23f)

/**
 * Roles not listed here keep the lightColorScheme defaults, so only these carry the palette.
 */
private val LightScheme = lightColorScheme(
    primary = Vino,
    onPrimary = Color.White,
    primaryContainer = VinoOsc,
    onPrimaryContainer = Color.White,
    secondary = Naranja,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFfbe3cc),
    onSecondaryContainer = Color(0xFF5a340f),
    tertiary = Amarillo,
    background = Crema,
    onBackground = Texto,
    surface = Color.White,
    onSurface = Texto,
    surfaceVariant = Color(0xFFf0e9de),
    onSurfaceVariant = TextoSuave,
    error = RojoBtn,
    onError = Color.White,
    outline = Borde,
)

@Composable
fun DalneFenTheme(content: @Composable () -> Unit) {
    // Always passes the light scheme, so system dark mode never changes these colors.
    MaterialTheme(
        colorScheme = LightScheme,
        content = content
    )
}
