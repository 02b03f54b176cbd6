/*
 * Stores the raw edited text in the email state; blank values are omitted from the quote.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.runtime.MutableState

private class EventosSetCorreo(private val correo: MutableState<String>) : (String) -> Unit {
                    override fun invoke(it: String) {
                        correo.value = it
                    }
                }
