/*
 * Long press handler that shows the keyboard switch hint as a toast and returns true to consume
 * the event.
 */
package com.cytabex.securenotes.activities

import android.view.View
import com.cytabex.securenotes.R
import com.cytabex.securenotes.util.ToastUtils

internal object KeyboardToggleLongClickListener:View.OnLongClickListener{
    override fun onLongClick(v: View?): Boolean {
        ToastUtils.showRes(R.string.cambiar_teclado, 0)
        return true
    }
}
