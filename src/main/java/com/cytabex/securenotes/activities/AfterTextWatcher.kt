package com.cytabex.securenotes.activities

import android.text.Editable
import android.text.TextWatcher

/**
 * Passes the full text after each edit; a null Editable arrives as the string "null".
 */
class AfterTextWatcher internal constructor(private val callback: (String) -> Unit) : TextWatcher {
    override fun afterTextChanged(string: Editable?) = callback(string.toString())
    override fun beforeTextChanged(string: CharSequence?, x: Int, y: Int, z: Int) {}
    override fun onTextChanged(string: CharSequence?, x: Int, y: Int, z: Int) {}
}
