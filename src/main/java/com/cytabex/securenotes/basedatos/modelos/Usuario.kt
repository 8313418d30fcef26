/*
 * Room entity for the user's account, storing the password and email under the app-wide key
 * AES.CLAVE_APLICACION rather than the user's password. Both fields share one vector, kept in its
 * own column.
 */
package com.cytabex.securenotes.basedatos.modelos

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import com.cytabex.securenotes.encriptacion.AesCipher as AES

@Entity(tableName = "u5h1vakQCBJsk34")
data class Usuario(
    @ColumnInfo(name = "uCaweXJU5qYiS6P") var contrasena: String,
    @ColumnInfo(name = "uCYVruPYFl8NeWE") var correoElectronico: String,
    @ColumnInfo(name = "uViAKoKWv0ebjfS") var vectorInicializacion: String = ""
) {
    /**
     * Every instance gets this same primary key, so the table can hold at most one row.
     */
    @PrimaryKey
    @ColumnInfo(name = "uIpEaTK3ytvweX6")
    private var id: String = "uIpMq7Xa6ENKnHA"

    /**
     * Room reads and writes the private id field through this getter and setter.
     */
    fun getId(): String{
        return id
    }

    // The id always stays the fixed value, whatever is passed in
    fun setId(value: String){
        this.id = "uIpMq7Xa6ENKnHA"
    }

    fun encryptData(): Usuario{
        // A new vector is made on each call and used for both fields, so it has to be saved with
        // them for decryptData to reverse them.
        vectorInicializacion = AES.generateVector()
        contrasena = AES.encryptWithVector(AES.CLAVE_APLICACION, contrasena, vectorInicializacion)
        correoElectronico = AES.encryptWithVector(AES.CLAVE_APLICACION, correoElectronico, vectorInicializacion)
        return this
    }

    fun decryptData(): Usuario{
        contrasena = AES.decryptWithVector(AES.CLAVE_APLICACION, contrasena, vectorInicializacion)
        correoElectronico = AES.decryptWithVector(AES.CLAVE_APLICACION, correoElectronico, vectorInicializacion)
        return this
    }
}
