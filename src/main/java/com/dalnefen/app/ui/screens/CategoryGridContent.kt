/*
 * Fills a lazy grid with one CategoryProductCard per product, passing nav and state to each card;
 * as a function type, it can serve directly as a grid's content lambda.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.navigation.NavHostController
import com.dalnefen.app.data.AppState
import com.dalnefen.app.data.Product

internal class CategoryGridContent(
    private val productos: List<Product>,
    private val nav: NavHostController,
    private val state: AppState,
) : (LazyGridScope) -> Unit {
    override fun invoke(grid: LazyGridScope) {
        // Keying by id keeps each card's state when the list reorders; duplicate ids make Compose
        // throw.
        grid.items(productos, key = { it.id }) { product ->
            CategoryProductCard(product, nav, state)
        }
    }
}
