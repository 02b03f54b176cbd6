/*
 * Exercises the shopping flow from the home screen: category filtering, search, the product page,
 * cart edits against the minimum order, checkout validation and the success screen. Each test
 * starts on the home screen that DesdeElInicio has already opened and talks to the Tienda server.
 * That server's respuesta field decides whether an order post succeeds, and its pedidos list
 * records every posted body. The private helpers find buttons by the product text of an ancestor
 * node and chain the taps that reach checkout with one Vino Tinto in the cart.
 */
package com.dalnefen.app

import android.net.Uri
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Categoría, búsqueda, producto, carrito, checkout y pedido recibido. */
@RunWith(RobolectricTestRunner::class)
class CompraTest : DesdeElInicio() {
    /**
     * Takes the first Agregar node that sits under a node showing the product name, so the click
     * lands on that product's card rather than another's.
     */
    private fun botonAgregar(producto: String) =
        rule.onAllNodes(hasText("Agregar") and hasAnyAncestor(hasText(producto)))[0]
    private fun agregar(producto: String) = botonAgregar(producto).performClick()
    private fun irA(texto: String, espera: String) { rule.tocar(texto); esperar(rule, espera) }
    /**
     * Leaves exactly one Vino Tinto, priced 30, in the cart and stops once the checkout screen
     * shows its confirm button.
     */
    private fun alCheckout() {
        agregar("Vino Tinto")
        rule.onNodeWithContentDescription("Carrito").performClick()
        esperar(rule, "Subtotal")
        rule.tocar("Finalizar compra")
        esperar(rule, "Confirmar pedido")
    }

    @Test
    fun categoriaMuestraSoloSusProductosYAgregaAlCarrito() {
        rule.tocar("Snacks")
        esperar(rule, "🍿 Snacks")
        // Zero Cerveza nodes proves the category screen lists only Snacks products.
        assertEquals(0, cuantos(rule, "Cerveza"))
        assertTrue(cuantos(rule, "Maní Salado") > 0)
        // Maní Salado is inactive in CATALOGO, so its card is shown but its add button is
        // disabled.
        botonAgregar("Maní Salado").assertIsNotEnabled()
        agregar("Papas Fritas")
        // The cart icon's node carries the item count, here 1 after a single add.
        rule.onNodeWithContentDescription("Carrito").assert(hasText("1"))
    }

    @Test
    fun busquedaFiltraPorNombreYVerMasLlegaConLaConsulta() {
        // Index 1 is the second section's link, Para picar, whose query is papas, so the search
        // screen opens already filled with that query.
        rule.onAllNodesWithText("Ver más")[1].performClick()
        esperar(rule, "Buscar")
        rule.onNode(hasSetTextAction()).assert(hasText("papas"))
        assertEquals(listOf(1, 0), listOf(cuantos(rule, "Papas Fritas"), cuantos(rule, "Cerveza")))
        rule.onNode(hasSetTextAction()).performTextReplacement("CERVEZA")
        // Filtering ignores case: CERVEZA still matches both beers and no longer matches Papas
        // Fritas.
        assertEquals(listOf(0, 1, 1), listOf(cuantos(rule, "Papas"), cuantos(rule, "Cerveza Rubia"), cuantos(rule, "Cerveza Negra")))
        rule.onNode(hasSetTextAction()).performTextReplacement("ron")
        esperar(rule, "No encontramos productos")
    }

    @Test
    fun productoAgregaLaCantidadElegidaYSinStockNoSePuede() {
        irA("Vino Tinto", "Stock disponible: 5")
        // Quantity starts at 1, so two taps make 3, and 3 × 30 gives the S/ 90.00 on the button.
        rule.tocar("+"); rule.tocar("+")
        rule.tocar("🛒 Agregar al carrito · S/ 90.00")
        rule.onNodeWithContentDescription("Carrito").assert(hasText("3"))
        rule.onNodeWithContentDescription("Volver").performClick()
        // Cerveza Negra has stock 0, so its page shows the out-of-stock note and a disabled add
        // button.
        irA("Cerveza Negra", "Sin stock por ahora")
        rule.onNodeWithText("Agregar al carrito", substring = true).assertIsNotEnabled()
    }

    @Test
    fun carritoCambiaLineasSubtotalYPedidoMinimo() {
        agregar("Cerveza Rubia")
        rule.onNodeWithContentDescription("Carrito").performClick()
        // One Cerveza Rubia at 10 is under the catalog's minOrder of 20, so checkout is blocked.
        esperar(rule, "El pedido mínimo es S/ 20.00")
        rule.onNodeWithText("Finalizar compra").assertIsNotEnabled()
        rule.onNodeWithContentDescription("Agregar uno").performClick()
        // Two units bring the subtotal to 20, so the minimum notice disappears and S/ 20.00 shows
        // in two nodes.
        assertEquals(listOf(0, 2), listOf(cuantos(rule, "El pedido mínimo"), cuantos(rule, "S/ 20.00")))
        rule.onNodeWithText("Finalizar compra").assertIsEnabled()
        rule.onNodeWithContentDescription("Quitar uno").performClick()
        assertEquals(2, cuantos(rule, "S/ 10.00"))
        rule.onNodeWithContentDescription("Eliminar").performClick()
        esperar(rule, "Tu carrito está vacío")
    }

    @Test
    fun checkoutValidaYEnviaElPedido() {
        alCheckout()
        // Validation runs in this order: missing name, then a too-short phone, then a missing
        // address when delivery is chosen, each shown before any request is sent.
        rule.tocar("Confirmar pedido"); esperar(rule, "Escribe tu nombre")
        rule.escribir("Nombre", "Ana Díaz"); rule.escribir("Teléfono", "123")
        rule.tocar("Confirmar pedido"); esperar(rule, "Escribe un teléfono válido")
        rule.escribir("Teléfono", "987654321"); rule.tocar("Envío a domicilio")
        rule.tocar("Confirmar pedido"); esperar(rule, "Escribe tu dirección de entrega")
        // No order has been posted yet, which shows the checks stop the request.
        assertTrue(tienda.pedidos.isEmpty())
        tienda.respuesta = """{"ok":false,"error":"Sin stock de Vino Tinto"}"""
        // The server answers 400 with this error text and the screen shows it as is; switching to
        // pickup skips the address check.
        rule.tocar("Recojo en tienda"); rule.tocar("Confirmar pedido"); esperar(rule, "Sin stock de Vino Tinto")
        tienda.respuesta = """{"ok":true,"id":"P-77"}"""
        rule.tocar("Confirmar pedido"); esperar(rule, "N° de pedido: P-77")
        // The rejected post was recorded too, so the last body is the accepted one.
        val pedido = tienda.pedidos.last()
        assertEquals("Ana Díaz|987654321|recojo", pedido.getJSONObject("customer").let { "${it["name"]}|${it["phone"]}|${it["mode"]}" })
        assertEquals("""[{"id":"v1","qty":1}]""", pedido.getJSONArray("items").toString())
    }

    @Test
    fun exitoAvisaPorWhatsAppYVuelveAlMenuConCarritoVacio() {
        alCheckout()
        rule.escribir("Nombre", "Ana"); rule.escribir("Teléfono", "987654321"); rule.tocar("Envío a domicilio")
        rule.escribir("Dirección de entrega", "Jr. Lima 456")
        rule.tocar("Confirmar pedido"); esperar(rule, "AVISAR POR WHATSAPP")
        rule.tocar("AVISAR POR WHATSAPP")
        val texto = Uri.parse(urlAbierta()).getQueryParameter("text")!!
        // The totals trace as 30 for the wine plus the catalog's deliveryFee of 5, giving 35.
        for (linea in listOf("N° P-77", "• 1 x Vino Tinto — S/ 30.00", "Envío: S/ 5.00", "*Total: S/ 35.00*", "Dirección: Jr. Lima 456"))
            assertTrue(linea, texto.contains(linea))
        // Back on the home screen the cart is empty, so a successful order clears it.
        rule.tocar("VOLVER AL MENÚ"); esperar(rule, "Lo más pedido")
        rule.onNodeWithContentDescription("Carrito").performClick()
        esperar(rule, "Tu carrito está vacío")
    }
}
