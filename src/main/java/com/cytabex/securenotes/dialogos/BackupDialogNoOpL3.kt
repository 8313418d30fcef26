/*
 * Singleton DialogInterface callback with an empty invoke, so calls do nothing.
 */
package com.cytabex.securenotes.dialogos

import android.content.DialogInterface

internal object BackupDialogNoOpL3 : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
    }
}
