/*
 * Scores a password from 0 to 5 after trimming it. There is one point each for an uppercase ASCII
 * letter, a lowercase letter, a digit, any other character, and a length of at least 8.
 */
package com.cytabex.securenotes.util2

class PasswordStrengthChecker {
    companion object {
        fun evaluateStrength(contrasena: String): Int {
            var strength = 0
            val trimmedContrasena = contrasena.trim()
            // Blank or whitespace-only input returns 0 before any check runs.
            if (trimmedContrasena.isEmpty()) {
                return strength
            } else if (trimmedContrasena.contains(Regex("[A-Z]"))) {
                strength += 1
            }
            if (trimmedContrasena.contains(Regex("[a-z]"))) {
                strength += 1
            }
            if (trimmedContrasena.contains(Regex("[0-9]"))) {
                strength += 1
            }
            // Accented letters and inner spaces fall outside these ranges, so they count as
            // symbols. For example, "abc12345" scores 3: lowercase, digit and length.
            if (trimmedContrasena.contains(Regex("[^A-Za-z0-9]"))) {
                strength += 1
            }
            if (trimmedContrasena.length >= 8) {
                strength += 1
            }
            return strength
        }
    }
}
