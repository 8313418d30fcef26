/*
 * TextWatcher that hands the complete text to one lambda after each change and ignores the other
 * two callbacks.
 */
package com.cytabex.securenotes.activities

import android.text.Editable
import android.text.TextWatcher

class TextChangeListener(private val function: (String) -> Unit) : TextWatcher
{
    override fun afterTextChanged(s: Editable?) { function(s.toString()) }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
