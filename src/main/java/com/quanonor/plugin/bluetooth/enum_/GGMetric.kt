/*
 * Defines an enum with one constant that pairs BODY_FAT with a string.
 */
package com.quanonor.plugin.bluetooth.enum_

/**
 * Because metric is a var, reassigning it changes BODY_FAT's value for every user.
 */
enum class GGMetric(var metric:String){
    BODY_FAT("Check"),
}
