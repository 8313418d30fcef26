package com.cytabex.securenotes.activities.papelerareciclaje

/**
 * Implementations receive recycle bin actions; removeNoteById targets one note by its Long id.
 */
interface RecycleBinCallback {
    fun notifySelectionChanged()
    fun removeNoteById(id: Long)
    fun startSelection()
}
