/*
 * Shows the cart. Each line from state.cartLines() becomes a card with the product image, its
 * name, the line total and buttons to take one, add one or delete the line. A bottom bar holds the
 * summary built from state.subtotal() and the store's minOrder. When there are no lines, the
 * bottom bar is dropped and the list is replaced by an empty message with a button that goes back
 * to the menu. The button actions come from CartItemDecrementAction, CartItemIncrementAction,
 * CartItemRemoveAction and PopToHomeAction; this screen only wires them to its controls.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.dalnefen.app.data.Api
import com.dalnefen.app.data.AppState
import com.dalnefen.app.data.StoreData
import com.dalnefen.app.data.money
import com.dalnefen.app.ui.AppTopBar
import com.dalnefen.app.ui.theme.crema
import com.dalnefen.app.ui.theme.rojoBtn
import com.dalnefen.app.ui.theme.texto
import com.dalnefen.app.ui.theme.textoSuave
import com.dalnefen.app.ui.theme.vino

@Composable
fun CartScreen(state: AppState, store: StoreData, nav: NavHostController) {
    // lineas is read once per composition and drives both the bottom bar and the body, so both
    // agree on whether the cart is empty.
    val lineas = state.cartLines()
    // The top bar gets no state, so the cart icon does not appear on the cart screen itself.
    Scaffold(
        topBar = { AppTopBar("Mi carrito", nav) },
        bottomBar = {
            if (lineas.isNotEmpty()) {
                // CartSummaryContent(...) builds a composable function, and the trailing () calls
                // it in place. minOrder is 0.0 when the settings omitted it.
                Surface(color = Color.White, shadowElevation = 12.dp) {
                    CartSummaryContent(state.subtotal(), store.settings.minOrder, store, nav)()
                }
            }
        },
        containerColor = crema,
    ) { pad ->
        if (lineas.isEmpty()) {
            // pad keeps the message clear of the top bar. This branch has no bottom bar to avoid.
            Column(
                Modifier.padding(pad).fillMaxSize().padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Tu carrito está vacío", color = texto, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(16.dp))
                // PopToHomeAction(nav) supplies the whole click handler.
                Button(
                    onClick = PopToHomeAction(nav),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = rojoBtn, contentColor = Color.White),
                ) { Text("Ver el menú", fontWeight = FontWeight.Bold) }
            }
        } else LazyColumn(
            Modifier.padding(pad).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Items are keyed by product id, so each product may appear at most once among the
            // lines. A repeated key makes LazyColumn throw.
            items(lineas, key = { it.product.id }) { linea ->
                Card(
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(1.dp),
                ) {
                    Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        AsyncImage(
                            Api.imageUrl(linea.product.image), linea.product.name,
                            modifier = Modifier.size(56.dp).clip(RoundedCornerShape(10.dp)),
                            contentScale = ContentScale.Crop,
                        )
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text(linea.product.name, color = texto, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                            // This shows the line's total, not the unit price.
                            Text(money(linea.total), color = vino, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                        // Minus, plus and delete each get an action built for this line's product,
                        // and the actions are rebuilt on every composition.
                        IconButton(onClick = CartItemDecrementAction(state, linea.product), modifier = Modifier.size(32.dp)) {
                            Icon(Icons.Filled.Remove, "Quitar uno", tint = texto)
                        }
                        // The quantity sits between the minus and plus buttons.
                        Text("${linea.qty}", color = texto, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        IconButton(onClick = CartItemIncrementAction(state, linea.product), modifier = Modifier.size(32.dp)) {
                            Icon(Icons.Filled.Add, "Agregar uno", tint = texto)
                        }
                        // The delete icon uses textoSuave, which sets it apart from the quantity
                        // controls in the texto color.
                        IconButton(onClick = CartItemRemoveAction(state, linea.product), modifier = Modifier.size(32.dp)) {
                            Icon(Icons.Filled.Delete, "Eliminar", tint = textoSuave)
                        }
                    }
                }
            }
        }
    }
}
