/*
 * Shared Compose building blocks for the store screens: a top bar with a back button and an
 * optional cart badge, a product card, a section header, and a helper that opens a URI outside the
 * app. AppTopBar takes the NavHostController and, when it is also given an AppState, adds
 * CartAction, which reads the cart count and navigates to the "carrito" route. ProductCard only
 * draws a product and reports taps through its onClick and onAdd callbacks, so the caller decides
 * what they do. SectionHeader draws its header row only when it has something to put in it, and
 * always draws its content afterwards.
 */
package com.dalnefen.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.dalnefen.app.data.Api
import com.dalnefen.app.data.AppState
import com.dalnefen.app.data.Product
import com.dalnefen.app.data.money
import com.dalnefen.app.ui.theme.naranja
import com.dalnefen.app.ui.theme.naranjaOsc
import com.dalnefen.app.ui.theme.rojoBtn
import com.dalnefen.app.ui.theme.texto
import com.dalnefen.app.ui.theme.textoSuave
import com.dalnefen.app.ui.theme.vino

/** Abre la URL fuera de la app (WhatsApp, navegador). */
fun abrirUrl(context: Context, url: String) {
    // The system chooses the receiving app from the URI. When no installed app matches,
    // startActivity throws ActivityNotFoundException to the caller.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/* ---------------- Barra superior de las pantallas internas ---------------- */

@Composable
fun AppTopBar(
    titulo: String,
    nav: NavHostController,
    state: AppState? = null,
    back: () -> Unit = { nav.popBackStack() },
) {
    // statusBarsPadding sits inside the Surface, so the vino background extends under the status
    // bar while the row's contents start below it.
    Surface(color = vino, shadowElevation = 4.dp) {
        Row(
            Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // back defaults to nav.popBackStack(). A screen can pass its own lambda to send the
            // user somewhere else.
            IconButton(onClick = back) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = Color.White)
            }
            // weight(1f) gives the title all the width left after the icons, so a long title
            // ellipsizes on one line instead of pushing the cart icon off the bar.
            Text(
                titulo,
                Modifier.weight(1f),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Screens that pass no state get a bar without the cart action.
            if (state != null) CartAction(state, nav)
        }
    }
}

/** Carrito con el número de unidades; la única entrada al carrito. */
@Composable
fun CartAction(state: AppState, nav: NavHostController) {
    // With zero units the badge slot is left empty, so the icon shows no "0".
    val cantidad = state.cartCount
    // The cart is opened by route name; no other navigation options are set here.
    IconButton(onClick = { nav.navigate("carrito") }) {
        BadgedBox(badge = {
            if (cantidad > 0) Badge(containerColor = naranja, contentColor = Color.White) { Text("$cantidad") }
        }) {
            Icon(Icons.Filled.ShoppingCart, contentDescription = "Carrito", tint = Color.White)
        }
    }
}

/* ---------------- Tarjeta de producto ---------------- */

@Composable
fun ProductCard(producto: Product, onClick: () -> Unit, onAdd: () -> Unit, modifier: Modifier = Modifier) {
    // The whole card calls onClick. The Agregar button handles its own click, so adding a product
    // does not also open it.
    Card(
        modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(1.dp),
    ) {
        Box {
            // The square crop gives every card in a grid row the same image height, whatever the
            // size of the source image.
            AsyncImage(
                Api.imageUrl(producto.image), producto.name,
                modifier = Modifier.fillMaxWidth().aspectRatio(1f),
                contentScale = ContentScale.Crop,
            )
            // The badge appears only when descuento is non-null; a value of 20 prints as "-20%" in
            // the top-left corner over the image.
            producto.descuento?.let { pct ->
                Surface(Modifier.align(Alignment.TopStart), RoundedCornerShape(bottomEnd = 10.dp), naranjaOsc) {
                    Text("-$pct%", Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Column(Modifier.padding(10.dp)) {
            // Setting both maxLines and minLines to 2 reserves two lines for every name, so cards
            // in the same row keep their prices aligned.
            Text(producto.name, color = texto, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, minLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.Bottom) {
                Text(money(producto.price), color = vino, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
                // The struck-through price is drawn only when oldPrice is non-null; it is not
                // compared with price.
                producto.oldPrice?.let {
                    Spacer(Modifier.width(6.dp))
                    Text(money(it), color = textoSuave, fontSize = 11.sp, textDecoration = TextDecoration.LineThrough)
                }
            }
            Spacer(Modifier.height(6.dp))
            // Adding is disabled for inactive products and for stock of 0 or below. Products whose
            // JSON had no stock parse as 99, so they stay addable.
            Button(
                onClick = onAdd,
                enabled = producto.active && producto.stock > 0,
                modifier = Modifier.fillMaxWidth().height(34.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = rojoBtn, contentColor = Color.White),
            ) { Text("Agregar", fontSize = 12.sp, fontWeight = FontWeight.Bold) }
        }
    }
}

/* ---------------- Encabezado de sección ---------------- */

@Composable
fun SectionHeader(
    subtitle: String? = null,
    onVerMas: (() -> Unit)? = null,
    titleContent: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit = {},
) {
    Column(Modifier.padding(vertical = 8.dp)) {
        // With no titleContent, subtitle or Ver más action, the header row is skipped entirely and
        // only the padded content remains.
        if (titleContent != null || subtitle != null || onVerMas != null) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // titleContent wins over subtitle when both are given, and weight(1f) pushes Ver
                // más to the right edge.
                Box(Modifier.weight(1f)) {
                    if (titleContent != null) titleContent()
                    else if (subtitle != null) Text(subtitle, color = texto, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                }
                if (onVerMas != null) {
                    Text(
                        "Ver más",
                        Modifier.clickable(onClick = onVerMas).padding(4.dp),
                        color = naranjaOsc,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
        // content is drawn whether or not the header row was.
        content()
    }
}
