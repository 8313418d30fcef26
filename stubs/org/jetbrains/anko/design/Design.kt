// Small replacement for the members of Anko this app calls: the design library's text input views.
package org.jetbrains.anko.design

import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.view.ViewManager
import org.jetbrains.anko.addDslView
import org.jetbrains.anko.dslContext

inline fun ViewManager.textInputLayout(init: TextInputLayout.() -> Unit): TextInputLayout =
        addDslView(TextInputLayout(dslContext()), init)

inline fun ViewManager.textInputEditText(init: TextInputEditText.() -> Unit): TextInputEditText =
        addDslView(TextInputEditText(dslContext()), init)
