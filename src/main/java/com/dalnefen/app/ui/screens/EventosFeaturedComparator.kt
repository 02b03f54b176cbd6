/*
 * Comparator for product lists that places products marked featured ahead of the rest.
 */
package com.dalnefen.app.ui.screens

import com.dalnefen.app.data.Product

// Ordena los productos destacados primero.
class EventosFeaturedComparator : Comparator<Product> {
        /**
         * Swapping the arguments reverses Boolean order (false before true), so featured products
         * come first.
         */
        override fun compare(a: Product, b: Product): Int =
            compareValues(b.featured, a.featured)
    }
