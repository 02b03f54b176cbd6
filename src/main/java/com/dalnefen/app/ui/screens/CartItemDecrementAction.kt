/*
 * A no-argument callback that, each time it runs, passes this product's id to state.quitarUno.
 */
package com.dalnefen.app.ui.screens

import com.dalnefen.app.data.AppState
import com.dalnefen.app.data.Product

internal class CartItemDecrementAction(
    private val state: AppState,
    private val product: Product,
) : () -> Unit {
    override fun invoke() {
        state.quitarUno(product.id)
    }
}
