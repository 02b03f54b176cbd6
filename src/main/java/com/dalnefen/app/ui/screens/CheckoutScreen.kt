/*
 * Collects the buyer's details for an order and sends it. CheckoutScreen keeps each form field in
 * a remembered MutableState and computes the subtotal and total from the cart lines. It hands
 * those same state holders to CheckoutSubmitAction, which builds the button's onClick.
 * submitCheckout is a suspend block that sends the order through state.enviarPedido; on success it
 * navigates to "exito" with everything above "home" popped, and on failure it shows the
 * exception's message as the on-screen error. Opciones renders single-choice chips that write the
 * chosen value straight into a MutableState.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.dalnefen.app.data.AppState
import com.dalnefen.app.data.StoreData
import com.dalnefen.app.ui.AppTopBar
import com.dalnefen.app.ui.theme.crema
import com.dalnefen.app.ui.theme.rojoBtn
import com.dalnefen.app.ui.theme.texto
import com.dalnefen.app.ui.theme.vino
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each string is both the stored value and the chip label, and the first one is preselected.
 */
private val PAGOS = listOf("Efectivo", "Yape", "Tarjeta")

@Composable
fun CheckoutScreen(state: AppState, store: StoreData, nav: NavHostController) {
    // remember without keys keeps these values across recompositions, but not when the screen
    // leaves composition or the activity is recreated.
    val nombre = remember { mutableStateOf("") }
    val telefono = remember { mutableStateOf("") }
    // modo holds "recojo" or "envio". Only "envio" adds the delivery fee and shows the address
    // field.
    val modo = remember { mutableStateOf("recojo") }
    val direccion = remember { mutableStateOf("") }
    val pago = remember { mutableStateOf(PAGOS.first()) }
    val nota = remember { mutableStateOf("") }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val enviando = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    val lineas = state.cartLines()
    val sub = lineas.sumOf { it.total }
    val envio = store.settings.deliveryFee
    // Lines totalling 36.00 and 12.50 give a sub of 48.50. With modo set to "envio" and a
    // deliveryFee of 5.00, the total is 53.50.
    val total = if (modo.value == "envio") sub + envio else sub

    Scaffold(topBar = { AppTopBar("Finalizar compra", nav) }, containerColor = crema) { pad ->
        Column(
            Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            OutlinedTextField(nombre.value, { nombre.value = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("Nombre") })
            OutlinedTextField(
                telefono.value, { telefono.value = it }, Modifier.fillMaxWidth(), singleLine = true,
                label = { Text("Teléfono") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
            Text("Entrega", color = texto, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Opciones(listOf("recojo" to "Recojo en tienda", "envio" to "Envío a domicilio"), modo)
            // Switching back to recojo hides the field, but whatever was typed in direccion stays
            // and is still passed on submit.
            if (modo.value == "envio") {
                OutlinedTextField(direccion.value, { direccion.value = it }, Modifier.fillMaxWidth(), label = { Text("Dirección de entrega") })
            }
            Text("Pago", color = texto, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Opciones(PAGOS.map { it to it }, pago)
            OutlinedTextField(nota.value, { nota.value = it }, Modifier.fillMaxWidth(), label = { Text("Nota (opcional)") })
            // A null errorMsg draws nothing, and a new error replaces the previous one.
            errorMsg.value?.let { Text(it, color = rojoBtn, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
            Card(
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(1.dp),
            ) { CheckoutSummaryContent(lineas, sub, modo, envio, total) }
            // The button is disabled while enviando is true. submitCheckout's finally resets
            // enviando, so the button is enabled again after either a success or a failure.
            Button(
                onClick = CheckoutSubmitAction(scope, errorMsg, telefono, nombre, modo, direccion, enviando, state, nav, pago, nota),
                enabled = !enviando.value,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = rojoBtn, contentColor = Color.White),
            ) { Text(if (enviando.value) "Enviando…" else "Confirmar pedido", fontWeight = FontWeight.Bold) }
            // This spacer takes the height of the navigation bar, so the button is not hidden
            // behind it when the form is scrolled to the end.
            Spacer(Modifier.navigationBarsPadding())
        }
    }
}

/** Chips de una sola elección: cada opción es (valor, etiqueta). */
@Composable
private fun Opciones(opciones: List<Pair<String, String>>, elegido: MutableState<String>) {
    // onClick always assigns the value instead of toggling it, so tapping a selected chip keeps it
    // selected and exactly one option stays chosen.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        opciones.forEach { (valor, etiqueta) ->
            FilterChip(
                selected = elegido.value == valor, onClick = { elegido.value = valor },
                label = { Text(etiqueta) },
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = Color.White, labelColor = texto,
                    selectedContainerColor = vino, selectedLabelColor = Color.White,
                ),
            )
        }
    }
}

/** Envía el pedido; al terminar bien va a "exito" dejando "home" debajo. */
internal fun submitCheckout(
    state: AppState,
    tel: String,
    nav: NavHostController,
    nombre: MutableState<String>,
    modo: MutableState<String>,
    direccion: MutableState<String>,
    pago: MutableState<String>,
    nota: MutableState<String>,
    errorMsg: MutableState<String?>,
    enviando: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = {
    try {
        // tel arrives as a plain String, while the other fields are read from their states at this
        // call, so edits typed during the send are not included.
        state.enviarPedido(nombre.value, tel, modo.value, direccion.value, pago.value, nota.value)
        // Navigation must run on the main thread, whichever dispatcher this scope resumes on.
        withContext(Dispatchers.Main) { nav.navigate("exito") { popUpTo("home") } }
    } catch (e: Exception) {
        // An exception with no message shows the fallback text instead.
        errorMsg.value = e.message ?: "No se pudo enviar el pedido"
    } finally {
        // finally also runs after a successful navigation, so enviando is cleared even though the
        // screen has already moved on.
        enviando.value = false
    }
}
