/*
 * Configuration function that leaves the given progress dialog exactly as it is.
 */
package com.cytabex.securenotes.activities

import android.app.ProgressDialog

internal object ProgressDialogConfigurator : (ProgressDialog) -> Unit {
    override fun invoke(dialog: ProgressDialog) {
    }
}
