/*
 * One cart entry; total is recomputed on each read, e.g. 2.5 × 3 = 7.5.
 */
package com.dalnefen.app.data

data class CartLine(val product: Product, val qty: Int) {
    val total: Double get() = product.price * qty
}
