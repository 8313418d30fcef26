/*
 * Singleton function object taking a DialogInterface and returning without effect.
 */
package com.cytabex.securenotes.dialogos

import android.content.DialogInterface

internal object BackupDialogNoOpK2 : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
    }
}
