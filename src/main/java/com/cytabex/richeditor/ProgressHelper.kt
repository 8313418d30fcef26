package com.cytabex.richeditor

import android.app.ProgressDialog
import android.content.Context
import org.jetbrains.anko.dip
import org.jetbrains.anko.indeterminateProgressDialog

// Clase que encapsula la funcionalidad de indeterminateProgressDialog
class ProgressHelper(private val context: Context) {
    /**
     * The dialog on screen; showProgress closes the previous one before replacing it.
     */
    private var progressDialog: ProgressDialog? = null

    // Función para convertir DP a PX para utilizarlo fuera de la clase
    fun dipToPx(dp: Int): Int {
        return context.dip(dp)
    }

    // Función para mostrar el progressDialog
    fun showProgress(text: String) {
        // A dialog still shown is closed first, so none is left without a reference.
        progressDialog?.dismiss()
        progressDialog = context.indeterminateProgressDialog(text)
        // The user cannot close it with back or an outside touch; only dismissProgress can.
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }

    // Función para cerrar el progressDialog
    fun dismissProgress() {
        // This does nothing if showProgress was never called.
        progressDialog?.dismiss()
    }
}
