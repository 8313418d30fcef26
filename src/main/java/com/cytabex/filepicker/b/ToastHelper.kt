/*
 * Shows a short toast for a string resource, restyled with white text, 10 dp margins, elevation on
 * Lollipop and later, and a background chosen by a numeric type. showMessage resolves the string
 * and passes it to showToast, which first cancels the toast this helper last showed, so quick
 * repeated calls replace the message instead of queueing behind it.
 */
package com.cytabex.filepicker.b

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.cytabex.securenotes.R
import org.jetbrains.anko.dip

class ToastHelper(private val mContext: Context) {

    private var toast: Toast? = null

    @SuppressLint("ShowToast")
    private fun showToast(s: String, duration: Int, type: Int) {
        toast?.cancel()
        toast = Toast.makeText(mContext, s, duration)
        // If any restyling step throws, the exception is caught and the toast is still shown,
        // keeping whatever styling was applied before the failure.
        try {
            val vista = toast?.view
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                vista?.elevation = 10f
            }
            val text = vista?.findViewById<TextView>(android.R.id.message)
            text?.setTextColor(Color.parseColor("#FFFFFF"))
            val params = text?.layoutParams as LinearLayout.LayoutParams
            params.setMargins(mContext.dip(10), mContext.dip(10), mContext.dip(10), mContext.dip(10))
            text.layoutParams = params
            // 0: information, 1: success, 2: warning, 3: error
            when (type) {
                0 -> vista?.setBackgroundResource(R.drawable.fondo_toast_informacion)
                1 -> vista?.setBackgroundResource(R.drawable.fondo_toast_exito)
                2 -> vista?.setBackgroundResource(R.drawable.fondo_toast_advertencia)
                3 -> vista?.setBackgroundResource(R.drawable.fondo_toast_error)
            }
        } catch (e: Exception) {
        }

        toast?.show()
    }

    fun showMessage(stringId: Int, type: Int) {
        showToast(mContext.getString(stringId), Toast.LENGTH_SHORT, type)
    }
}
