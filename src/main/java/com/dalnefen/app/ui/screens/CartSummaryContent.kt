/*
 * Renders the cart's bottom summary as a composable callback built from a subtotal, a minimum
 * order amount, store settings and a nav controller. One comparison of sub against minimo drives
 * both the warning banner and whether checkout can be pressed, so the two never disagree. Every
 * amount goes through money for display, and nothing here changes cart state.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.dalnefen.app.data.StoreData
import com.dalnefen.app.data.money
import com.dalnefen.app.ui.theme.rojoBtn
import com.dalnefen.app.ui.theme.textoSuave
import com.dalnefen.app.ui.theme.vino

/** Resumen inferior del carrito: subtotal, aviso de pedido mínimo y botón para ir al checkout. */
internal class CartSummaryContent(
    private val sub: Double,
    private val minimo: Double,
    private val store: StoreData,
    private val nav: NavHostController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp)) {
            // The banner shows only below the minimum. For example, sub 18.0 with minimo 20.0
            // shows it, while sub of exactly 20.0 hides it because the test is strict.
            if (sub < minimo) {
                Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = Color(0xFFFFF3CD)) {
                    Text(
                        "El pedido mínimo es ${money(minimo)}",
                        modifier = Modifier.padding(10.dp),
                        color = Color(0xFF7A5C00),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                    )
                }
                // This spacer sits inside the if, so the gap before the subtotal row exists only
                // when the banner does.
                Spacer(Modifier.height(8.dp))
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Subtotal", color = textoSuave, fontSize = 14.sp)
                // The weighted spacer takes the leftover width, which pushes the amount to the
                // row's right edge.
                Spacer(Modifier.weight(1f))
                Text(money(sub), color = vino, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
            }
            // The delivery fee is only mentioned here and is not added to sub, so the shown
            // subtotal excludes it.
            Text(
                "El envío (${money(store.settings.deliveryFee)}) se agrega si eliges delivery.",
                color = textoSuave,
                fontSize = 11.sp,
            )
            Spacer(Modifier.height(10.dp))
            // Enabled exactly when the banner is hidden, so equal amounts such as 20.0 against
            // 20.0 allow checkout.
            Button(
                onClick = { nav.navigate("checkout") },
                enabled = sub >= minimo,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = rojoBtn,
                    contentColor = Color.White,
                ),
            ) {
                // A null contentDescription marks the icon as decorative, since the button text
                // already labels the action.
                Icon(Icons.Filled.LockOpen, null, Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text("Finalizar compra", fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
