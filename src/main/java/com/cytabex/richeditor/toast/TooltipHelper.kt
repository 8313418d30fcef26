package com.cytabex.richeditor.toast

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.cytabex.richeditor.R
import org.jetbrains.anko.dip

class TooltipHelper(private val mContext: Context) {

    /**
     * Only the latest toast is kept, so each new message replaces the one still on screen instead
     * of queuing behind it.
     */
    private var toast: Toast? = null

    /**
     * Muestra un mensaje rápido
     *
     * @param message Cadena que se va a mostrar por el toast
     * @param duration Duración del mensaje. Puede ser Toast.LENGTH_LONG o Toast.LENGTH_SHORT
     * @param type Tipo de Toast a mostrar. Para información, 0. Para éxito, 1. Para advertencia, 2. Para error, 3.
     */
    @SuppressLint("ShowToast")
    private fun showToast(message: String, duration: Int, type: Int) {

        this.toast?.cancel() // Cancelar el anterior
        this.toast = Toast.makeText(this.mContext, message, duration)

        // Any styling failure is swallowed so the toast still shows with the default look; a
        // missing message view makes the cast below throw and skips the margins and background.
        try {
            val view = this.toast?.view

            // Elevation exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (view != null) {
                    view.elevation = 10f
                }
            }

            val text = view?.findViewById(android.R.id.message) as TextView?
            text?.setTextColor(Color.parseColor("#FFFFFF"))

            val layoutParam = text?.layoutParams as LinearLayout.LayoutParams
            // 10 dp of padding around the text on every side.
            layoutParam.setMargins(this.mContext.dip(10), this.mContext.dip(10), this.mContext.dip(10), this.mContext.dip(10))
            text?.layoutParams = layoutParam


            // Types outside 0..3 keep the default background.
            when (type) {
                0 -> view?.setBackgroundResource(R.drawable.fondo_toast_informacion)
                1 -> view?.setBackgroundResource(R.drawable.fondo_toast_exito)
                2 -> view?.setBackgroundResource(R.drawable.fondo_toast_advertencia)
                3 -> view?.setBackgroundResource(R.drawable.fondo_toast_error)
            }

        } catch (ex: Exception) {
            // Ignorado
        }

        this.toast?.show()
    }

    /**
     * Muestra un mensaje rápido
     *
     * @param stringId Identificador de la cadena a mostrar desde el archivo de strings.xml
     * @param type Tipo de Toast a mostrar. Para información, 0. Para éxito, 1. Para advertencia, 2. Para error, 3.
     */
    fun show(stringId: Int, type: Int) {
        // Messages shown this way are always short.
        this.showToast(mContext.getString(stringId), Toast.LENGTH_SHORT, type)
    }
}
