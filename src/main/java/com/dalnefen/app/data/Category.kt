/*
 * Plain value for one store category: its id, display name and icon text.
 */
package com.dalnefen.app.data

data class Category(val id: String, val name: String, val icon: String)
