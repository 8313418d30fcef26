/*
 * Adapts TextWatcher to one callback that gets the whole text after each edit; the other two hooks
 * are empty.
 */
package com.cytabex.securenotes.dialogos

import android.text.Editable
import android.text.TextWatcher

/**
 * Clase para escuchar los cambios de un texto
 */
class OnTextChangedWatcher(private val callback: (text: String) -> Unit) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Vacio
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Vacio
    }

    override fun afterTextChanged(s: Editable?) {
        // A null Editable reaches the callback as the string "null".
        callback.invoke(s.toString())
    }
}
