/*
 * Forwards the whole text to a string callback after every edit, leaving the other two TextWatcher
 * hooks empty.
 */
package com.cytabex.securenotes.dialogos

import android.text.Editable
import android.text.TextWatcher

class CallbackTextWatcher(private val callback: (String) -> Unit) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        // A null editable reaches the callback as the text "null", because Kotlin's toString on a
        // null value returns that.
        callback.invoke(editable.toString())
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
}
