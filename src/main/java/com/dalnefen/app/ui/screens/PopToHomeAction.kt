/*
 * Pops the back stack to the "home" destination and keeps home itself on top.
 */
package com.dalnefen.app.ui.screens

import androidx.navigation.NavHostController

internal class PopToHomeAction(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.popBackStack("home", false)
    }
}
