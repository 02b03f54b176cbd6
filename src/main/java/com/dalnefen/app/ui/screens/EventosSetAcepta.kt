/*
 * Copies the new Boolean from the checkbox callback into the shared acceptance state.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.runtime.MutableState

private class EventosSetAcepta(private val acepta: MutableState<Boolean>) : (Boolean) -> Unit {
                    override fun invoke(it: Boolean) {
                        acepta.value = it
                    }
                }
