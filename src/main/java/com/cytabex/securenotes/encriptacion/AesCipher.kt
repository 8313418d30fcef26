package com.cytabex.securenotes.encriptacion

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding with a 256-bit key, the SHA-256 of the password or device id given (a null
 * key counts as empty: Robolectric has no ANDROID_ID). Without a vector an all-zero one is used,
 * so the same text and key always give the same ciphertext (the category cleanup compares them).
 * Ciphertexts and vectors are Base64 NO_WRAP text, which holds neither '?' nor '$'. A wrong key
 * makes decrypt throw on the padding check.
 */
object AesCipher {
    // The app's own key for the Usuario row
    const val CLAVE_APLICACION = "Xq7vR2mT9kLp4WzN8cHd3FbJ6sYa1GeU"

    var androidId: String? = null

    fun generateVector(): String {
        val vector = ByteArray(16)
        SecureRandom().nextBytes(vector)
        return Base64.encodeToString(vector, Base64.NO_WRAP)
    }

    fun encrypt(clave: String?, texto: String?): String = cifrar(clave, texto, ByteArray(16))

    fun decrypt(clave: String?, texto: String?): String = descifrar(clave, texto, ByteArray(16))

    fun encryptWithVector(clave: String?, texto: String?, vector: String?): String = cifrar(clave, texto, Base64.decode(vector!!, Base64.NO_WRAP))

    fun decryptWithVector(clave: String?, texto: String?, vector: String?): String = descifrar(clave, texto, Base64.decode(vector!!, Base64.NO_WRAP))

    private fun cifrar(clave: String?, texto: String?, vector: ByteArray): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, clave, vector).doFinal(texto!!.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)

    private fun descifrar(clave: String?, texto: String?, vector: ByteArray): String =
        String(cipher(Cipher.DECRYPT_MODE, clave, vector).doFinal(Base64.decode(texto!!, Base64.NO_WRAP)), Charsets.UTF_8)

    private fun cipher(modo: Int, clave: String?, vector: ByteArray): Cipher {
        val llave = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(clave.orEmpty().toByteArray(Charsets.UTF_8)), "AES")
        return Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(modo, llave, IvParameterSpec(vector)) }
    }
}
