/*
 * Tests the rules the screens depend on by calling them directly instead of through the UI:
 * parseStore defaults and home sections, abiertoAhora with hours built around the current time,
 * AppState cart limits, and Api's fallback address and order errors. estado builds an AppState and
 * blocks on load, so the catalog from the Tienda server is in place before any cart call. The
 * Tienda rule also sets the age flag; the last cart check shows addToCart refuses once that flag
 * is cleared.
 */
package com.dalnefen.app

import androidx.test.core.app.ApplicationProvider
import com.dalnefen.app.data.Api
import com.dalnefen.app.data.AppState
import com.dalnefen.app.data.abiertoAhora
import com.dalnefen.app.data.parseStore
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** Las reglas en que se apoyan las pantallas: catálogo, horario, carrito y API. */
@RunWith(RobolectricTestRunner::class)
class ReglasTest {
    @get:Rule val tienda = Tienda()

    private fun estado() = AppState(ApplicationProvider.getApplicationContext()).also { runBlocking { it.load() } }

    @Test
    fun parseStoreValoresPorDefectoYSecciones() {
        // Blank and missing icons are replaced (vinos gets 🍷, an unknown id gets 🛒), and an
        // oldPrice that is null, zero or negative becomes null.
        val s = parseStore("""{"categories": [{"id": "vinos", "icon": " "}, {"id": "otra"}],
            "products": [{"id": "a", "oldPrice": null}, {"id": "b", "oldPrice": 0}, {"id": "c", "oldPrice": -3}, {"id": "d", "oldPrice": 8}]}""")
        assertEquals(listOf("DALNEFEN", ""), listOf(s.settings.storeName, s.settings.whatsapp))
        assertEquals(listOf("🍷", "🛒"), s.categories.map { it.icon })
        assertEquals(listOf(null, null, null, 8.0), s.products.map { it.oldPrice })
        // A product with no stock or active field defaults to 99 and true.
        assertEquals(99 to true, s.products[0].stock to s.products[0].active)
        assertTrue(s.homeSections.isEmpty())
        val catalogo = parseStore(CATALOGO)
        val (top, picar) = catalogo.homeSections
        // The unknown product id zz is dropped from the section, and a section with no query keeps
        // null.
        assertEquals(listOf("top", null, listOf("v1", "c1")), listOf(top.masId, top.query, top.items.map { it.id }))
        assertEquals(listOf("", "papas"), listOf(picar.masId, picar.query))
        // productsOf keeps the out-of-stock c2, so only the category decides the list.
        assertEquals(listOf("c1", "c2"), catalogo.productsOf(catalogo.categories[0]).map { it.id })
        assertFalse(catalogo.products.last().active)
    }

    @Test
    fun abiertoAhoraConHorarioNormalCruzandoMedianocheOInvalido() {
        val ahora = Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
        // Adding 1440 before the modulo keeps negative offsets in range: at 00:30, hora(-60) gives
        // (30 - 60 + 1440) % 1440 = 1410, which is 23:30.
        fun hora(minutos: Int) = ((ahora + minutos + 1440) % 1440).let { "%02d:%02d".format(it / 60, it % 60) }
        fun abierto(abre: String, cierra: String) =
            abiertoAhora(parseStore("""{"settings": {"openTime": "$abre", "closeTime": "$cierra"}}""").settings)
        assertEquals(true, abierto(hora(-60), hora(60)))
        assertEquals(false, abierto(hora(60), hora(120)))
        // Abre en una hora y cierra mañana, media hora después de ahora.
        assertEquals(true, abierto(hora(60), hora(30)))
        // A time without minutes, or an empty pair, gives null rather than open or closed.
        assertNull(abierto("9", "22:00"))
        assertNull(abierto("", ""))
    }

    @Test
    fun carritoTopesRechazosYLineasDesconocidas() {
        val st = estado()
        // 4 + 3 = 7 is capped at v1's stock of 5.
        st.agregar("v1", 4); st.agregar("v1", 3)
        assertEquals(5, st.cart["v1"])
        // A negative add leaves the line at 1 instead of removing it.
        st.agregar("v1", -10)
        assertEquals(1, st.cart["v1"])
        // An id missing from the catalog is capped at 99, so cartCount is 1 + 99 = 100, while
        // cartLines and subtotal skip it: 1 × 30 = 30.
        st.agregar("zz", 150)
        assertEquals(99, st.cart["zz"])
        assertEquals(100, st.cartCount)
        assertEquals(listOf("v1"), st.cartLines().map { it.product.id })
        assertEquals(30.0, st.subtotal(), 0.0)

        st.vaciar()
        val p = { id: String -> st.productoDe(id)!! }
        assertFalse(st.addToCart(p("c2"), 1)) // sin stock
        assertFalse(st.addToCart(p("s2"), 1)) // inactivo
        assertTrue(st.addToCart(p("v1"), 5))
        assertFalse(st.addToCart(p("v1"), 1)) // ya tiene todo el stock
        assertEquals(mapOf("v1" to 5), st.cart.toMap())
        prefs().edit().putBoolean("ageOk", false).commit()
        // A fresh AppState built after the age flag is cleared refuses even an in-stock product.
        assertFalse(AppState(ApplicationProvider.getApplicationContext()).addToCart(p("c1"), 1))
    }

    @Test
    fun apiPruebaLaSegundaDireccionYDevuelveElErrorDelPedido() {
        tienda.bajar()
        // This second server is not a rule, so it is started here and stopped in finally; only the
        // tienda.url.local address answers.
        val local = Tienda(propiedad = "tienda.url.local").apply { levantar() }
        try {
            assertEquals(CATALOGO, Api.fetchStoreJson())
            // After the first address fails, baseUrl stays on the one that answered.
            assertEquals(System.getProperty("tienda.url.local"), Api.baseUrl)
            local.respuesta = """{"ok":false,"error":"Sin stock de Vino Tinto"}"""
            // A 400 reply makes postOrder throw, with the server's error text as the message.
            val e = assertThrows(RuntimeException::class.java) { Api.postOrder(JSONObject()) }
            assertEquals("Sin stock de Vino Tinto", e.message)
        } finally {
            local.bajar()
        }
    }
}
