/*
 * Renders the checkout summary from values the caller passes in: a row per cart line, then the
 * subtotal, a delivery row shown only in "envio" mode, and the total. No amount is computed here,
 * so the total shows whatever the caller passes, with or without the delivery row. Reading
 * modoState.value during composition makes a mode change recompose this and toggle that row.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnefen.app.data.CartLine
import com.dalnefen.app.data.money
import com.dalnefen.app.ui.theme.borde
import com.dalnefen.app.ui.theme.texto
import com.dalnefen.app.ui.theme.textoSuave
import com.dalnefen.app.ui.theme.vino

// Order summary shown inside the checkout card: lines, subtotal, optional delivery fee and total.
@Composable
internal fun ColumnScope.CheckoutSummaryContent(
    lineas: List<CartLine>,
    sub: Double,
    modoState: MutableState<String>,
    envio: Double,
    total: Double
) {
    Column(Modifier.padding(14.dp)) {
        // An empty list draws no line rows; the divider, subtotal and total still appear.
        for (l in lineas) {
            Row(Modifier.padding(vertical = 2.dp)) {
                // Weighting the name lets it fill the leftover width and cut off with an ellipsis,
                // so the price keeps its full width.
                Text("${l.qty} x ${l.product.name}", color = texto, fontSize = 13.sp, maxLines=1, overflow=TextOverflow.Ellipsis, modifier = Modifier.weight(1f)); Spacer(Modifier.width(8.dp))
                Text(money(l.total), color = texto, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        HorizontalDivider(Modifier.padding(vertical = 8.dp), color = borde)
        Row { Text("Subtotal", color = textoSuave, fontSize = 13.sp); Spacer(Modifier.weight(1f)); Text(money(sub), color = texto, fontSize = 13.sp) }
        // The comparison is exact and case-sensitive; any other mode value hides the delivery row.
        if (modoState.value == "envio") {
            Row(Modifier.padding(top = 2.dp)) { Text("Envío a domicilio", color = textoSuave, fontSize = 13.sp); Spacer(Modifier.weight(1f)); Text(money(envio), color = texto, fontSize = 13.sp) }
        }
        Row(Modifier.padding(top = 6.dp)) { Text("Total", color = texto, fontSize = 15.sp, fontWeight = FontWeight.Bold); Spacer(Modifier.weight(1f)); Text(money(total), color = vino, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold) }
    }
}
