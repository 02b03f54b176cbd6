/*
 * Drives the real MainActivity through the age prompt, waits until Cervezas is on screen, then
 * prints every text in the semantics tree and saves a PNG of the window under target. It uses only
 * the compose rule, which launches the activity itself, so preferences and the store connection
 * are whatever the environment provides. The age prompt has to be tapped first, because the home
 * screen does not render until it is passed.
 */
package com.dalnefen.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * El arranque del programa (start.sh), fuera de las pruebas normales: abre la MainActivity real contra
 * la tienda de stubs/, pasa la verificación de edad, imprime los textos del inicio y guarda
 * target/inicio.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Arranque {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun inicio() {
        rule.onNodeWithText("Soy mayor de 18 años").performClick()
        esperar(rule, "Cervezas")
        println("== Textos del inicio ==")
        // Reads the unmerged tree so each Text node is printed on its own instead of being joined
        // into its clickable parent.
        textos(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
        val vista = rule.activity.window.decorView
        // The bitmap takes the decor view's laid-out size; the native graphics mode set on the
        // class is what lets draw put real pixels into it.
        val bmp = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
        vista.draw(Canvas(bmp))
        val png = File("target/inicio.png")
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Captura: ${png.absolutePath}")
    }

    /**
     * Depth-first: a node's own Text values come before those of its children, so the output
     * follows tree order.
     */
    private fun textos(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::textos)
}
