/*
 * Singleton dialog callback whose invoke ignores the DialogInterface and does nothing.
 */
package com.cytabex.securenotes.dialogos

import android.content.DialogInterface

internal object BackupDialogNoOpD1 : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
    }
}
