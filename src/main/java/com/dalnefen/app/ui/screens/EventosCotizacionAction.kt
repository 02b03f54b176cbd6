/*
 * Turns the quantity map, the suggested bottle counts and the contact fields into a plain-text
 * event quote, then opens a WhatsApp link that carries it. The only shared state is the Compose
 * state objects it reads; it changes none of them.
 */
package com.dalnefen.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.dalnefen.app.data.StoreData
import com.dalnefen.app.data.money
import com.dalnefen.app.ui.abrirUrl

internal class EventosCotizacionAction(private val cotiza: SnapshotStateMap<String, Int>, private val store: StoreData, private val context: Context, private val personasN: Int, private val horasN: Int, private val calculo: List<CalculoCat>, private val nombres: MutableState<String>, private val apellidos: MutableState<String>, private val telefono: MutableState<String>, private val correo: MutableState<String>) : () -> Unit {
        override fun invoke() {
            // Ids with no matching store product are dropped, so both the message and the total
            // cover only known products.
            val items = cotiza.mapNotNull { (id, qty) ->
                store.products.find { it.id == id }?.let { it to qty }
            }
            // Example: price 10 with quantity 3 plus price 5 with quantity 2 gives 30 + 10 = 40.
            val total = items.sumOf { (p, q) -> p.price * q }
            val msg = buildString {
                appendLine("*COTIZACIÓN DE EVENTO — ${store.settings.storeName}*")
                // The outer trim drops the stray space when either name part is blank.
                appendLine("Nombre: ${"${nombres.value.trim()} ${apellidos.value.trim()}".trim()}")
                appendLine("Teléfono: ${telefono.value.trim()}")
                if (correo.value.isNotBlank()) appendLine("Correo: ${correo.value.trim()}")
                appendLine("Evento: $personasN persona(s) · $horasN hora(s)")
                appendLine("------------------------")
                appendLine("Cálculo sugerido:")
                // Singular "botella" only for exactly 1; zero takes the plural.
                calculo.forEach { appendLine("• ${it.cat.name}: ${it.botellas} ${if (it.botellas == 1) "botella" else "botellas"}") }
                if (items.isNotEmpty()) {
                    appendLine("------------------------")
                    appendLine("Productos elegidos:")
                    items.forEach { (p, q) -> appendLine("• ${q}x ${p.name} — ${money(p.price * q)}") }
                    appendLine("*Total referencial: ${money(total)}*")
                }
            }.trim()
            // Only the message is URL-encoded; the configured number goes into the path unchanged.
            val wa = "https://wa.me/${store.settings.whatsapp}?text=${Uri.encode(msg)}"
            abrirUrl(context, wa)
        }
    }
