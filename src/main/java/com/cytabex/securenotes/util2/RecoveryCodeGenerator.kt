/*
 * Builds a random code of the requested length from a 24-character alphabet, where a length of 0
 * or less gives "".
 */
package com.cytabex.securenotes.util2

import java.security.SecureRandom

class RecoveryCodeGenerator {
    companion object {
        private val codeChars = "ABCDEFGHKNPRSTXYZ2345789".toCharArray()
        fun generateCode(length: Int): String {
            val sb = StringBuilder()
            // Each character draws from a new SecureRandom.
            for (i in 0..<length) sb.append(codeChars[SecureRandom().nextInt(codeChars.size)])
            return sb.toString()
        }
    }
}
