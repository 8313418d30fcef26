package com.cytabex.securenotes.activities.papelerareciclaje

/**
 * Implementations receive recycle bin actions; deleteNote targets one note by its Long id.
 */
interface RecycleBinCallback {
    fun restoreAll()
    fun deleteNote(id: Long)
    fun emptyBin()
}
