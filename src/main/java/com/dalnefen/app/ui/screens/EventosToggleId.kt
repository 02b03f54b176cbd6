/*
 * Toggles an id in the shared selection list: removes it if present, otherwise appends it at the
 * end.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

private class EventosToggleId(private val elegidas: SnapshotStateList<String>) : (String) -> Unit {
        override fun invoke(id: String) {
            if (elegidas.contains(id)) elegidas.remove(id) else elegidas.add(id)
        }
    }
