/*
 * Dialog callback that ignores the dialog, for places that require one but need no action.
 */
package com.cytabex.securenotes.activities

import android.content.DialogInterface

internal object NoOpDialogCallback : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {}
}
