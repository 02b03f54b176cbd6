/*
 * Builds the shared AppState, starts state.load() as a coroutine in the activity's lifecycle scope
 * without waiting for it, and sets the Compose content inside DalneFenTheme. The content shows
 * AppRoot when state.ageOk is true and the age gate otherwise; accepting calls state.acceptAge and
 * rejecting finishes the activity.
 */
package com.dalnefen.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.dalnefen.app.data.AppState
import com.dalnefen.app.ui.AgeGateScreen
import com.dalnefen.app.ui.AppRoot
import com.dalnefen.app.ui.theme.DalneFenTheme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val state = AppState(this)
        lifecycleScope.launch { state.load() }
        setContent {
            DalneFenTheme {
                // La verificación de edad queda guardada: el siguiente arranque va directo a la tienda.
                if (state.ageOk) AppRoot(state) else AgeGateScreen(onAccept = state::acceptAge, onReject = ::finish)
            }
        }
    }
}
