package com.cytabex.securenotes.activities.principal

/**
 * Callbacks from the notes adapter and the settings dialog to the main screen.
 */
interface PrincipalActions {
    fun onDeleteRequested()
    fun startSelectionMode()
    fun onSelectionChanged()
    fun onSettingsChanged()
    fun onExportRequested()
}
