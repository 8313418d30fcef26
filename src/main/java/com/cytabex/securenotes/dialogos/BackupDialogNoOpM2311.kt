/*
 * Singleton callback that receives a DialogInterface and leaves it untouched.
 */
package com.cytabex.securenotes.dialogos

import android.content.DialogInterface

internal object BackupDialogNoOpM2311 : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
    }
}
