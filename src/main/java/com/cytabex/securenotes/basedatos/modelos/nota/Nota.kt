/*
 * Room entity for a note whose name, content and category are held as ciphertext keyed by
 * App.contrasenaUsuario. encriptar and desencriptar change those three fields in place and return
 * the same instance, so a note is encrypted before it is stored and decrypted after it is loaded.
 * Name and content share the vector kept in the row, while the category is encrypted without it.
 * Each decryption pass records its result in the shared PrincipalState.
 */
package com.cytabex.securenotes.basedatos.modelos.nota

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.activities.principal.PrincipalState
import com.cytabex.securenotes.encriptacion.AesCipher
import java.util.Date

/**
 * A null id lets Room generate the key when the note is inserted.
 */
@Entity(tableName = "nq7GUKGgoIJFYqf")
data class Nota (@PrimaryKey(autoGenerate = true) @ColumnInfo(name = "nIm07r1ui0rZTxW") var id: Long?,
                                @ColumnInfo(name = "nN95itk36muC0T3") var nombre: String,
                                @ColumnInfo(name = "nCIzBBk9RnF9I1B") var contenido: String,
                                @ColumnInfo(name = "nFc3OltxU10fdf3") var fechaCreacion: Date,
                                @ColumnInfo(name = "nFuMbFt0LSXEVcg") var fechaUltimaModificacion : Date,
                                @ColumnInfo(name = "nFuAnpJXx6a1wmb") var fechaUltimoAcceso: Date,
                                @ColumnInfo(name = "nFenbVmcnXv1GD1") var fechaEliminacion: Date?,
                                @ColumnInfo(name = "nCutlsvPYv2CIyH") var categoria: String,
                                @ColumnInfo(name = "nCfEsiQ4rd8ZVZA") var colorFondoEditor: Int,
                                @ColumnInfo(name = "nTtBf4mVbttnyLD") var tamanoTexto: Int,
                                @ColumnInfo(name = "nAB7aTVy38xll77") var activa: String?,
                                @ColumnInfo(name = "nTx5Iq6bNpOyEhw") var temporal: String?,
                                @ColumnInfo(name = "vIrTXLRtZKQnOyl") var vectorInicializacion: String? = ""
    )
{
    // Each field that cannot be decrypted is replaced by an error text; the overall result is reported afterwards
    fun desencriptar(): Nota {
        // Starts true and any failing field sets it false, so one bad field out of three makes the
        // whole result false.
        var sePudoDesencriptar = true

        try{
            // Needs the same vector that encriptar stored in the row; a different vector does not
            // return the original text.
            nombre = AesCipher.decryptWithVector(App.contrasenaUsuario, nombre, vectorInicializacion)
        } catch (ex: Exception){
            nombre = App.instancia.getString(R.string.error_desencriptar)
            sePudoDesencriptar = false
        }

        try{
            contenido = AesCipher.decryptWithVector(App.contrasenaUsuario, contenido, vectorInicializacion)
        } catch (ex: Exception){
            contenido = App.instancia.getString(R.string.error_desencriptar)
            sePudoDesencriptar = false
        }

        try{
            // Uses the variant without the row's vector, so the category does not depend on
            // vectorInicializacion.
            categoria = AesCipher.decrypt(App.contrasenaUsuario, categoria)
        } catch (ex: Exception){
            categoria = App.instancia.getString(R.string.error_desencriptar)
            sePudoDesencriptar = false
        }

        // Overwritten on every call, so after decrypting several notes in turn only the last
        // note's result remains.
        PrincipalState.lastDecryptionSucceeded = sePudoDesencriptar

        return this
    }

    // A new initialization vector is generated on every encryption
    fun encriptar(): Nota{
        // The vector is replaced before name and content are encrypted, so both share it.
        vectorInicializacion = AesCipher.generateVector()
        nombre = AesCipher.encryptWithVector(App.contrasenaUsuario, nombre, vectorInicializacion)
        contenido = AesCipher.encryptWithVector(App.contrasenaUsuario, contenido, vectorInicializacion)
        // Fields are changed in place, so calling encriptar twice encrypts ciphertext again and
        // then needs two desencriptar calls.
        categoria = AesCipher.encrypt(App.contrasenaUsuario, categoria)

        return this
    }
}
