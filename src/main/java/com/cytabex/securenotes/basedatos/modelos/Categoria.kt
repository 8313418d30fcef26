/*
 * Room entity for a category whose name is also its primary key. encryptData and decryptData
 * rewrite that name in place with App.contrasenaUsuario and return the same object so calls can be
 * chained.
 */
package com.cytabex.securenotes.basedatos.modelos

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import com.cytabex.securenotes.App
import com.cytabex.securenotes.encriptacion.AesCipher as AES

@Entity(tableName = "cqwOmCoeXMXpmNN")
data class Categoria(
    @PrimaryKey
    @ColumnInfo(name = "cN8LUSKQxliekzL")
    var nombre: String
){
    fun encryptData(): Categoria {
        nombre = AES.encrypt(App.contrasenaUsuario, nombre)
        return this
    }

    fun decryptData(): Categoria{
        nombre = AES.decrypt(App.contrasenaUsuario, nombre)
        return this
    }

    companion object{
        /**
         * Trims the input, then upper-cases the first character and lower-cases the rest, so "
         * hOGAR " becomes "Hogar"; blank input gives an empty string.
         */
        fun capitalizeName(nombre: String): String{
            val nom = nombre.trim()
            return when{
                nom.isEmpty() -> ""
                nom.length == 1 -> nom.toUpperCase()
                else -> nom[0].toString().toUpperCase() + nom.drop(1).toLowerCase()
            }
        }
    }
}
