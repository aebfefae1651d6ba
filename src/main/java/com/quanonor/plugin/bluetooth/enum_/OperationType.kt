/*
 * Unlike the sibling constants, these values are lowercase, so matching them is case-sensitive.
 */
package com.quanonor.plugin.bluetooth.enum_

object OperationType {
    const val CREATE = "create"
    const val DELETE = "delete"
}
