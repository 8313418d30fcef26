/*
 * Round-trips text through AesCipher in two forms: with a generated vector, which must be passed
 * back to decrypt, and without one. Without a vector, equal key and text give equal output, and
 * another key gives different output. A wrong key must make decryption throw. Across 300 key and
 * length pairs, neither the vector nor either ciphertext may contain the characters the backup
 * format splits on.
 */
package com.cytabex.securenotes.encriptacion

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AesCipherTest {

    @Test
    fun encryptsAndDecryptsWithAndWithoutVector() {
        // The non-ASCII characters check that such text comes back unchanged from both round
        // trips.
        val texto = "Lista de la compra: pan, leche ñ €"
        val vector = AesCipher.generateVector()
        val conVector = AesCipher.encryptWithVector("clave", texto, vector)
        assertNotEquals(texto, conVector)
        assertEquals(texto, AesCipher.decryptWithVector("clave", conVector, vector))
        // Without a vector the result is the same each time, so encrypted names can be compared.
        val sinVector = AesCipher.encrypt("clave", texto)
        assertEquals(sinVector, AesCipher.encrypt("clave", texto))
        assertEquals(texto, AesCipher.decrypt("clave", sinVector))
        assertNotEquals(sinVector, AesCipher.encrypt("otra", texto))
    }

    @Test(expected = Exception::class)
    fun wrongKeyIsRefused() {
        val vector = "AAECAwQFBgcICQoLDA0ODw=="
        AesCipher.decryptWithVector("otra", AesCipher.encryptWithVector("clave", "secreto", vector), vector)
    }

    @Test
    fun textFormsHoldNoBackupSeparators() {
        // The backup file splits its parts on '?' and '$'.
        repeat(300) { i ->
            val vector = AesCipher.generateVector()
            // Lengths run from 0 to 299 so many ciphertext lengths are covered, and each run uses
            // its own key.
            val textos = listOf(vector, AesCipher.encryptWithVector("k$i", "x".repeat(i), vector), AesCipher.encrypt("k$i", "y".repeat(i)))
            textos.forEach { assertFalse(it, it.contains('?') || it.contains('$')) }
        }
    }
}
