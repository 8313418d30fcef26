/*
 * Empties the note table and the category table with one unconditional DELETE each, leaving the
 * Usuario table untouched.
 */
package com.cytabex.securenotes.basedatos.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query

@Dao
interface LimpiezaDao {

    @Query("DELETE FROM nq7GUKGgoIJFYqf")
    fun clearNotas()

    @Query("DELETE FROM cqwOmCoeXMXpmNN")
    fun clearEntries()
}
