/*
 * Holds the app's observable Compose state: the catalogue, load status, age acceptance, the cart
 * and the last order. load fetches the store JSON on the IO dispatcher, parses it and caches the
 * raw text in shared preferences, falling back to that cache when the fetch fails. The cart maps
 * product id to quantity, and cartLines joins it against the loaded catalogue. enviarPedido needs
 * a loaded store: it posts the cart lines, builds a WhatsApp link and only then empties the cart.
 */
package com.dalnefen.app.data

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** Estado global de la app: catálogo, carrito y pedidos. */
class AppState(context: Context) {

    private val prefs = context.getSharedPreferences("dalnefen", Context.MODE_PRIVATE)

    var store by mutableStateOf<StoreData?>(null)
        private set
    var loading by mutableStateOf(true)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var offline by mutableStateOf(false)
        private set
    /**
     * Read from preferences at construction, so an accepted age check still holds after a restart.
     */
    var ageOk by mutableStateOf(prefs.getBoolean("ageOk", false))
        private set

    /** Sin login: compra quien pasó la verificación de edad. */
    val isClient: Boolean get() = ageOk

    /** id de producto -> cantidad */
    val cart: SnapshotStateMap<String, Int> = mutableStateMapOf()
    var lastOrder by mutableStateOf<OrderResult?>(null)
        private set

    // -- Sesión de edad -----------------------------------------------------

    fun acceptAge() {
        ageOk = true
        prefs.edit().putBoolean("ageOk", true).apply()
    }

    // -- Catálogo -----------------------------------------------------------

    suspend fun load() {
        loading = true
        error = null
        try {
            val raw = withContext(Dispatchers.IO) { Api.fetchStoreJson() }
            store = parseStore(raw)
            offline = false
            // Only reached after parseStore succeeds, so text that fails to parse is never cached.
            prefs.edit().putString("storeCache", raw).apply()
        } catch (e: Exception) {
            // Si falló la red, intenta con el último catálogo guardado.
            val cached = prefs.getString("storeCache", null)
            // The cache is used only when nothing is loaded yet; a catalogue already in memory is
            // kept and just flagged offline.
            if (store == null && cached != null) {
                // A cache that fails to parse leaves store null, which leads to the error message
                // below.
                store = runCatching { parseStore(cached) }.getOrNull()
            }
            if (store != null) {
                offline = true
            } else {
                error = "No pudimos conectar con la tienda.\nRevisa tu conexión a internet."
            }
        }
        // Runs after both the success and the fallback path, so the spinner always stops.
        loading = false
    }

    fun productoDe(id: String) = store?.products?.firstOrNull { it.id == id }

    // -- Carrito ------------------------------------------------------------

    fun agregar(id: String, cantidad: Int = 1) {
        // An id not in the catalogue gets a cap of 99.
        val maxStock = productoDe(id)?.stock ?: 99
        val actual = cart[id] ?: 0
        // The result never drops below 1, so agregar never removes an entry. With stock 5, holding
        // 4 and adding 3 gives 5; stock 0 still allows 1; stock 150 caps at 99.
        cart[id] = (actual + cantidad).coerceIn(1, maxStock.coerceAtLeast(1).coerceAtMost(99))
    }

    /** Agrega `qty` si se puede: false si no es cliente, el producto no está activo o no queda stock libre. */
    fun addToCart(producto: Product, qty: Int): Boolean {
        // With stock 0 or below the cart already "holds" all of it, so that case is refused too.
        if (!isClient || !producto.active || (cart[producto.id] ?: 0) >= producto.stock) return false
        // agregar may clamp qty to the stock, yet the call still reports true.
        agregar(producto.id, qty)
        return true
    }

    fun quitarUno(id: String) {
        val nuevo = (cart[id] ?: 0) - 1
        // Removing the last unit deletes the key, so the map never keeps a zero quantity.
        if (nuevo <= 0) cart.remove(id) else cart[id] = nuevo
    }

    fun eliminar(id: String) { cart.remove(id) }
    fun vaciar() { cart.clear() }

    /**
     * Counts every unit, including ids that are missing from the catalogue, which cartLines leaves
     * out.
     */
    val cartCount: Int get() = cart.values.sum()

    fun cartLines(): List<CartLine> {
        // Returns no lines before the catalogue loads, even if the cart has entries.
        val s = store ?: return emptyList()
        return cart.entries.mapNotNull { (id, qty) ->
            val p = s.products.firstOrNull { it.id == id } ?: return@mapNotNull null
            CartLine(p, qty)
        }
    }

    fun subtotal(): Double = cartLines().sumOf { it.total }

    // -- Pedido -------------------------------------------------------------

    /** Envía el pedido al backend, arma el mensaje de WhatsApp y limpia el carrito. */
    suspend fun enviarPedido(
        nombre: String,
        telefono: String,
        modo: String,
        direccion: String,
        pago: String,
        nota: String,
    ): OrderResult {
        // Fails before anything is sent if no catalogue is loaded.
        val s = store ?: error("Catálogo no cargado")
        val lineas = cartLines()

        val payload = JSONObject().apply {
            put("customer", JSONObject().apply {
                put("name", nombre)
                put("phone", telefono)
                put("mode", modo)
                put("address", direccion)
                put("payment", pago)
                put("note", nota)
            })
            put("items", JSONArray().apply {
                lineas.forEach { put(JSONObject().apply { put("id", it.product.id); put("qty", it.qty) }) }
            })
        }
        // If the post throws, the exception propagates, so the cart is kept and lastOrder stays
        // unchanged.
        val orderId = withContext(Dispatchers.IO) { Api.postOrder(payload) }

        // Totals use local catalogue prices. For example, a subtotal of 40.0 plus a delivery fee
        // of 5.0 gives a total of 45.0.
        val sub = lineas.sumOf { it.total }
        // Only the exact mode "envio" adds the fee; every other mode counts as store pickup.
        val envio = if (modo == "envio") s.settings.deliveryFee else 0.0
        val total = sub + envio

        val msg = buildString {
            append("*PEDIDO ${s.settings.storeName}* 🍻\n")
            append("N° $orderId\n\n")
            lineas.forEach { append("• ${it.qty} x ${it.product.name} — ${money(it.total)}\n") }
            append("\n")
            append("Subtotal: ${money(sub)}\n")
            if (modo == "envio") append("Envío: ${money(envio)}") else append("Recojo en tienda")
            append("\n*Total: ${money(total)}*\n\n")
            append("Nombre: $nombre\n")
            append("Teléfono: $telefono\n")
            if (modo == "envio" && direccion.isNotBlank()) append("Dirección: $direccion\n")
            append("Pago: $pago\n")
            if (nota.isNotBlank()) append("Nota: $nota\n")
        }.trim()

        // Uri.encode percent-encodes the message so its line breaks and symbols survive in the
        // query string.
        val link = "https://wa.me/${s.settings.whatsapp}?text=${Uri.encode(msg)}"
        return OrderResult(orderId, link).also {
            lastOrder = it
            vaciar()
        }
    }
}
