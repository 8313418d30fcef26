package com.cytabex.securenotes.activities.principal

import com.cytabex.securenotes.basedatos.modelos.NotaLista
import java.util.Date

/**
 * Process-wide singleton, so values persist across screens until the process ends; reset() clears
 * everything except lastDecryptionSucceeded.
 */
object PrincipalState {
    var lastDecryptionSucceeded = true

    var noteName: String? = null
    var noteCategory: String? = null

    var pendingAction: Int? = null
    var restoredNotes: MutableList<NotaLista> = mutableListOf()
        /**
         * Private setter: only reset() and clearRestoredNotes() can replace the list.
         */
        private set
    var noteId: Long? = null

    var creationDate: Date? = null
    var modificationDate: Date? = null
    var accessDate: Date? = null

    private var lastViewDate: Date? = null

    fun reset() {
        pendingAction = null
        noteId = null
        noteCategory = null
        noteName = null
        creationDate = null
        modificationDate = null
        accessDate = null
        lastViewDate = null
        restoredNotes = mutableListOf()
    }

    fun clearRestoredNotes (){
        // A new list is assigned instead of cleared, so references taken earlier keep their old
        // contents.
        restoredNotes = mutableListOf()
    }
}
