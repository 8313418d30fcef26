package com.cytabex.securenotes.model

class MenuItem(val imagenId: Int, val texto: String, val colorTexto: Int, val tipo: Int) {

    /**
     * The empty companion object lets extension functions be declared on MenuItem.Companion.
     */
    companion object
}
