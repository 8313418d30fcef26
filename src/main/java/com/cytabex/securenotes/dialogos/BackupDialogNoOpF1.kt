/*
 * Singleton dialog callback that accepts a DialogInterface and performs no action.
 */
package com.cytabex.securenotes.dialogos

import android.content.DialogInterface

internal object BackupDialogNoOpF1 : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
    }
}
