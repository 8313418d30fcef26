package com.cytabex.securenotes.dialogos

import android.content.DialogInterface

/**
 * Listener vacío para no hacer nada al pulsar en el botón positivo.
 *
 */
internal object NoOpDialogListener : (DialogInterface) -> Unit {
    /**
     * Empty on purpose; the button's press still dismisses the dialog.
     */
    override fun invoke(dialog: DialogInterface) {
        // No Op
    }
}
