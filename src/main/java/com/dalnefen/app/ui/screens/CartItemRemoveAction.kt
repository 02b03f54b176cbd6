/*
 * A no-argument callback that, each time it runs, passes this product's id to state.eliminar.
 */
package com.dalnefen.app.ui.screens

import com.dalnefen.app.data.AppState
import com.dalnefen.app.data.Product

internal class CartItemRemoveAction(
    private val state: AppState,
    private val product: Product,
) : () -> Unit {
    override fun invoke() {
        state.eliminar(product.id)
    }
}
