/*
 * Checks that a whole string matches Android's built-in email address pattern.
 */
package com.cytabex.securenotes.util2

import android.util.Patterns

class EmailValidator {
    companion object {
        fun isValid(correo: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(correo).matches()
        }
    }
}
