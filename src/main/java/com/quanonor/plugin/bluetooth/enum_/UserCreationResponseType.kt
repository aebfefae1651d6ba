/*
 * Names ten outcomes of creating a user, covering completion, memory, input, duplicate, pairing
 * and existing-device cases.
 */
package com.quanonor.plugin.bluetooth.enum_

enum class UserCreationResponseType {
    CREATION_COMPLETED,
    CREATION_FAILED,
    MEMORY_FULL,
    INPUT_DATA_ERROR,
    DUPLICATE_USER_ERROR,
    USER_SELECTION_IN_PROGRESS,
    DIFFERENT_USER,
    NOT_IN_PAIRING_MODE,
    DEVICE_EXISTS_WITH_DIFFERENT_USER,
    DEVICE_EXISTS_WITH_SAME_USER
}
