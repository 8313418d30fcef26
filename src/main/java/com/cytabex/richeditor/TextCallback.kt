/*
 * Implementers must define onText, while onClick has an empty default, so overriding it is
 * optional.
 */
package com.cytabex.richeditor

interface TextCallback {
    fun onText(text: String)

    fun onClick(button: RichEditorButton?) {}

    enum class RichEditorButton {
        STYLE_BOLD, STYLE_ITALIC, STYLE_ORDENEDLIST, STYLE_UNORDENEDLIST, STYLE_INDENT, STYLE_OUTDENT,
        STYLE_ALIGN_LEFT, STYLE_ALIGN_CENTER, STYLE_ALIGN_RIGHT, STYLE_UNDERLINE, STYLE_STRIKETHROUGH
    }
}
