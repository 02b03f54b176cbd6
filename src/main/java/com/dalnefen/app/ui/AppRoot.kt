/*
 * Chooses the app's top-level screen from AppState and hosts the navigation graph once store data
 * exists. AppRoot reads state.store, state.error and state.loading on each recomposition. Without
 * store data it shows either a network error screen with a retry button or a plain branded splash.
 * With data it builds AppNav, whose routes hand the shared state, the store and the nav controller
 * to each screen. MarcaFondo supplies the wine gradient and the fixed legal notice behind both the
 * splash and the age gate, and the age gate only reports the user's choice through its two
 * callbacks.
 */
package com.dalnefen.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.dalnefen.app.R
import com.dalnefen.app.data.AppState
import com.dalnefen.app.data.StoreData
import com.dalnefen.app.ui.screens.CartScreen
import com.dalnefen.app.ui.screens.CategoryScreen
import com.dalnefen.app.ui.screens.CheckoutScreen
import com.dalnefen.app.ui.screens.EventosScreen
import com.dalnefen.app.ui.screens.HomeScreen
import com.dalnefen.app.ui.screens.MensajesScreen
import com.dalnefen.app.ui.screens.ProductGridScreen
import com.dalnefen.app.ui.screens.ProductScreen
import com.dalnefen.app.ui.screens.SearchScreen
import com.dalnefen.app.ui.screens.SuccessScreen
import com.dalnefen.app.ui.theme.crema
import com.dalnefen.app.ui.theme.naranja
import com.dalnefen.app.ui.theme.rojoBtn
import com.dalnefen.app.ui.theme.textoSuave
import com.dalnefen.app.ui.theme.vino
import com.dalnefen.app.ui.theme.vinoOsc
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Aviso legal que se muestra al pie de MarcaFondo
const val AVISO_LEGAL = "TOMAR BEBIDAS ALCOHÓLICAS EN EXCESO ES DAÑINO"

// ----- Raíz de la app -----
@Composable
fun AppRoot(state: AppState) {
    val store = state.store
    // A retry runs in this scope, which outlives ErrorScreen: the retry's loading state swaps the
    // error screen for the splash at once, and a scope tied to it would cancel the load.
    val scope = rememberCoroutineScope()
    // Branch order matters because a missing store with an error shows the error only while no
    // load is running, so a retry in progress falls through to the splash.
    when {
        // Example: store null, error set, loading false gives ErrorScreen; tapping retry sets
        // loading true, so the next pass takes the splash branch instead.
        store == null && state.error != null && !state.loading -> ErrorScreen(state, scope)
        // Covers the first load and any retry still loading. Once a store exists, AppNav is shown
        // even if an error is set later.
        store == null -> SplashScreen()
        else -> AppNav(state, store)
    }
}

@Composable
private fun AppNav(state: AppState, store: StoreData) {
    // The controller is remembered here and passed to every screen, so all screens navigate within
    // this one back stack.
    val nav = rememberNavController()
    NavHost(nav, startDestination = "home") {
        composable("home") { HomeScreen(state, store, nav) }
        composable("categoria/{id}") {
            // A missing path argument reaches the screen as an empty id rather than null.
            CategoryScreen(state, store, nav, it.arguments?.getString("id") ?: "")
        }
        // seccion is an optional query argument, so plain "buscar" is also a valid route and
        // yields an empty string.
        composable("buscar?seccion={seccion}", listOf(navArgument("seccion") { defaultValue = "" })) {
            SearchScreen(state, store, nav, it.arguments?.getString("seccion") ?: "")
        }
        composable("seccion/{id}") { entry ->
            val seccion = store.homeSections.find { it.masId == entry.arguments?.getString("id") }
            ProductGridScreen(seccion?.title ?: "", seccion?.items ?: emptyList(), state, nav)
        }
        composable("promos") {
            // Only products with a non-null descuento are listed. Example: three products, one
            // with a discount, gives a one-item grid.
            ProductGridScreen("Promociones", store.products.filter { it.descuento != null }, state, nav)
        }
        composable("mensajes") { MensajesScreen(store, nav) }
        composable("producto/{id}") {
            ProductScreen(state, store, nav, it.arguments?.getString("id") ?: "")
        }
        composable("carrito") { CartScreen(state, store, nav) }
        composable("checkout") { CheckoutScreen(state, store, nav) }
        composable("exito") { SuccessScreen(state, nav) }
        composable("eventos") { EventosScreen(store, nav) }
    }
}

// ----- Marca reutilizable (splash / age-gate) -----
@Composable
private fun MarcaFondo(content: @Composable () -> Unit) {
    // The Box centres the caller's content and fills the screen so the gradient covers everything
    // behind it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(vino, vinoOsc))),
        contentAlignment = Alignment.Center
    ) {
        // Content is drawn first, so the legal notice is placed above it and stays visible at the
        // bottom.
        content()
        // Aviso legal fijo al pie; navigationBars para que el texto
        // quede sobre la barra de gestos y no se mezcle con ella.
        Text(
            AVISO_LEGAL,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 22.dp),
            color = Color.White.copy(alpha = 0.55f),
            fontSize = 10.sp,
            letterSpacing = 1.5.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Internal rather than private, so the round logo can be reused outside this file.
 */
@Composable
internal fun LogoMarca() {
    // Ícono de la app como logo, recortado en círculo.
    Image(
        painter = painterResource(R.drawable.ic_app),
        contentDescription = "DalneFen",
        modifier = Modifier
            .size(108.dp)
            .clip(CircleShape)
    )
}

/**
 * An empty content lambda leaves only the gradient and the legal notice on screen.
 */
@Composable
fun SplashScreen() = MarcaFondo { }

// ----- Age-gate modal bloqueante -----
@Composable
fun AgeGateScreen(onAccept: () -> Unit, onReject: () -> Unit) {
    // Holds no state of its own. Whether the gate was passed is decided entirely by whoever
    // supplies the callbacks.
    MarcaFondo {
        Column(
            Modifier.padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            LogoMarca()
            Spacer(Modifier.height(20.dp))
            Text(
                "¿Eres mayor de 18 años?",
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(10.dp))
            Text(
                "Vendemos bebidas alcohólicas solo a mayores de edad.",
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(28.dp))
            // The accept button fills the column width, which is the screen width minus 32 dp on
            // each side.
            Button(
                onClick = onAccept,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = naranja, contentColor = Color.White
                )
            ) {
                Text("Soy mayor de 18 años", fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(10.dp))
            // Rejecting only invokes onReject. Any exit or blocking is left to the caller.
            TextButton(onClick = onReject) {
                Text("Salir", color = Color.White.copy(alpha = 0.85f))
            }
        }
    }
}

// ----- Error de red -----
@Composable
private fun ErrorScreen(state: AppState, scope: CoroutineScope) {
    Box(
        Modifier.fillMaxSize().background(crema),
        contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier.padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon is decorative, so it has no content description for accessibility services.
            Icon(Icons.Filled.WifiOff, null, Modifier.size(72.dp), tint = textoSuave)
            Spacer(Modifier.height(16.dp))
            // AppRoot shows this screen only while error is non-null, so the empty fallback just
            // satisfies the nullable type.
            Text(
                state.error ?: "",
                color = textoSuave,
                fontSize = 15.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(22.dp))
            Button(
                onClick = { scope.launch { state.load() } },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = rojoBtn, contentColor = Color.White
                )
            ) { Text("Reintentar", fontWeight = FontWeight.Bold) }
        }
    }
}
