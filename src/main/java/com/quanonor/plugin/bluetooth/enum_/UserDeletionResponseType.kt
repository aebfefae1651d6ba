/*
 * Outcome of deleting a user: success, failure, or an exception encountered.
 */
package com.quanonor.plugin.bluetooth.enum_

enum class UserDeletionResponseType {
    SUCCESS,
    FAIL,
    EXCEPTION_ENCOUNTERED
}
