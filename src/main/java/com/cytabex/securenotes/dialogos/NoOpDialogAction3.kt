package com.cytabex.securenotes.dialogos

import android.content.DialogInterface

/** Dialog button action that does nothing. */
internal object NoOpDialogAction3 : (DialogInterface) -> Unit {
    /**
     * A single shared instance, so passing it creates no new lambda each time.
     */
    override fun invoke(dialog: DialogInterface) {}
}
