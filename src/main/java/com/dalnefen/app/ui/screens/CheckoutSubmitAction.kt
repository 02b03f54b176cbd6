/*
 * Turns a checkout form into a no-argument action: each call clears the old error, checks name,
 * phone and delivery address in that order, and either shows the first failure or marks the form
 * as sending and launches the coroutine block built by submitCheckout in the given scope.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalnefen.app.data.AppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Valida los datos del pedido y, si son correctos, despacha el envio
// con scope.launch (que ejecuta submitCheckout).
internal class CheckoutSubmitAction(
    private val scope: CoroutineScope,
    private val errorMsg: MutableState<String?>,
    private val telefono: MutableState<String>,
    private val nombre: MutableState<String>,
    private val modo: MutableState<String>,
    private val direccion: MutableState<String>,
    private val enviando: MutableState<Boolean>,
    private val state: AppState,
    private val nav: NavHostController,
    private val pago: MutableState<String>,
    private val nota: MutableState<String>
) : () -> Unit {

    override fun invoke() = submit()

    private fun submit() {
        // Clears any earlier message so a stale error does not stay after a valid submit.
        errorMsg.value = null
        // The trimmed phone is used for both the check and the submit, so " 12345 " becomes 5
        // characters and fails.
        val tel = telefono.value.trim()
        when {
            nombre.value.isBlank() -> { errorMsg.value = "Escribe tu nombre"; return }
            tel.length < 6 -> { errorMsg.value = "Escribe un teléfono válido"; return }
            // The address is required only when the mode is exactly "envio".
            modo.value == "envio" && direccion.value.isBlank() -> {
                errorMsg.value = "Escribe tu dirección de entrega"; return
            }
        }
        enviando.value = true
        // Only the phone goes in as a fixed String; the other fields go in as MutableState
        // objects.
        scope.launch(block = submitCheckout(state, tel, nav, nombre, modo, direccion, pago, nota, errorMsg, enviando))
    }
}
