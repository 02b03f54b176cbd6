/*
 * Walks the event quote flow and the promos, section and messages screens, starting from the home
 * screen that DesdeElInicio provides. The quote test fills two form steps, checks the bottle
 * counts, adds a product and reads the text of the opened chat link. It then backs out step by
 * step to prove the back stack. volver taps the back icon and waits for a text from the screen
 * expected underneath.
 */
package com.dalnefen.app

import android.net.Uri
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** El cotizador de eventos y las rutas promos, seccion y mensajes. */
@RunWith(RobolectricTestRunner::class)
class RutasTest : DesdeElInicio() {
    private fun volver(espera: String) {
        rule.onNodeWithContentDescription("Volver").performClick()
        esperar(rule, espera)
    }

    @Test
    fun cotizadorDeEventosCalculaBotellasYEnviaPorWhatsApp() {
        rule.tocar("Cotiza tu evento"); esperar(rule, "Horas del evento")
        rule.escribir("Horas del evento", "4"); rule.escribir("Número de personas", "10")
        rule.tocar("🍺 Cervezas"); rule.tocar("🍷 Vinos"); rule.tocar("Continuar")
        esperar(rule, "Nombres *")
        rule.escribir("Nombres *", "Ana"); rule.escribir("Teléfono *", "999888777")
        // Taps the form's only toggleable control before asking for the results.
        rule.onNode(isToggleable()).performClick()
        rule.tocar("Ver mis resultados")
        // For 4 hours and 10 people, the screen asks for 20 bottles of beer and 4 of wine.
        esperar(rule, "Necesitas 20 botellas de Cervezas 🍺")
        esperar(rule, "Necesitas 4 botellas de Vinos 🍷")
        // Adds the first suggested product, Cerveza Rubia at 10, which becomes the quote's
        // referential total.
        rule.onAllNodesWithText("Agregar")[0].performClick()
        rule.tocar("Enviar cotización por WhatsApp")
        val texto = Uri.parse(urlAbierta()).getQueryParameter("text")!!
        for (linea in listOf("Nombre: Ana", "• Cervezas: 20 botellas", "• Vinos: 4 botellas", "• 1x Cerveza Rubia — S/ 10.00", "*Total referencial: S/ 10.00*"))
            assertTrue(linea, texto.contains(linea))
        // Back steps through the screens in reverse: results, the contact form, the first form,
        // then home.
        volver("¡Estás a un solo paso!")
        volver("Horas del evento")
        volver("Lo más pedido")
    }

    @Test
    fun promosSeccionYMensajes() {
        rule.tocar("Promo de prueba ›"); esperar(rule, "Promociones")
        // Only Cerveza Rubia has an oldPrice, so it is the only promo.
        assertEquals(listOf(1, 0), listOf(cuantos(rule, "Cerveza Rubia"), cuantos(rule, "Vino Tinto")))
        volver("Lo más pedido")
        rule.onAllNodesWithText("Ver más")[0].performClick()
        // Waiting until Para picar is gone makes sure the home screen has been left before
        // counting.
        rule.waitUntil { cuantos(rule, "Para picar") == 0 }
        // The top section lists v1 and c1, and the unknown zz is not shown.
        assertEquals(listOf(1, 1, 0), listOf(cuantos(rule, "Vino Tinto"), cuantos(rule, "Cerveza Rubia"), cuantos(rule, "Papas")))
        volver("Para picar")
        rule.onNodeWithContentDescription("Mensajes").performClick()
        esperar(rule, "Mensajes")
        // Messages hold the promo text and both banners, each exactly once; the banner with a
        // blank link still appears.
        for (texto in listOf("Promo de prueba", "EVENTOS", "Cotiza tu evento", "Gran promo")) assertEquals(texto, 1, cuantos(rule, texto))
        rule.tocar("Gran promo"); esperar(rule, "Promociones")
    }
}
