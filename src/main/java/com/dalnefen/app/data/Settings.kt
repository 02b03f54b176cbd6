/*
 * Groups store-wide configuration: name and texts, WhatsApp contact, address, delivery fee,
 * minimum order, and opening and closing times kept as strings.
 */
package com.dalnefen.app.data

data class Settings(
    val storeName: String,
    val slogan: String,
    val whatsapp: String,
    val promoText: String,
    val address: String,
    val schedule: String,
    val deliveryFee: Double,
    val minOrder: Double,
    // "HH:MM" 24h. Vacío = sin horario cargado.
    val openTime: String,
    val closeTime: String,
)
