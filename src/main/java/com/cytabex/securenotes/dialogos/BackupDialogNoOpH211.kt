/*
 * Singleton callback for DialogInterface events whose invoke body is empty.
 */
package com.cytabex.securenotes.dialogos

import android.content.DialogInterface

internal object BackupDialogNoOpH211 : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
    }
}
