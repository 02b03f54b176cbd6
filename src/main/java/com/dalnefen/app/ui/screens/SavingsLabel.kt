/*
 * Renders a small semibold caption stating the saving, which is the old price minus the product's
 * current price, formatted by money.
 */
package com.dalnefen.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnefen.app.data.Product
import com.dalnefen.app.data.money

@Composable
private fun SavingsLabel(old: Double, producto: Product) {
    // The difference is passed to money as is: with old 10.0 and price 7.5 it formats 2.5, and an
    // old price below the current one gives a negative amount.
    val s = "Ahorras ${money(old - producto.price)} 💰"
    Text(
        text = s,
        fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
        color = Color(0xFF7A5C00),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
    )
}
