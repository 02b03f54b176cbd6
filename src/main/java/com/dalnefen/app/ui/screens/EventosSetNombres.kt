/*
 * Stores the raw edited text in the first-name state; trimming happens only when the quote is
 * built.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.runtime.MutableState

private class EventosSetNombres(private val nombres: MutableState<String>) : (String) -> Unit {
                    override fun invoke(it: String) {
                        nombres.value = it
                    }
                }
