package com.cytabex.securenotes.activities.principal

import com.cytabex.securenotes.basedatos.modelos.NotaLista
import java.util.Date

/**
 * Process-wide singleton, so values persist across screens until the process ends; reset() clears
 * everything except firstLaunch.
 */
object PrincipalState {
    var firstLaunch = true

    var userEmail: String? = null
    var pinCode: String? = null

    var sortOrder: Int? = null
    var cachedNotes: MutableList<NotaLista> = mutableListOf()
        /**
         * Private setter: only reset() and clearCachedNotes() can replace the list.
         */
        private set
    var lastSyncTime: Long? = null

    var lastBackupDate: Date? = null
    var lastRestoreDate: Date? = null
    var reminderDate: Date? = null

    private var lastViewDate: Date? = null

    fun reset() {
        sortOrder = null
        lastSyncTime = null
        pinCode = null
        userEmail = null
        lastBackupDate = null
        lastRestoreDate = null
        reminderDate = null
        lastViewDate = null
        cachedNotes = mutableListOf()
    }

    fun clearCachedNotes (){
        // A new list is assigned instead of cleared, so references taken earlier keep their old
        // contents.
        cachedNotes = mutableListOf()
    }
}
