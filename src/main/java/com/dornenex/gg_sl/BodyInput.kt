/*
 * Bundles the body measurements passed together into the native metrics call.
 */
package com.dornenex.gg_sl

data class BodyInput(
    val weight: Short,
    val height: Char,
    val age: Char,
    val impedance: Short,
    val sex: Char,
    val sportsman: Char
)
