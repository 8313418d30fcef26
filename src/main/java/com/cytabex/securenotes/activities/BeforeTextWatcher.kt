package com.cytabex.securenotes.activities

import android.text.Editable
import android.text.TextWatcher

/**
 * Passes the text as it stood before each edit; null arrives as "null".
 */
class BeforeTextWatcher internal constructor(private val callback: (String) -> Unit) : TextWatcher {
    override fun beforeTextChanged(string: CharSequence?, x: Int, y: Int, z: Int) = callback(string.toString())
    override fun afterTextChanged(string: Editable?) {}
    override fun onTextChanged(string: CharSequence?, x: Int, y: Int, z: Int) {}
}
