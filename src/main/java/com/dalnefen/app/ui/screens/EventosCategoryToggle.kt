/*
 * Zero-argument callback that passes the captured category's id to the toggle function it was
 * built with.
 */
package com.dalnefen.app.ui.screens

import com.dalnefen.app.data.Category

private class EventosCategoryToggle(private val onToggle: (String) -> Unit, private val cat: Category) : () -> Unit {
                            override fun invoke() {
                                onToggle(cat.id)
                            }
                        }
