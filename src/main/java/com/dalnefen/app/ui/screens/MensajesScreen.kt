/*
 * Lists the store's messages as tappable cards. An optional first card holds the settings'
 * promoText, followed by one card per banner. Every card navigates: the promo card goes to
 * "promos", and each banner goes to its link route, or to "promos" when that link is blank.
 * Mensaje draws one card and leaves out the kicker and detail lines when they are blank.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.dalnefen.app.data.StoreData
import com.dalnefen.app.ui.AppTopBar
import com.dalnefen.app.ui.theme.crema
import com.dalnefen.app.ui.theme.naranjaOsc
import com.dalnefen.app.ui.theme.texto
import com.dalnefen.app.ui.theme.textoSuave

/** Lo que la tienda les dice a sus clientes: el texto de promoción y cada banner. */
@Composable
fun MensajesScreen(store: StoreData, nav: NavHostController) {
    // Banners are keyed by id, so two banners with the same id make LazyColumn throw. Several
    // banners whose JSON had no id all parse to the same empty id.
    Scaffold(topBar = { AppTopBar("Mensajes", nav) }, containerColor = crema) { pad ->
        LazyColumn(
            Modifier.padding(pad).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // A blank promoText skips this card. It has no kicker and an empty detail, so Mensaje
            // draws only its title.
            if (store.settings.promoText.isNotBlank()) {
                item { Mensaje(null, store.settings.promoText, "") { nav.navigate("promos") } }
            }
            // Tocar un banner hace lo mismo que en el carrusel del inicio.
            items(store.banners, key = { it.id }) { b ->
                Mensaje(b.kicker, b.heading, b.subheading) { nav.navigate(b.link.ifBlank { "promos" }) }
            }
        }
    }
}

@Composable
private fun Mensaje(kicker: String?, titulo: String, detalle: String, onClick: () -> Unit) {
    // The whole card is the click target.
    Card(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(Modifier.padding(14.dp)) {
            // kicker is null for the promo card and may be empty for a banner; in both cases the
            // line is omitted.
            if (!kicker.isNullOrBlank()) Text(kicker, color = naranjaOsc, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Text(titulo, color = texto, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            if (detalle.isNotBlank()) Text(detalle, color = textoSuave, fontSize = 13.sp)
        }
    }
}
