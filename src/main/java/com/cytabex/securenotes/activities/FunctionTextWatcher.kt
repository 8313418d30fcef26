/*
 * Adapts a Kotlin callback to Android's TextWatcher, reporting only the final text after each
 * change; a null Editable arrives as "null".
 */
package com.cytabex.securenotes.activities

import android.text.Editable
import android.text.TextWatcher

// TextWatcher que solo pasa el texto resultante al callback.
class FunctionTextWatcher(private val callback: (s: String)->Unit) : TextWatcher{
  override fun afterTextChanged(s: Editable?) {
    callback(s.toString())
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

}
