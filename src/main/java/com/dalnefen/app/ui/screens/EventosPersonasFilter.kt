/*
 * People input filter: keeps only digits, capped at four, so "12,345" stores "1234".
 */
package com.dalnefen.app.ui.screens

import androidx.compose.runtime.MutableState

private class EventosPersonasFilter(private val personas: MutableState<String>) : (String) -> Unit {
        override fun invoke(it: String) {
            personas.value = it.filter { c -> c.isDigit() }.take(4)
        }
    }
