package com.cytabex.richeditor

/**
 * Receives a single String result through onText.
 */
interface TextCallback {
    fun onText(text: String)
}
