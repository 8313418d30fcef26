/*
 * Single-method callback that receives a criterio and a modo string on confirmation.
 */
package com.cytabex.securenotes.dialogos

interface TwoStringCallback {

    fun onConfirm(criterio: String, modo: String)
}
