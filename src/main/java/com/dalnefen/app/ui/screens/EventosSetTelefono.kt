/*
 * Stores the raw edited text in the phone state; the quote trims it but does not validate it.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.runtime.MutableState

private class EventosSetTelefono(private val telefono: MutableState<String>) : (String) -> Unit {
                    override fun invoke(it: String) {
                        telefono.value = it
                    }
                }
