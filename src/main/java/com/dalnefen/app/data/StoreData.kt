/*
 * Bundles the store's catalog data and selects a category's products by matching category id.
 */
package com.dalnefen.app.data

data class StoreData(
    val settings: Settings,
    val categories: List<Category>,
    val banners: List<Banner>,
    val products: List<Product>,
    val homeSections: List<HomeSection>,
) {
    /**
     * Keeps the original product order and returns an empty list when none match.
     */
    fun productsOf(cat: Category): List<Product> = products.filter { it.categoryId == cat.id }
}
