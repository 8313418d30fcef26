/*
 * Room DAO for notes, offering insert, lookup and delete by id. It also does soft deletion, which
 * changes a status column and records a timestamp instead of removing the row. The active-note
 * queries filter on two status columns, and listaNotasRecyclerView reads only the columns that
 * NotaLista needs.
 */
package com.cytabex.securenotes.basedatos.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import com.cytabex.securenotes.basedatos.modelos.NotaLista
import com.cytabex.securenotes.basedatos.modelos.nota.Nota

import java.util.Date

@Dao
interface NotaDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNota(nota: Nota): Long

    @Query("SELECT * FROM nq7GUKGgoIJFYqf WHERE nIm07r1ui0rZTxW = :id")
    fun getNotaById(id: Long?): Nota

    @Query("DELETE FROM nq7GUKGgoIJFYqf WHERE nIm07r1ui0rZTxW = :id")
    fun deleteNotaById(id: Long): Int

    @Query("SELECT * FROM nq7GUKGgoIJFYqf")
    fun getAllNotas(): List<Nota>

    /**
     * Uses the same two-column filter as listaNotasRecyclerView with its default argument, but
     * returns whole Nota rows.
     */
    @Query("SELECT * FROM nq7GUKGgoIJFYqf WHERE nAB7aTVy38xll77 = 'v3IShKVmaW4e887' AND nTx5Iq6bNpOyEhw = 'fT7I5pNgFwQEcEC'")
    fun getNotasActivas(): List<Nota>

    /**
     * Passing fT7I5pNgFwQEcEC for activas, the value desactivarNota writes, lists deactivated
     * notes instead of active ones.
     */
    @Query("SELECT nIm07r1ui0rZTxW, nN95itk36muC0T3, nCutlsvPYv2CIyH, nFc3OltxU10fdf3, nFuMbFt0LSXEVcg, nFuAnpJXx6a1wmb, nFenbVmcnXv1GD1, vIrTXLRtZKQnOyl FROM nq7GUKGgoIJFYqf WHERE nAB7aTVy38xll77 = :activas AND nTx5Iq6bNpOyEhw = 'fT7I5pNgFwQEcEC'")
    fun listaNotasRecyclerView(activas: String = "v3IShKVmaW4e887"): List<NotaLista>

    /**
     * Soft delete: the row stays so reactivarNota can restore it, and the deletion date defaults
     * to the current time.
     */
    @Query("UPDATE nq7GUKGgoIJFYqf SET nAB7aTVy38xll77 = 'fT7I5pNgFwQEcEC', nFenbVmcnXv1GD1 = :fechaEliminacion WHERE nIm07r1ui0rZTxW = :id")
    fun desactivarNota(id: Long?, fechaEliminacion: Date = Date())

    /**
     * Only changes the status back; the deletion date written by desactivarNota stays in the row.
     */
    @Query("UPDATE nq7GUKGgoIJFYqf SET nAB7aTVy38xll77 = 'v3IShKVmaW4e887' WHERE nIm07r1ui0rZTxW = :id")
    fun reactivarNota(id: Long?)

    @Query("UPDATE nq7GUKGgoIJFYqf SET nFuAnpJXx6a1wmb = :fechaAcceso WHERE nIm07r1ui0rZTxW = :id")
    fun registrarAcceso(id: Long?, fechaAcceso: Date)

    /**
     * Category of every note, including deactivated ones.
     */
    @Query("SELECT nCutlsvPYv2CIyH FROM nq7GUKGgoIJFYqf")
    fun getCategorias(): List<String>;
}
