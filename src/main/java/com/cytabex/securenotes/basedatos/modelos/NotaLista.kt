/*
 * Plain Room result class for a note's list fields, with column names but no @Entity. decryptData
 * decodes the name with the row's own vector and the category without one, both using
 * App.contrasenaUsuario.
 */
package com.cytabex.securenotes.basedatos.modelos

import android.arch.persistence.room.ColumnInfo
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.encriptacion.AesCipher as AES
import java.util.Date

data class NotaLista(
    @ColumnInfo(name = "nIm07r1ui0rZTxW") val id: Long,
    @ColumnInfo(name = "nN95itk36muC0T3") var nombre: String,
    @ColumnInfo(name = "nCutlsvPYv2CIyH") var categoria: String,
    @ColumnInfo(name = "nFc3OltxU10fdf3") val fechaCreacion: Date,
    @ColumnInfo(name = "nFuMbFt0LSXEVcg") var fechaUltimaModificacion: Date,
    @ColumnInfo(name = "nFuAnpJXx6a1wmb") var fechaUltimoAcceso: Date,
    @ColumnInfo(name = "nFenbVmcnXv1GD1") val fechaEliminacion: Date?,
    @ColumnInfo(name = "vIrTXLRtZKQnOyl") val vectorInicializacion: String = ""
){

    /**
     * Each field has its own try block, so a name that fails to decrypt does not stop the category
     * from decrypting. A failed field is replaced by the localized error string instead of
     * throwing.
     */
    fun decryptData(): NotaLista{
        try {
            nombre = AES.decryptWithVector(App.contrasenaUsuario,nombre,vectorInicializacion)
        } catch (e: Exception){
            nombre = App.instancia.getString(R.string.error_desencriptar)
        }
        try {
            categoria = AES.decrypt(App.contrasenaUsuario,categoria)
        } catch (e: Exception){
            categoria = App.instancia.getString(R.string.error_desencriptar)
        }
        return this
    }
}
