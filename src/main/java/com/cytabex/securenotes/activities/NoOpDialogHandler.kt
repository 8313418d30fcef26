/*
 * Dialog handler that ignores the dialog, for places that require one but need no action.
 */
package com.cytabex.securenotes.activities

import android.content.DialogInterface

internal object NoOpDialogHandler : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
