/*
 * Defines a fixed brand palette as public colors, maps some of it onto Material 3 color roles, and
 * wraps composable content in a MaterialTheme that always uses that light scheme.
 */
package com.dalnefen.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// === Paleta Rapi Chelas ===
val vino = Color(0xFF791d1d)
val vinoOsc = Color(0xFF5c1414)
val naranja = Color(0xFFef8f3c)
val naranjaOsc = Color(0xFFe07b22)
val crema = Color(0xFFf7f2ea)
val texto = Color(0xFF33221f)
val textoSuave = Color(0xFF7d6a60)
val borde = Color(0xFFe6ddd1)
val rojoBtn = Color(0xFFa32222)
val verdeWsp = Color(0xFF25D366)
val verde = Color(0xFF1FA855)
val amarillo = Color(0xFFffd23f)

/**
 * Roles not set here, such as onTertiary, keep the library defaults of lightColorScheme.
 */
private val LightScheme = lightColorScheme(
    primary = vino,
    onPrimary = Color.White,
    primaryContainer = vinoOsc,
    onPrimaryContainer = Color.White,
    secondary = naranja,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFfbe3cc),
    onSecondaryContainer = Color(0xFF5a340f),
    tertiary = amarillo,
    background = crema,
    onBackground = texto,
    surface = Color.White,
    onSurface = texto,
    surfaceVariant = Color(0xFFf0e9de),
    onSurfaceVariant = textoSuave,
    error = rojoBtn,
    onError = Color.White,
    outline = borde,
)

@Composable
fun DalneFenTheme(content: @Composable () -> Unit) {
    // Descendants read these roles through MaterialTheme.colorScheme, and the scheme does not
    // follow the system dark mode.
    MaterialTheme(
        colorScheme = LightScheme,
        content = content
    )
}
