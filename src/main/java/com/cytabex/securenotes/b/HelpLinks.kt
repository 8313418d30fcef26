/*
 * Maps the device's default locale to help pages bundled in the app's assets. Each getter returns
 * the Spanish page when the language is Spanish and the English page for every other language,
 * reading the locale again on each call.
 */
package com.cytabex.securenotes.b

import java.util.Locale

object HelpLinks {
    fun getMainTopic1Url(): String {
        val locale = Locale.getDefault()
        // Comparing against Locale("es").language matches any Spanish region, such as es_MX or
        // es_ES.
        if (locale.language == Locale("es").language){
            return "file:///android_asset/Ayuda/Principal/es/Tema1.html"
        }else{
            return "file:///android_asset/Ayuda/Principal/en/Tema1.html"
        }
    }

    fun getMainTopic2Url(): String {
        val locale = Locale.getDefault()
        if (locale.language == Locale("es").language){
            return "file:///android_asset/Ayuda/Principal/es/Tema2.html"
        }else{
            return "file:///android_asset/Ayuda/Principal/en/Tema2.html"
        }
    }

    fun getEditorTopic1Url(): String {
        val locale = Locale.getDefault()
        if (locale.language == Locale("es").language){
            return "file:///android_asset/Ayuda/EditorNotas/es/Tema1.html"
        }else{
            return "file:///android_asset/Ayuda/EditorNotas/en/Tema1.html"
        }
    }
}
