/*
 * Sets the shared step counter to 2 when invoked, moving the flow to step two.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.runtime.MutableIntState

private class EventosGoToStep2(private val paso: MutableIntState) : () -> Unit {
            override fun invoke() {
                paso.intValue = 2
            }
        }
