/*
 * Adapts TextWatcher to a single callback that receives the text as it was just before each
 * change; the other two notifications do nothing.
 */
package com.cytabex.securenotes.activities

import android.text.Editable
import android.text.TextWatcher

class BeforeTextWatcher internal constructor(private val callback: (String) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = callback(s.toString())
    override fun afterTextChanged(s: Editable?) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
