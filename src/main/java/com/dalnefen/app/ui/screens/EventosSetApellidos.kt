/*
 * Stores the raw edited text in the surname state; trimming happens only when the quote is built.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.runtime.MutableState

private class EventosSetApellidos(private val apellidos: MutableState<String>) : (String) -> Unit {
                    override fun invoke(it: String) {
                        apellidos.value = it
                    }
                }
