/*
 * Carries what the native metrics call returns: an error type plus computed body values as Short
 * or Char fields, and implements Java's Serializable interface.
 */
package com.dornenex.gg_sl

import java.io.Serializable

data class BodyOutput(
    val ERRORTYPE: ErrorType,
    val BMI : Short,
    val MUSCLE: Short,
    val BDFAT: Short,
    val WATER: Short,
    val PROTEIN: Short,
    val SKELETAL: Short,
    val BMR: Short,
    val SUBFAT: Short,
    val BONE: Short,
    val VFAL: Char,
    val AGE: Char,
    val NOFATWEIGHT: Short
):Serializable
