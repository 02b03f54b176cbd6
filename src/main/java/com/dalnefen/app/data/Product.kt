/*
 * Holds one catalog product and derives its discount percent from oldPrice.
 */
package com.dalnefen.app.data

import kotlin.math.roundToInt

/**
 * Example: price 75 and oldPrice 100 give descuento 25; a null or not-higher oldPrice gives null.
 */
data class Product(
    val id: String,
    val name: String,
    val categoryId: String,
    val price: Double,
    val oldPrice: Double?,
    val image: String,
    val description: String,
    val stock: Int,
    val featured: Boolean,
    val active: Boolean,
) {
    /** % descuento (si hay oldPrice mayor al precio). */
    val descuento: Int?
        get() = oldPrice?.takeIf { it > price }?.let { ((1 - price / it) * 100).roundToInt() }
}
