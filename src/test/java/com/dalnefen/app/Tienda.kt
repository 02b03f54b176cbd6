/*
 * Provides the shared fixtures: a small JSON catalog, a JUnit rule that serves it over a local
 * HTTP server, and helpers that find, wait on and tap Compose nodes by text. Tienda reads its
 * address from a system property, answers the store and orders endpoints, and records each order
 * body in pedidos. Tests change respuesta and demoraMs while it runs. DesdeElInicio pairs it with
 * an empty compose rule, so the server and preferences are ready before the activity launches, and
 * esperar is how tests sync with loading.
 */
package com.dalnefen.app

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.URI

/** Catálogo pequeño de las pruebas. */
const val CATALOGO = """{
 "settings": {"storeName": "TIENDA PRUEBA", "slogan": "Heladas", "whatsapp": "51 900 111 222",
  "promoText": "Promo de prueba", "address": "Calle Uno 123", "schedule": "Todos los días",
  "deliveryFee": 5, "minOrder": 20},
 "categories": [{"id": "cervezas", "name": "Cervezas", "icon": "🍺"}, {"id": "vinos", "name": "Vinos", "icon": "🍷"},
  {"id": "snacks", "name": "Snacks"}],
 "banners": [{"id": "b1", "title": "Eventos", "link": "eventos", "kicker": "EVENTOS", "heading": "Cotiza tu evento",
  "subheading": "Para tu fiesta"}, {"id": "b2", "title": "Promo", "link": " ", "heading": "Gran promo"}],
 "products": [
  {"id": "c1", "name": "Cerveza Rubia", "categoryId": "cervezas", "price": 10, "oldPrice": 12.5, "stock": 10, "featured": true},
  {"id": "c2", "name": "Cerveza Negra", "categoryId": "cervezas", "price": 8, "stock": 0},
  {"id": "v1", "name": "Vino Tinto", "categoryId": "vinos", "price": 30, "stock": 5, "featured": true},
  {"id": "s1", "name": "Papas Fritas", "categoryId": "snacks", "price": 5, "stock": 20},
  {"id": "s2", "name": "Maní Salado", "categoryId": "snacks", "price": 3, "stock": 9, "active": false}],
 "homeSections": [{"id": "top", "title": "Lo más pedido", "productIds": ["v1", "zz", "c1"]},
  {"id": "", "title": "Para picar", "query": "papas", "productIds": ["s1"]}]
}"""

/** Servidor de la tienda de cada prueba, en la dirección que nombran las propiedades de prueba. */
class Tienda(
    private val arriba: Boolean = true,
    private val propiedad: String = "tienda.url",
) : ExternalResource() {
    /**
     * Body of every orders reply; its ok field also picks the status code.
     */
    var respuesta = """{"ok":true,"id":"P-77"}"""
    /**
     * Delay before each store reply, read per request so it can change while the server runs.
     */
    var demoraMs = 0L
    private var server: HttpServer? = null
    /**
     * Every parsed order body, kept whether the reply was a success or an error.
     */
    val pedidos = mutableListOf<JSONObject>()

    override fun before() {
        // Las pruebas arrancan con la verificación de edad pasada, salvo la que la prueba.
        prefs().edit().putBoolean("ageOk", true).commit()
        // With arriba false, the server stays down until a test calls levantar.
        if (arriba) levantar()
    }

    override fun after() = bajar()

    fun levantar() {
        // The property must hold a full URL with host and port, and the server binds to exactly
        // those.
        val uri = URI(System.getProperty(propiedad)!!)
        server = HttpServer.create(InetSocketAddress(uri.host, uri.port), 0).apply {
            createContext("/api/store") { ex -> Thread.sleep(demoraMs); responder(ex, 200, CATALOGO) }
            createContext("/api/orders") { ex ->
                pedidos += JSONObject(ex.requestBody.bufferedReader().readText())
                // ok true gives 200 and anything else gives 400, with the same body either way.
                responder(ex, if (JSONObject(respuesta).optBoolean("ok")) 200 else 400, respuesta)
            }
            start()
        }
    }

    fun bajar() {
        // Stopping with no delay and clearing the field makes a second call do nothing, so after
        // can follow an explicit bajar.
        server?.stop(0)
        server = null
    }

    private fun responder(ex: com.sun.net.httpserver.HttpExchange, codigo: Int, cuerpo: String) {
        val bytes = cuerpo.toByteArray()
        // The length is the encoded byte count, not the character count, because the catalog holds
        // accents and emoji.
        ex.sendResponseHeaders(codigo, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

/**
 * Opens the same preference file the app reads, in private mode (0), so tests can set or clear
 * ageOk and storeCache.
 */
fun prefs() = ApplicationProvider.getApplicationContext<android.content.Context>()
    .getSharedPreferences("dalnefen", 0)

/** La última URL abierta con ACTION_VIEW, o null. */
fun urlAbierta(): String? {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    // Pulling nextStartedActivity until null drains the recorded intents, so each call only sees
    // launches made since the previous call.
    return generateSequence { app.nextStartedActivity }.lastOrNull { it.action == Intent.ACTION_VIEW }?.dataString
}

/** Base de las pruebas que empiezan en el inicio, con la tienda arriba. */
abstract class DesdeElInicio {
    /**
     * Order 0 makes Tienda the outer rule: preferences and server are set before the compose rule
     * and torn down after it.
     */
    @get:Rule(order = 0) val tienda = Tienda()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()
    private lateinit var app: ActivityScenario<MainActivity>

    /**
     * Before methods run inside all rules, so the server is up when the activity launches, and the
     * scenario closes before the server stops.
     */
    @Before fun abrir() { app = abrirInicio(rule) }
    @After fun cerrar() = app.close()
}

/** Abre la app ya pasada la verificación de edad y espera el inicio. */
fun abrirInicio(rule: ComposeTestRule): ActivityScenario<MainActivity> =
    ActivityScenario.launch(MainActivity::class.java).also { esperar(rule, "TIENDA PRUEBA") }

/**
 * Counts nodes whose text contains the string, so a node that matches twice still counts once.
 */
fun cuantos(rule: ComposeTestRule, texto: String) =
    rule.onAllNodes(hasText(texto, substring = true)).fetchSemanticsNodes().size

/**
 * Polls for up to 10 000 ms and fails the test if the text never appears.
 */
fun esperar(rule: ComposeTestRule, texto: String) = rule.waitUntil(10_000) { cuantos(rule, texto) > 0 }

/**
 * Clicks the first exact-text match and ignores any later duplicates.
 */
fun ComposeTestRule.tocar(texto: String) = onAllNodesWithText(texto)[0].performClick()

/**
 * Finds the editable node by its label or content, so the same field can be found again after its
 * text has been replaced.
 */
fun ComposeTestRule.escribir(campo: String, texto: String) =
    onNode(hasSetTextAction() and hasText(campo)).performTextReplacement(texto)
