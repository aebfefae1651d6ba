/*
 * Names the error kinds a BodyOutput reports, each with an integer code.
 */
package com.dornenex.gg_sl

enum class ErrorType(@get:JvmName("value") val value: Int) {
    NONE(0),
    UNKNOWN(1),
    AGE(2),
    HEIGHT(3),
    WEIGHT(4),
    SEX(5),
    SPORTSMAN(6),
    IMPEDANCE(7)
}
