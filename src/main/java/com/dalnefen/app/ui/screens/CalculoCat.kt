package com.dalnefen.app.ui.screens

import com.dalnefen.app.data.Category
import com.dalnefen.app.data.Product

/** Resultado interno del cálculo: por categoría, botellas + productos incluidos. */
internal data class CalculoCat(val cat: Category, val botellas: Int, val productos: List<Product>)
