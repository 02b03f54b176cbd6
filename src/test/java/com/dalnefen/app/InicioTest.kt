/*
 * Covers app start: the one-time age prompt stored in the dalnefen preferences, and the error and
 * retry screen shown when there is neither a server nor a cached catalog. It also checks the
 * offline notice shown when a cached catalog exists, and the contents of the home screen. Tienda
 * is the outer rule, so it marks the age check as passed and starts the server before the empty
 * compose rule attaches. Each test then launches MainActivity itself through ActivityScenario.
 */
package com.dalnefen.app

import android.app.Activity
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Primer arranque, sin conexión, catálogo guardado y el inicio. */
@RunWith(RobolectricTestRunner::class)
class InicioTest {
    @get:Rule(order = 0) val tienda = Tienda()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    @Test
    fun primerArranquePideLaEdadUnaSolaVez() {
        // Tienda set the flag to true, so clearing it here brings the age prompt back.
        prefs().edit().putBoolean("ageOk", false).commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Soy mayor de 18 años").performClick()
            esperar(rule, "TIENDA PRUEBA")
        }
        // The accepted flag persists in preferences, so a second launch goes straight to the home
        // screen.
        abrirInicio(rule).use { rule.onNodeWithText("Soy mayor de 18 años").assertDoesNotExist() }
        prefs().edit().putBoolean("ageOk", false).commit()
        var actividad: Activity? = null
        ActivityScenario.launch(MainActivity::class.java).onActivity { actividad = it }
        rule.onNodeWithText("Salir").performClick()
        // Salir on the prompt finishes the activity instead of entering the store.
        assertTrue(actividad!!.isFinishing)
    }

    @Test
    fun sinServidorNiCatalogoMuestraErrorYReintenta() {
        // The server is down and no storeCache has been saved, which is the case that shows the
        // error screen.
        tienda.bajar()
        ActivityScenario.launch(MainActivity::class.java).use {
            esperar(rule, "No pudimos conectar con la tienda")
            // Una respuesta lenta: el reintento sigue aunque la pantalla de error se vaya al empezar.
            tienda.demoraMs = 500
            tienda.levantar()
            rule.onNodeWithText("Reintentar").performClick()
            esperar(rule, "TIENDA PRUEBA")
        }
    }

    @Test
    fun catalogoGuardadoSinServidorMuestraAvisoOffline() {
        tienda.bajar()
        // A saved catalog in storeCache lets the home screen render with no server, with the
        // offline notice shown.
        prefs().edit().putString("storeCache", CATALOGO).commit()
        abrirInicio(rule).use { esperar(rule, "Sin internet") }
    }

    @Test
    fun inicioMuestraLaTiendaYAbreWhatsApp() {
        abrirInicio(rule).use {
            assertEquals(0, cuantos(rule, "Sin internet"))
            // Promo, banner, chip sin ícono, secciones, bloque de la categoría (chip + título) y pie.
            for (texto in listOf("Promo de prueba ›", "Cotiza tu evento", "Snacks", "Lo más pedido", "Para picar", "Cerveza Negra", "📍 Calle Uno 123"))
                assertTrue(texto, cuantos(rule, texto) > 0)
            // Cervezas appears twice: once as a chip and once as the title of its category block.
            assertEquals(2, cuantos(rule, "Cervezas"))
            rule.onNodeWithContentDescription("WhatsApp").performClick()
            val url = Uri.parse(urlAbierta())
            assertEquals("wa.me", url.host)
            // The path is the catalog's number 51 900 111 222 with its spaces dropped.
            assertEquals("/51900111222", url.path)
        }
    }
}
