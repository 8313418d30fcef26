/*
 * Stores and reads Usuario rows: insertConfig replaces a row on a key conflict and returns the
 * rowid, and getConfig returns the first row, or null when the table is empty.
 */
package com.cytabex.securenotes.basedatos.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import com.cytabex.securenotes.basedatos.modelos.Usuario

@Dao
interface UsuarioDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertConfig(usuario: Usuario): Long

    @Query("SELECT * FROM u5h1vakQCBJsk34 LIMIT 1")
    fun getConfig(): Usuario?
}
