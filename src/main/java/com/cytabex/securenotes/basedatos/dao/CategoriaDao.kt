/*
 * Room DAO for Categoria rows: insertEntry adds a row and returns its rowid, deleteEntries removes
 * the given rows by primary key and returns the count, and getAllEntries reads the whole table.
 */
package com.cytabex.securenotes.basedatos.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import com.cytabex.securenotes.basedatos.modelos.Categoria

@Dao
interface CategoriaDao {

    /**
     * With REPLACE, a Categoria whose key already exists overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEntry(categoria: Categoria): Long

    @Delete
    fun deleteEntries(categorias: List<Categoria>): Int

    @Query("SELECT * FROM cqwOmCoeXMXpmNN")
    fun getAllEntries(): List<Categoria>
}
