/*
 * Holds a menu entry's image id, text, text colour and type as read-only values.
 */
package com.cytabex.securenotes.model

class MenuItem(val imageId: Int, val text: String, val textColor: Int, val type: Int) {

    companion object
}
