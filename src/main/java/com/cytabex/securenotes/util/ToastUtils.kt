package com.cytabex.securenotes.util

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import org.jetbrains.anko.dip

class ToastUtils {

    companion object {
        /**
         * Holds the last toast shown, so the next call can cancel it instead of letting it queue
         * behind.
         */
        private var currentToast: Toast? = null

        /**
         * Método que muestra un Toast
         * @param mensaje Mensaje del Toast
         * @param duration Duración del Toast (Toast.LENGTH_SHORT, o Toast.LENGTH_LONG)
         */
        @SuppressLint("ShowToast")
        private fun showToast(mensaje: String, duration: Int, type: Int) {

            // Cancelar el Toast anterior si existe
            if (currentToast != null) {
                // Cancelling first means rapid calls only leave the newest message on screen.
                currentToast?.cancel()
            }

            // The toast is built from App.instancia rather than an activity context.
            currentToast = Toast.makeText(App.instancia, mensaje, duration)

            // Styling relies on the default toast layout. If there is no view or no message
            // TextView, the cast of its layoutParams fails. Any failure is only logged, and the
            // toast still shows unstyled.
            try {
                // Obtener la vista del Toast
                val toastView = currentToast?.view

                // Si la versión de Android lo permite
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && toastView != null) toastView.elevation = 10.0f

                // Dar el color al texto
                val textoToast = toastView?.findViewById<TextView>(android.R.id.message)
                textoToast?.setTextColor(Color.parseColor("#FFFFFF"))

                // Darle el margen
                val lp = textoToast?.layoutParams as LinearLayout.LayoutParams
                // 10 dp on each side. For example, at a density of 2.0 that is 20 px.
                lp.setMargins(
                        App.instancia.dip(10),
                        App.instancia.dip(10),
                        App.instancia.dip(10),
                        App.instancia.dip(10)
                )
                // The params are assigned back to the TextView so the new margins take effect.
                textoToast?.layoutParams = lp

                // Fondo según el tipo: 0 información, 1 éxito, 2 advertencia, 3 error
                when(type){
                    // A type other than 0 to 3 keeps the platform background, with white text.
                    0 -> toastView?.setBackgroundResource(R.drawable.fondo_toast_informacion)
                    1 -> toastView?.setBackgroundResource(R.drawable.fondo_toast_exito)
                    2 -> toastView?.setBackgroundResource(R.drawable.fondo_toast_advertencia)
                    3 -> toastView?.setBackgroundResource(R.drawable.fondo_toast_error)
                }
            } catch (e: Exception) {
                AppLog.warn("JSN_ExampleUtils", "Error al dar el formato personalizado al toast")
            }

            // This sits outside the try so the message is shown even when styling failed.
            currentToast?.show()
        }

        /**
         * Método que cancela el Toast que se está mostrando
         */
        fun dismiss() {
            // Does nothing if no toast was ever shown. Any error from cancel is swallowed.
            try {
                currentToast?.cancel()
            } catch (e: Exception) {
            }
        }

        /**
         * Método que muestra un Toast con un texto existente en los recursos
         * @param stringId Id del recurso del texto
         */
        fun showRes(stringId: Int, type: Int){
            // Mostrar mediante el método genérico
            showToast(App.instancia.getString(stringId), Toast.LENGTH_SHORT, type)
        }

        /**
         * Método genérico para mostrar un Toast
         * @param mensaje Texto a mostrar
         */
        fun showText(mensaje: String, type: Int){
            // Mostrar mediante el método genérico
            showToast(mensaje, Toast.LENGTH_SHORT, type)
        }

        /**
         * Método que muestra un Toast con un texto existente en los recursos
         * @param stringId Id del recurso del texto
         */
        fun showLongRes(stringId: Int, type: Int){
            // Mostrar mediante el método genérico
            showToast(App.instancia.getString(stringId), Toast.LENGTH_LONG, type)
        }

        /**
         * Método genérico para mostrar un Toast
         * @param mensaje Texto a mostrar
         */
        fun showLongText(mensaje: String, type: Int){
            // Mostrar mediante el método genérico
            showToast(mensaje, Toast.LENGTH_LONG, type)
        }
    }
}
