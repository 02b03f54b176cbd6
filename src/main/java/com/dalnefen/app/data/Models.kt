/*
 * Turns the store's raw JSON into a StoreData, and supplies the money formatting and opening-hours
 * check that the screens use. parseStore reads settings, categories, banners, products and
 * homeSections in that order. Products must be parsed before homeSections, because each section
 * resolves its productIds against that list. Missing fields fall back to the opt* defaults instead
 * of failing, while malformed JSON or a non-object array element throws. abiertoAhora combines the
 * settings' openTime and closeTime with the device clock, and returns null when either time cannot
 * be parsed.
 */
package com.dalnefen.app.data

import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/** Emoji por id de categoría, para las que no traen `icon`. */
private val EMOJI_CATEGORIA = mapOf(
    "cervezas" to "🍺", "vinos" to "🍷", "whisky" to "🥃", "ron" to "🍹",
    "vodka" to "🧊", "gin" to "🍸", "tequila" to "🌵", "piscos" to "🍇",
    "mixers" to "🥤", "snacks" to "🍿",
)

/** Formatea soles: S/ 36.00 */
fun money(v: Double): String = "S/ ${"%.2f".format(Locale.US, v)}"

/** "HH:MM" (24h) → minutos desde medianoche; null si el formato no es válido. */
private fun minutosDe(hhmm: String): Int? {
    // Neither part is range-checked; "9:5" gives 545 and "25:00" gives 1500.
    val p = hhmm.split(":")
    // A string without exactly one colon, such as "0800" or "08:00:00", returns null here.
    if (p.size != 2) return null
    val h = p[0].toIntOrNull() ?: return null
    val m = p[1].toIntOrNull() ?: return null
    // For "18:30", h is 18 and m is 30, so the result is 1110.
    return h * 60 + m
}

/**
 * ¿La tienda está abierta AHORA según openTime/closeTime?
 * Soporta horario normal (08:00–22:00) y el que cruza medianoche (18:00–02:00).
 * null si no hay horario cargado.
 */
fun abiertoAhora(s: Settings): Boolean? {
    // An empty openTime, which parseStore stores when settings omit it, returns null, so callers
    // treat the hours as unknown.
    val abre = minutosDe(s.openTime) ?: return null
    val cierra = minutosDe(s.closeTime) ?: return null
    // Uses the device's default time zone and clock.
    val cal = Calendar.getInstance()
    // 21:45 gives 1305. For hours of 08:00–22:00 (480 to 1320), the until range makes 1320 itself
    // count as closed.
    val ahora = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
    // Equal times take the else branch, which is always true, so the store is open all day. For
    // 18:00–02:00, abre is 1080 and cierra is 120; 01:00 (60) counts as open.
    return if (cierra > abre) ahora in abre until cierra else ahora >= abre || ahora < cierra
}

/**
 * Maps each element to T in array order; no element is skipped or reordered.
 */
private fun <T> JSONArray?.mapObjects(map: (JSONObject) -> T): List<T> {
    // A missing array yields an empty list; a non-object element throws JSONException.
    if (this == null) return emptyList()
    return (0 until length()).map { i -> map(this.getJSONObject(i)) }
}

/** Parsea el JSON crudo de la tienda. */
fun parseStore(json: String): StoreData {
    // Malformed JSON throws JSONException; a missing settings object falls back to the defaults
    // below.
    val root = JSONObject(json)
    // Without a settings object every field takes its default below, so storeName becomes
    // "DALNEFEN", the fees are 0.0 and both times stay empty.
    val s = root.optJSONObject("settings") ?: JSONObject()
    val settings = Settings(
        storeName = s.optString("storeName", "DALNEFEN"),
        slogan = s.optString("slogan", ""),
        whatsapp = s.optString("whatsapp", ""),
        promoText = s.optString("promoText", ""),
        address = s.optString("address", ""),
        schedule = s.optString("schedule", ""),
        deliveryFee = s.optDouble("deliveryFee", 0.0),
        minOrder = s.optDouble("minOrder", 0.0),
        openTime = s.optString("openTime", ""),
        closeTime = s.optString("closeTime", ""),
    )
    // The category id comes from "id", or from "slug" when "id" is absent; with neither key, the
    // id is an empty string, and the emoji lookup uses that same value.
    val categories = root.optJSONArray("categories").mapObjects { c ->
        val slug = c.optString("id", c.optString("slug"))
        // A blank or missing icon uses the per-id emoji, then a cart.
        val icon = c.optString("icon").ifBlank { EMOJI_CATEGORIA[slug] ?: "🛒" }
        Category(id = slug, name = c.optString("name"), icon = icon)
    }
    // heading falls back to title when the banner has no heading, so a banner with only a title
    // still shows a heading.
    val banners = root.optJSONArray("banners").mapObjects { b ->
        Banner(
            id = b.optString("id"),
            title = b.optString("title"),
            image = b.optString("image"),
            link = b.optString("link"),
            kicker = b.optString("kicker"),
            heading = b.optString("heading", b.optString("title")),
            subheading = b.optString("subheading"),
            price = b.optString("price"),
            oldPrice = b.optString("oldPrice"),
        )
    }
    // A missing, null, zero or negative oldPrice becomes null; a missing stock defaults to 99.
    val products = root.optJSONArray("products").mapObjects { p ->
        Product(
            id = p.optString("id"),
            name = p.optString("name"),
            categoryId = p.optString("categoryId"),
            price = p.optDouble("price", 0.0),
            oldPrice = if (p.isNull("oldPrice")) null else p.optDouble("oldPrice", 0.0).takeIf { it > 0.0 },
            image = p.optString("image"),
            description = p.optString("description"),
            stock = p.optInt("stock", 99),
            featured = p.optBoolean("featured", false),
            active = p.optBoolean("active", true),
        )
    }
    // A missing productIds array gives an empty items list rather than an error.
    val homeSections = root.optJSONArray("homeSections").mapObjects { h ->
        val ids = h.optJSONArray("productIds") ?: JSONArray()
        // JSONObject.isNull is true both for JSON null and for a missing key, so query is null
        // when it is absent, null or blank. Each id is resolved by a linear scan of products, so a
        // duplicated product id resolves to its first occurrence.
        HomeSection(
            title = h.optString("title"),
            query = if (h.isNull("query")) null else h.optString("query").ifBlank { null },
            masId = h.optString("id"),
            // Products in productIds order; unknown ids are skipped.
            items = (0 until ids.length()).mapNotNull { i -> products.firstOrNull { it.id == ids.optString(i) } },
        )
    }
    // Every list keeps its JSON order, and nothing is deduplicated.
    return StoreData(settings, categories, banners, products, homeSections)
}
