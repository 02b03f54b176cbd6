/*
 * Product grid screens. ProductGridScreen lays out a Scaffold with a top bar that includes the
 * cart action, an optional header slot, and a two-column grid whose items come from
 * CategoryGridContent. CategoryScreen looks up a category by id and shows its products.
 * SearchScreen filters every product by name as the user types. CategoryProductCard wires a
 * ProductCard so that tapping it opens the product route and its button adds the product to the
 * cart.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.dalnefen.app.data.AppState
import com.dalnefen.app.data.Product
import com.dalnefen.app.data.StoreData
import com.dalnefen.app.ui.AppTopBar
import com.dalnefen.app.ui.ProductCard
import com.dalnefen.app.ui.theme.crema
import com.dalnefen.app.ui.theme.textoSuave

/** Grilla de productos a dos columnas: categoría, búsqueda, sección y promociones. */
@Composable
internal fun ProductGridScreen(
    titulo: String,
    productos: List<Product>,
    state: AppState,
    nav: NavHostController,
    encabezado: @Composable () -> Unit = {},
) {
    // Passing state gives this bar the cart badge. encabezado sits above the grid in the Column,
    // so it stays in place while the grid scrolls.
    Scaffold(topBar = { AppTopBar(titulo, nav, state) }, containerColor = crema) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            encabezado()
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                contentPadding = PaddingValues(16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = CategoryGridContent(productos, nav, state),
            )
        }
    }
}

@Composable
fun CategoryScreen(state: AppState, store: StoreData, nav: NavHostController, id: String) {
    // find returns the first category with a matching id, so a duplicated id resolves to the
    // earlier category.
    val cat = store.categories.find { it.id == id }
    // Unknown category id: leave the screen
    if (cat == null) { LaunchedEffect(Unit) { nav.popBackStack() }; return }
    // The title is the icon, a space and the name, and the products come from
    // store.productsOf(cat).
    ProductGridScreen("${cat.icon} ${cat.name}", store.productsOf(cat), state, nav)
}

@Composable
internal fun CategoryProductCard(product: Product, nav: NavHostController, state: AppState) {
    // The card opens "producto/" followed by the id, and Agregar passes only product.id to
    // state.agregar.
    ProductCard(product, { nav.navigate("producto/${product.id}") }, { state.agregar(product.id) })
}

@Composable
fun SearchScreen(state: AppState, store: StoreData, nav: NavHostController, seccion: String = "") {
    // remember has no keys, so seccion only seeds the field on first composition; a later change
    // to seccion is ignored.
    var texto by remember { mutableStateOf(seccion) }
    // Matching is a case-insensitive substring test on the trimmed text, and active is not
    // checked. An empty or all-space query matches every product, and "  ron " finds any name that
    // contains "ron".
    val resultados = store.products.filter { it.name.contains(texto.trim(), ignoreCase = true) }
    ProductGridScreen("Buscar", resultados, state, nav) {
        OutlinedTextField(
            texto, { texto = it },
            Modifier.fillMaxWidth().padding(start = 16.dp, top = 12.dp, end = 16.dp),
            singleLine = true,
            leadingIcon = { Icon(Icons.Filled.Search, null) },
            placeholder = { Text("¿Qué estás buscando?") },
        )
        // The message quotes the text as typed, untrimmed.
        if (resultados.isEmpty()) {
            Text(
                "No encontramos productos para \"$texto\"",
                Modifier.padding(16.dp),
                color = textoSuave,
                fontSize = 14.sp,
            )
        }
    }
}
