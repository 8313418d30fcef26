/*
 * Stateless singleton callback; invoking it with any DialogInterface does nothing.
 */
package com.cytabex.securenotes.dialogos

import android.content.DialogInterface

internal object BackupDialogNoOpG1 : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
    }
}
