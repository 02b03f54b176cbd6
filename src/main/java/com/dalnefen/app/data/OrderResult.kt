package com.dalnefen.app.data

/** Resultado de un pedido: id asignado + link para terminar el pedido por WhatsApp. */
class OrderResult(val id: String, val waUrl: String)
