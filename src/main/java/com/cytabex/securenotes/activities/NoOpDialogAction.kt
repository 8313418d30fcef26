/*
 * Dialog button callback that ignores the dialog it receives and returns at once.
 */
package com.cytabex.securenotes.activities

import android.content.DialogInterface

internal object NoOpDialogAction
    :Function1<DialogInterface, Unit>
{
    override fun invoke(dialogInterface: DialogInterface){
        return
    }
}
