/*
 * Moves the shared step counter back by one while it is above 1; at step 1 or lower it pops the
 * navigation back stack instead.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.navigation.NavHostController

private class EventosBackAction(private val nav: NavHostController, private val paso: MutableIntState) : () -> Unit {
        override fun invoke() {
            if (paso.intValue > 1) paso.intValue = paso.intValue - 1 else nav.popBackStack()
        }
    }
