/*
 * Sets the shared step counter to 3 when invoked, moving the flow to step three.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.runtime.MutableIntState

private class EventosGoToStep3(private val paso: MutableIntState) : () -> Unit {
            override fun invoke() {
                paso.intValue = 3
            }
        }
