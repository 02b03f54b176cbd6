/*
 * Fetches the store JSON, sends orders and builds image URLs, all against one shared server base.
 * fetchStoreJson tries each candidate in order and saves the first one that answers in baseUrl.
 * postOrder and imageUrl then use that base, so they reach the server that last answered a fetch.
 */
package com.dalnefen.app.data

import com.dalnefen.app.BuildConfig
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Cliente mínimo de la API de la tienda.
 *
 * Prueba con qué servidor conecta: primero el principal y, si falla, la
 * dirección local en la misma red.
 */
object Api {

    /**
     * distinct drops the second entry when both build values are equal, so the same server is not
     * tried twice.
     */
    private val candidatas = listOf(
        BuildConfig.TIENDA_URL,          // principal
        BuildConfig.TIENDA_URL_LOCAL     // fallback local
    ).distinct()

    /**
     * Volatile so a base chosen by a fetch on one thread is seen by later order or image calls on
     * other threads.
     */
    @Volatile
    var baseUrl: String = candidatas.first()
        private set

    /** Devuelve el JSON crudo de la tienda probando cada candidata en orden. */
    fun fetchStoreJson(): String {
        var ultimo: Exception? = null
        for (base in candidatas) {
            try {
                val texto = get("$base/api/store")
                // Only a successful fetch changes the base; if every candidate fails, the previous
                // value stays.
                baseUrl = base
                return texto
            } catch (e: Exception) {
                ultimo = e
            }
        }
        // Rethrows the last candidate's error; the generic message is used only when no candidate
        // was tried.
        throw ultimo ?: RuntimeException("Sin conexión con la tienda")
    }

    private fun get(url: String): String {
        val con = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 8000
            readTimeout = 15000
        }
        try {
            // A non-2xx status throws, which makes fetchStoreJson move on to the next candidate.
            if (con.responseCode !in 200..299) {
                throw RuntimeException("HTTP ${con.responseCode}")
            }
            return con.inputStream.bufferedReader().readText()
        } finally {
            con.disconnect()
        }
    }

    /** Envía el pedido al backend y devuelve el id del pedido. */
    fun postOrder(payload: JSONObject): String {
        val con = (URL("$baseUrl/api/orders").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            connectTimeout = 8000
            readTimeout = 20000
        }
        try {
            con.outputStream.use { it.write(payload.toString().toByteArray()) }
            val code = con.responseCode
            val ok = code in 200..299
            val stream = if (ok) con.inputStream else con.errorStream
            val body = stream?.bufferedReader()?.readText().orEmpty()
            val json = runCatching { JSONObject(body) }.getOrNull()
            // Also fails when the status is 2xx but the body is not JSON or "ok" is false or
            // missing; a blank "error" falls back to the generic message.
            if (!ok || json == null || !json.optBoolean("ok")) {
                throw RuntimeException(json?.optString("error")?.ifBlank { null } ?: "No se pudo enviar el pedido")
            }
            return json.getString("id")
        } finally {
            con.disconnect()
        }
    }

    /** Resuelve una ruta de imagen (URL absoluta o relativa) contra la base. */
    fun imageUrl(path: String): String =
        if (path.startsWith("http")) path else baseUrl + path
}
