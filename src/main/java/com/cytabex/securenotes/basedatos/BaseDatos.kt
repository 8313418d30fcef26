/*
 * Declares the Room database that holds the Categoria, Nota and Usuario tables at schema version
 * 1, with DateConverter letting Date fields be stored. Room generates the implementation, and each
 * abstract getter hands out a DAO: one per table, plus LimpiezaDao for bulk deletes. Because
 * exportSchema is false, no schema file is written at build time.
 */
package com.cytabex.securenotes.basedatos

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters

import com.cytabex.securenotes.basedatos.conversores.DateConverter
import com.cytabex.securenotes.basedatos.dao.CategoriaDao
import com.cytabex.securenotes.basedatos.dao.LimpiezaDao
import com.cytabex.securenotes.basedatos.dao.NotaDao
import com.cytabex.securenotes.basedatos.dao.UsuarioDao
import com.cytabex.securenotes.basedatos.modelos.Categoria
import com.cytabex.securenotes.basedatos.modelos.Usuario
import com.cytabex.securenotes.basedatos.modelos.nota.Nota

@Database(entities = [Categoria::class, Nota::class, Usuario::class], version = 1, exportSchema = false)
@TypeConverters(DateConverter::class)
abstract class BaseDatos : RoomDatabase() {

    /**
     * Returns the Categoria DAO.
     */
    abstract fun getCategoriaDao(): CategoriaDao

    abstract fun getNotaDao(): NotaDao

    /**
     * Returns UsuarioDao, whose getConfig reads at most one Usuario row.
     */
    abstract fun getConfigDao(): UsuarioDao

    abstract fun getLimpiezaDao(): LimpiezaDao
}
