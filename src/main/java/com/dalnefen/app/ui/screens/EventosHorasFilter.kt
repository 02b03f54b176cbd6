/*
 * Hours input filter: keeps only digits and at most two of them, so "1a23" stores "12".
 */
package com.dalnefen.app.ui.screens

import androidx.compose.runtime.MutableState

private class EventosHorasFilter(private val horas: MutableState<String>) : (String) -> Unit {
        override fun invoke(it: String) {
            horas.value = it.filter { c -> c.isDigit() }.take(2)
        }
    }
