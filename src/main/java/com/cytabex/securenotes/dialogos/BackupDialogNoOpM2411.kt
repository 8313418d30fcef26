/*
 * Singleton DialogInterface callback; invoking it has no effect at all.
 */
package com.cytabex.securenotes.dialogos

import android.content.DialogInterface

internal object BackupDialogNoOpM2411 : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
    }
}
