package com.dalnefen.app.data

/** Sección del panel en el inicio: `masId` lleva a la sección completa, `query` a la búsqueda. */
data class HomeSection(val title: String, val query: String?, val masId: String, val items: List<Product>)
