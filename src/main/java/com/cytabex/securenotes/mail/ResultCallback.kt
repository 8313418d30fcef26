package com.cytabex.securenotes.mail

interface ResultCallback {
    // resultado: 1 = sent, 2 = no connection, 3 = other error
    fun onResult(resultado: Int, datoAdicional: String?)
}
