/*
 * Immutable value holding one banner's texts, image, link and prices, all as strings.
 */
package com.dalnefen.app.data

data class Banner(
    val id: String,
    val title: String,
    val image: String,
    val link: String,
    val kicker: String,
    val heading: String,
    val subheading: String,
    val price: String,
    val oldPrice: String
)
