package com.cytabex.filepicker

import com.cytabex.securenotes.R

/** Recursos del selector: comparte la tabla de recursos de la app. */
object AppResources {
    object Drawables {
        val fondo_toast_informacion = R.drawable.fondo_toast_informacion
        val fondo_toast_exito = R.drawable.fondo_toast_exito
        val fondo_toast_advertencia = R.drawable.fondo_toast_advertencia
        val fondo_toast_error = R.drawable.fondo_toast_error
    }
}
