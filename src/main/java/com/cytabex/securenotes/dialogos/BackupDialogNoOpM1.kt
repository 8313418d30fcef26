/*
 * Singleton callback taking a ProgressDialog, unlike its siblings, and ignoring it.
 */
package com.cytabex.securenotes.dialogos

import android.app.ProgressDialog

internal object BackupDialogNoOpM1 : (ProgressDialog) -> Unit {
    override fun invoke(p1: ProgressDialog) {
    }
}
