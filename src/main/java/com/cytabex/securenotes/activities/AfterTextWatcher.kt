/*
 * Adapts TextWatcher to a single callback that receives the full edited text as a String after
 * each change; the other two notifications do nothing.
 */
package com.cytabex.securenotes.activities

import android.text.Editable
import android.text.TextWatcher

class AfterTextWatcher internal constructor(private val callback: (String) -> Unit) : TextWatcher {
    override fun afterTextChanged(s: Editable?) = callback(s.toString())
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
