/*
 * Runs a three-step event quote flow. Step one takes event hours, guest count and drink
 * categories, step two takes contact details, and step three estimates bottles per category, lets
 * the user build a product list and send it. EventosScreen owns every piece of state and passes
 * values and callbacks down to the three stateless step composables, so each step only reads what
 * it is given and reports edits upward. The step counter decides which step is drawn, and both
 * back paths lower it before leaving the screen. The quote map in step three is edited in place by
 * PasoResultados and MiniProducto.
 */
package com.dalnefen.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.dalnefen.app.data.Api
import com.dalnefen.app.data.Product
import com.dalnefen.app.data.StoreData
import com.dalnefen.app.data.money
import com.dalnefen.app.ui.AppTopBar
import com.dalnefen.app.ui.theme.crema
import com.dalnefen.app.ui.theme.rojoBtn
import com.dalnefen.app.ui.theme.texto
import com.dalnefen.app.ui.theme.textoSuave
import com.dalnefen.app.ui.theme.verdeWsp
import com.dalnefen.app.ui.theme.vino
import kotlin.math.ceil
import kotlin.math.max

/**
 * Hero image URL loaded by AsyncImage at the top of step one.
 */
private const val IMG_HERO =
    "https://images.unsplash.com/photo-1530103862676-de8c9debad1d?auto=format&fit=crop&w=1000&q=70"

/** Tragos estándar por botella al estimar cantidades. */
private fun tragosPorBotella(catId: String): Int = when (catId) {
    "cervezas" -> 1
    "vinos" -> 5
    else -> 15
}

/** Calculadora de botellas / cotizador de eventos. */
@Composable
fun EventosScreen(store: StoreData, nav: NavHostController) {
    // Current step: 1 and 2 select their screens and any other value shows results, so the counter
    // only needs to move by one in either direction.
    val paso = remember { mutableIntStateOf(1) }
    // Paso 1
    val horas = remember { mutableStateOf("") }
    val personas = remember { mutableStateOf("") }
    // Selected category ids, in the order the chips were tapped. Each id appears at most once
    // because the toggle removes it if it is already present.
    val elegidas = remember { mutableStateListOf<String>() }
    // Paso 2
    val nombres = remember { mutableStateOf("") }
    val apellidos = remember { mutableStateOf("") }
    val telefono = remember { mutableStateOf("") }
    val correo = remember { mutableStateOf("") }
    val acepta = remember { mutableStateOf(false) }
    // Paso 3: cantidades a cotizar por productId
    val cotiza = remember { mutableStateMapOf<String, Int>() }

    // Captured here because the send action built in step three needs a Context outside
    // composition.
    val context = LocalContext.current
    // The fields hold digits only, so toIntOrNull fails only on an empty string or a number too
    // large for Int. Both cases become 0, which keeps formOk false.
    val horasN = horas.value.toIntOrNull() ?: 0
    val personasN = personas.value.toIntOrNull() ?: 0
    // Gates step one: at least one hour, one person and one category. This also keeps
    // elegidas.size from being zero when it is used as a divisor in step three.
    val formOk = horasN >= 1 && personasN >= 1 && elegidas.isNotEmpty()
    // Gates step two. Only name, phone and consent are checked; surname and email may be blank.
    // Trimming stops a name of spaces from passing.
    val datosOk = nombres.value.trim().length >= 2 &&
        telefono.value.trim().length >= 6 && acepta.value
    // While past step one, system back moves one step back instead of leaving. At step one it is
    // disabled, so the normal back navigation applies, matching the top bar's back action.
    BackHandler(enabled = paso.intValue > 1) { paso.intValue -= 1 }

    Scaffold(
        topBar = { AppTopBar("Cotiza tu evento 🎉", nav, back = { if (paso.intValue > 1) paso.intValue -= 1 else nav.popBackStack() }) },
        containerColor = crema
    ) { pad ->
        when (paso.intValue) {
            // The input callbacks strip every non-digit, so a pasted "1,5" becomes "15" and never
            // reaches toIntOrNull as a decimal.
            1 -> PasoEvento(
                pad, horas.value, personas.value, elegidas, store, formOk,
                { horas.value = it.filter { c -> c.isDigit() } }, { personas.value = it.filter { c -> c.isDigit() } },
                { id -> if (elegidas.contains(id)) elegidas.remove(id) else elegidas += id },
                { paso.intValue = 2 }
            )
            // Field values are stored exactly as typed. Trimming happens only in the datosOk
            // check.
            2 -> PasoDatos(
                pad, nombres.value, apellidos.value, telefono.value, correo.value, acepta.value, datosOk,
                { nombres.value = it },
                { apellidos.value = it }, { telefono.value = it }, { correo.value = it }, { acepta.value = it },
                { paso.intValue = 3 }
            )
            else -> {
                // Total drinks (hours times guests) split evenly across the chosen categories.
                // Example: 4 hours and 10 guests with two categories gives 40 / 2 = 20.0 drinks
                // each.
                val porCategoria = (horasN * personasN).toDouble() / elegidas.size
                // Selected ids with no matching category in the store are dropped, so the result
                // may have fewer cards than chips chosen. Each card shows at most four products of
                // that category, featured ones first.
                val calculo = elegidas.mapNotNull { id ->
                    store.categories.find { it.id == id }?.let { cat ->
                        val botellas = max(1, ceil(porCategoria / tragosPorBotella(id)).toInt())
                        // Bottles come from ceil(drinks / drinks-per-bottle): with 20.0 drinks,
                        // "vinos" needs ceil(20/5) = 4, "cervezas" needs 20 and any other category
                        // needs ceil(20/15) = 2. The max keeps the count at one or more even if
                        // the ratio is zero.
                        CalculoCat(
                            cat, botellas,
                            store.productsOf(cat)
                                .sortedByDescending { it.featured }.take(4)
                        )
                    }
                }
                // The results step receives the bottle calculation and the live quote map, so
                // additions and removals there recompose this branch and recompute calculo from
                // the same inputs.
                PasoResultados(
                    pad, personasN, horasN, calculo, cotiza, store,
                    // The action reads the contact fields' current values when the button is
                    // pressed, not when the step first composed.
                    EventosCotizacionAction(
                        cotiza, store, context, personasN, horasN, calculo,
                        nombres, apellidos, telefono, correo
                    )
                )
            }
        }
    }
}

// ---- Paso 1: datos del evento y bebidas a mezclar ----
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PasoEvento(
    pad: PaddingValues, horas: String, personas: String, elegidas: List<String>,
    store: StoreData, formOk: Boolean, onHoras: (String) -> Unit, onPersonas: (String) -> Unit,
    onToggle: (String) -> Unit, onNext: () -> Unit
) {
    // Scaffold padding is applied before scrolling and the 16 dp inner padding after, so the
    // content clears the top bar and keeps its margins inside the scrolled area.
    Column(
        Modifier
            .padding(pad)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        // Fixed 140 dp banner cropped to fill its width regardless of the image's aspect ratio.
        AsyncImage(
            model = IMG_HERO, contentDescription = "Evento",
            modifier = Modifier.fillMaxWidth().height(140.dp).clip(RoundedCornerShape(16.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.height(16.dp))
        Text("Descubre cuántas botellas necesitas para tu evento.", color = texto, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        // The numeric keyboard is only a hint. The digit filter in EventosScreen's callback still
        // enforces digits.
        OutlinedTextField(
            value = horas, onValueChange = onHoras, modifier = Modifier.fillMaxWidth(),
            label = { Text("Horas del evento") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true
        )
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(
            value = personas, onValueChange = onPersonas, modifier = Modifier.fillMaxWidth(),
            label = { Text("Número de personas") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true
        )
        Spacer(Modifier.height(18.dp))
        Text("¿Qué bebidas quieres para tu evento?", color = texto, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text("¡Elige las que quieras!", color = textoSuave, fontSize = 12.sp)
        Spacer(Modifier.height(6.dp))
        // FlowRow wraps the chips onto new lines, so any number of store categories fits the
        // screen width.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            store.categories.forEach { cat ->
                val sel = elegidas.contains(cat.id)
                // Selection is derived from elegidas on each recomposition. Tapping only reports
                // the id upward and the parent toggles it.
                FilterChip(
                    selected = sel, onClick = { onToggle(cat.id) },
                    label = { Text("${cat.icon} ${cat.name}") },
                    colors = FilterChipDefaults.filterChipColors(
                        containerColor = Color.White, labelColor = texto,
                        selectedContainerColor = vino, selectedLabelColor = Color.White
                    )
                )
            }
        }
        Spacer(Modifier.height(22.dp))
        // Stays disabled until formOk holds, which keeps step two from being reached with zero
        // hours, guests or categories.
        Button(
            onClick = onNext, modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = formOk, shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = rojoBtn, contentColor = Color.White)
        ) { Text("Continuar", fontWeight = FontWeight.Bold) }
        // Adds bottom space equal to the navigation bar inset so the button is not hidden behind
        // it when scrolled to the end.
        Spacer(Modifier.navigationBarsPadding())
    }
}

// ---- Paso 2: captación de datos de contacto ----
@Composable
private fun PasoDatos(
    pad: PaddingValues, nombres: String, apellidos: String, telefono: String, correo: String,
    acepta: Boolean, datosOk: Boolean,
    onNombres: (String) -> Unit, onApellidos: (String) -> Unit, onTelefono: (String) -> Unit,
    onCorreo: (String) -> Unit, onAcepta: (Boolean) -> Unit, onNext: () -> Unit
) {
    // Same layout scheme as step one: screen padding, then scrolling, then inner margins.
    Column(
        Modifier
            .padding(pad)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        Text("¡Estás a un solo paso!", color = texto, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text("Completa tus datos para ver los resultados", color = textoSuave, fontSize = 13.sp)
        Spacer(Modifier.height(16.dp))
        // Positional arguments are value, onValueChange and modifier. The asterisk in the label
        // marks fields that datosOk requires.
        OutlinedTextField(nombres, onNombres, Modifier.fillMaxWidth(), singleLine = true, label = { Text("Nombres *") })
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(apellidos, onApellidos, Modifier.fillMaxWidth(), singleLine = true, label = { Text("Apellidos") })
        Spacer(Modifier.height(10.dp))
        // The phone keyboard type does not restrict characters, so only the six-character minimum
        // in datosOk applies.
        OutlinedTextField(
            telefono, onTelefono, Modifier.fillMaxWidth(), singleLine = true,
            label = { Text("Teléfono *") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
        )
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(
            correo, onCorreo, Modifier.fillMaxWidth(), singleLine = true,
            label = { Text("Correo (opcional)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
        )
        Spacer(Modifier.height(14.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The consent flag feeds datosOk directly, so unchecking it disables the button again.
            Checkbox(checked = acepta, onCheckedChange = onAcepta, colors = CheckboxDefaults.colors(checkedColor = vino))
            Text("Acepto ser contactado para recibir mi cotización.", color = texto, fontSize = 13.sp)
        }
        Spacer(Modifier.height(18.dp))
        // Moving to results is blocked until datosOk holds.
        Button(
            onClick = onNext, modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = datosOk, shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = rojoBtn, contentColor = Color.White)
        ) { Text("Ver mis resultados", fontWeight = FontWeight.Bold) }
        Spacer(Modifier.navigationBarsPadding())
    }
}

// ---- Paso 3: resultados y selección de productos a cotizar ----
@Composable
private fun PasoResultados(
    pad: PaddingValues, personas: Int, horas: Int, calculo: List<CalculoCat>,
    cotiza: MutableMap<String, Int>, store: StoreData, onEnviar: () -> Unit
) {
    // Rebuilds the chosen product/quantity pairs from the quote map on each recomposition. Ids
    // with no product in the store are skipped, so they neither show nor add to the total.
    val seleccion = cotiza.mapNotNull { (id, q) -> store.products.find { it.id == id }?.let { it to q } }
    // Sum of price times quantity. Example: one product at 30 quoted twice plus one at 12 quoted
    // once gives 72.
    val total = seleccion.sumOf { (p, q) -> p.price * q }
    Column(
        Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)
    ) {
        Text("¡Elige lo mejor para tu fiesta!", color = texto, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // Shows the parsed integers, so the summary matches the numbers used in the bottle
        // calculation.
        Text("Para $personas persona(s) y $horas hora(s) de evento, esto es lo que te recomendamos:", color = textoSuave, fontSize = 13.sp)
        Spacer(Modifier.height(14.dp))

        // One card per calculated category. Categories dropped in EventosScreen have no card.
        calculo.forEach { c ->
            Card(
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(1.dp),
                modifier = Modifier.padding(bottom = 12.dp)
            ) {
                Column(Modifier.padding(vertical = 12.dp)) {
                    // Switches to the singular noun when exactly one bottle is needed.
                    Text(
                        "Necesitas ${c.botellas} ${if (c.botellas == 1) "botella" else "botellas"} de ${c.cat.name} ${c.cat.icon}",
                        color = vino, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 12.dp)
                    )
                    Spacer(Modifier.height(10.dp))
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Items are keyed by product id for stable list items. Each tap on Agregar
                        // adds one to that product's quantity, starting from 0 when it is absent.
                        items(c.productos, key = { it.id }) { p -> MiniProducto(p) { cotiza[p.id] = (cotiza[p.id] ?: 0) + 1 } }
                    }
                }
            }
        }

        // Productos seleccionados + cantidades
        Card(
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(1.dp)
        ) {
            Column(Modifier.padding(14.dp)) {
                Text("Productos a cotizar", color = texto, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                // An empty selection hides the list and total, but the send button below stays
                // enabled in both branches.
                if (seleccion.isEmpty()) {
                    Text("Aún no agregas productos. Puedes enviar la cotización solo con el cálculo de botellas.", color = textoSuave, fontSize = 12.sp)
                } else {
                    seleccion.forEach { (p, q) ->
                        Row(Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(p.name, color = texto, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                            // At quantity 1 the entry is removed rather than set to 0, so the map
                            // never holds zero or negative counts and the row disappears.
                            IconButton(onClick = { if (q <= 1) cotiza.remove(p.id) else cotiza[p.id] = q - 1 }, modifier = Modifier.size(30.dp)) {
                                Icon(Icons.Filled.Remove, null, tint = texto, modifier = Modifier.size(16.dp))
                            }
                            Text("$q", color = texto, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            // Writes the quantity read in this composition plus one. The map
                            // change triggers recomposition, so the next tap reads the new value.
                            IconButton(onClick = { cotiza[p.id] = q + 1 }, modifier = Modifier.size(30.dp)) {
                                Icon(Icons.Filled.Add, null, tint = texto, modifier = Modifier.size(16.dp))
                            }
                            // Line subtotal for this product. The total below sums the same
                            // products.
                            Text(money(p.price * q), color = vino, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
                    Row(verticalAlignment = Alignment.Top) {
                        Text("Total referencial", color = textoSuave, fontSize = 14.sp)
                        Spacer(Modifier.weight(1f))
                        // Uses the total computed from seleccion, so it always matches the rows
                        // listed above it.
                        Text(money(total), color = vino, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                    }
                }
                Spacer(Modifier.height(14.dp))
                // No enabled flag, so the quote can be sent with only the bottle calculation.
                Button(
                    onClick = onEnviar, modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = verdeWsp, contentColor = Color.White)
                ) {
                    Icon(Icons.AutoMirrored.Filled.Send, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("Enviar cotización por WhatsApp", fontWeight = FontWeight.Bold, fontSize = 13.sp)
                }
            }
        }
        Spacer(Modifier.navigationBarsPadding())
    }
}

/**
 * Compact product tile for the recommendation rows: image, name, price and an add button that
 * calls onAdd with no argument, since the caller already bound the product id.
 */
@Composable
private fun MiniProducto(p: Product, onAdd: () -> Unit) {
    // Fixed 120 dp width keeps all tiles in a LazyRow the same size.
    Column(Modifier.width(120.dp)) {
        // The aspect ratio of 1 makes the image square at the tile width. The image path is passed
        // through Api.imageUrl before loading.
        AsyncImage(
            model = Api.imageUrl(p.image), contentDescription = p.name,
            modifier = Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(10.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.height(6.dp))
        // minLines and maxLines are both 2, so every name takes two lines and the price and button
        // line up across tiles.
        Text(p.name, color = texto, fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, minLines = 2)
        Text(money(p.price), color = vino, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        // Reduced content padding lets the label fit inside the 30 dp button height.
        Button(
            onClick = onAdd, modifier = Modifier.fillMaxWidth().height(30.dp),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = rojoBtn, contentColor = Color.White),
            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
        ) { Text("Agregar", fontSize = 11.sp, fontWeight = FontWeight.Bold) }
    }
}
