/*
 * Shows one product, looked up by id in the store data: its square image, an optional discount
 * badge, category, current and previous price, savings, description and stock. A bottom bar lets
 * the user add the product to the cart or order. The quantity lives in remembered state and only
 * clients can change it. The add button launches a coroutine that calls state.addToCart and
 * reports the outcome in a snackbar. If the id matches no product, the screen pops the back stack
 * once and draws nothing.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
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
import com.dalnefen.app.ui.theme.naranjaOsc
import com.dalnefen.app.ui.theme.rojoBtn
import com.dalnefen.app.ui.theme.texto
import com.dalnefen.app.ui.theme.textoSuave
import com.dalnefen.app.ui.theme.verde
import com.dalnefen.app.ui.theme.vino
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductScreen(state: AppState, store: StoreData, nav: NavHostController, id: String) {
    val producto = store.products.find { it.id == id }
    // Unknown product id: leave the screen
    if (producto == null) { LaunchedEffect(Unit) { nav.popBackStack() }; return }
    // The category may be null when its id matches nothing; the category line at the top of the
    // details column is then skipped.
    val cat = store.categories.find { it.id == producto.categoryId }
    // Starts at 1 and survives recomposition through remember. Only the stepper lambdas change it,
    // so for non-clients it stays 1.
    var qty by remember { mutableIntStateOf(1) }
    val snack = remember { SnackbarHostState() }
    // The scope is needed because showSnackbar is a suspend function and cannot be called directly
    // from the click handler.
    val scope = rememberCoroutineScope()
    Scaffold(
        topBar = { AppTopBar("Producto", nav, state) },
        bottomBar = {
            Surface(color = Color.White, shadowElevation = 12.dp) {
                Column(Modifier.padding(12.dp)) {
                    // The quantity stepper appears only for clients.
                    if (state.isClient) Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                        Text("Cantidad", fontSize = 13.sp)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Decrement stops at 1, so the quantity never reaches zero.
                            Surface(onClick = { if (qty > 1) qty -= 1 }, shape = CircleShape, color = rojoBtn.copy(0.08f)) { Box(Modifier.size(32.dp), contentAlignment = Alignment.Center, ) { Text("−", fontWeight = FontWeight.Bold, color = rojoBtn) } }
                            Text("$qty", Modifier.width(36.dp), textAlign = TextAlign.Center, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                            // Increment is capped by the product's stock alone; with stock 3, taps
                            // take qty from 1 to 3 and then do nothing. Units already in the cart
                            // are not counted here.
                            Surface(onClick = { if (qty < producto.stock) qty += 1 }, shape = CircleShape, color = verde.copy(0.1f)) { Box(Modifier.size(32.dp), contentAlignment = Alignment.Center) { Text("+", fontWeight = FontWeight.Bold, color = verde) } }
                        }
                    }
                    // The button is disabled for inactive products or zero stock, whatever the
                    // quantity.
                    val enabled = producto.active && producto.stock > 0
                    Button(
                        onClick = {
                            scope.launch {
                                // Read before addToCart so it reflects the cart as it was before
                                // this tap. With stock 5 and 5 already in the cart, this is true;
                                // with no cart entry for the id, the comparison is false.
                                val agotado = state.isClient && state.cart[producto.id] == producto.stock
                                val ok = state.addToCart(producto, qty)
                                // Picks the message when the add fails. Non-clients are told to
                                // enter as the demo client. Clients whose cart already held all
                                // the stock get the full-cart text, and any other failure reads as
                                // no stock. On success, the wording says cart for clients and
                                // order otherwise.
                                val msg = if (!ok) (if (!state.isClient) "Entrá como cliente demo para comprar" else if (agotado) "Ya tenés todo el stock en el carrito" else "Sin stock disponible")
                                          else if (state.isClient) "Agregado al carrito ✓" else "Agregado al pedido ✓"
                                // Suspends until the snackbar is dismissed or times out; each tap
                                // runs in its own coroutine.
                                snack.showSnackbar(msg)
                            }
                        },
                        enabled = enabled,
                        modifier = Modifier.fillMaxWidth().padding(top = if (state.isClient) 8.dp else 0.dp).heightIn(min = 52.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(vino, contentColor = crema)
                    ) {
                        Text(
                            if (state.isClient) "🛒 Agregar al carrito · ${money(producto.price * qty)}" else "Agregar al pedido · ${money(producto.price)}",
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snack) },
        containerColor = crema
    ) { inner ->
        Column(Modifier.padding(inner).fillMaxSize().verticalScroll(rememberScrollState())) {
            Box {
                // The image URL comes from Api.imageUrl; the image is kept square by the 1:1
                // aspect ratio and cropped to fill it.
                AsyncImage(
                    model = Api.imageUrl(producto.image),
                    contentDescription = producto.name,
                    modifier = Modifier.fillMaxWidth().aspectRatio(1f),
                    contentScale = ContentScale.Crop
                )
                // The badge is drawn over the image's top-left corner only when a discount
                // percentage is present.
                producto.descuento?.let { pct ->
                    Surface(Modifier.align(Alignment.TopStart), RoundedCornerShape(bottomEnd = 12.dp), naranjaOsc) {
                        Text("⭐ $pct% OFF", Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            Column(Modifier.padding(16.dp)) {
                cat?.let { Text("${it.icon} ${it.name}", color = textoSuave, fontSize = 12.sp, fontWeight = FontWeight.Medium); Spacer(Modifier.height(4.dp)) }
                Text(producto.name, color = texto, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
                    Text(money(producto.price), color = vino, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
                    // The previous price is shown struck through, next to the current one, only
                    // when oldPrice exists.
                    producto.oldPrice?.let {
                        Spacer(Modifier.width(10.dp))
                        Text(money(it), color = textoSuave, fontSize = 15.sp, textDecoration = TextDecoration.LineThrough, modifier = Modifier.padding(bottom = 3.dp))
                    }
                }
                producto.oldPrice?.let {
                    Spacer(Modifier.height(6.dp))
                    Surface(shape = RoundedCornerShape(8.dp), color = Color(0xFFFFF3CD)) {
                        // Savings are oldPrice minus price: 1500 and 1200 give money(300). The
                        // value is not clamped, so a lower oldPrice yields a negative figure.
                        Text("Ahorrás ${money(it - producto.price)}", Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = Color(0xFFE65100), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Spacer(Modifier.height(14.dp))
                // The whole description block, heading and trailing spacer included, is skipped
                // for blank text.
                if (producto.description.isNotBlank()) {
                    Text("Descripción", color = texto, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    Text(producto.description, color = textoSuave, fontSize = 14.sp, lineHeight = 20.sp)
                    Spacer(Modifier.height(14.dp))
                }
                // Both the text and the colour switch on stock > 0, the same test used in the
                // button's enabled rule.
                Text(
                    if (producto.stock > 0) "✔ Stock disponible: ${producto.stock} unidades" else "✖ Sin stock por ahora",
                    color = if (producto.stock > 0) verde else rojoBtn,
                    fontSize = 13.sp, fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
