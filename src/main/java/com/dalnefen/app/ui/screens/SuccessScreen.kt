/*
 * Shows the confirmation screen after an order is placed, reading the most recent order from the
 * shared AppState. When that order exists, it shows the order id and a WhatsApp button that opens
 * the order's waUrl. A back button is always shown and pops the navigation stack back to the
 * "home" route.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.dalnefen.app.data.AppState
import com.dalnefen.app.ui.abrirUrl
import com.dalnefen.app.ui.theme.crema
import com.dalnefen.app.ui.theme.texto
import com.dalnefen.app.ui.theme.textoSuave
import com.dalnefen.app.ui.theme.verdeWsp

@Composable
fun SuccessScreen(state: AppState, nav: NavHostController) {
    // Captured here during composition because the onClick lambdas run outside the composable
    // scope and cannot read LocalContext themselves.
    val context = LocalContext.current
    // Read once per composition; when it is null, the id line and the WhatsApp button are both
    // skipped, leaving only the message and the back button.
    val order = state.lastOrder

    Box(Modifier.fillMaxSize().background(crema), contentAlignment = Alignment.Center) {
        Column(Modifier.padding(28.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.Filled.CheckCircle, null, Modifier.size(96.dp), tint = verdeWsp)
            Spacer(Modifier.height(16.dp))
            Text("¡Pedido recibido! 🎉", color = texto, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            if (order != null) {
                Spacer(Modifier.height(6.dp))
                Text("N° de pedido: ${order.id}", color = textoSuave, fontSize = 13.sp)
            }
            Spacer(Modifier.height(12.dp))
            Text(
                "Tu pedido ya llegó a la tienda. Envíanos el resumen por WhatsApp para coordinar la entrega.",
                color = textoSuave, fontSize = 14.sp, textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(24.dp))
            if (order != null) {
                // The button exists only when there is an order, so the lambda can use order.waUrl
                // without a null check.
                Button(
                    onClick = { abrirUrl(context, order.waUrl) },
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = verdeWsp, contentColor = Color.White),
                ) { Text("AVISAR POR WHATSAPP", fontWeight = FontWeight.Bold) }
                // Kept inside the if so the gap above the back button disappears along with the
                // WhatsApp button.
                Spacer(Modifier.height(10.dp))
            }
            // With inclusive = false, every destination above "home" is removed and "home" itself
            // stays on top; if "home" is not on the back stack, nothing is popped.
            OutlinedButton(
                onClick = { nav.popBackStack("home", inclusive = false) },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp),
            ) { Text("VOLVER AL MENÚ", fontWeight = FontWeight.Bold) }
        }
    }
}
