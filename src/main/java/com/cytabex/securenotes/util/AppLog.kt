package com.cytabex.securenotes.util

import android.util.Log
import com.crashlytics.android.Crashlytics

/**
 * Gestiona los "log" de la aplicación
 */
class AppLog {

    /**
     * isLoggingEnabled is a var, so console output can be switched off at runtime.
     * isCrashlyticsEnabled is a val set to true, so it never stops anything. All three levels send
     * the same priority 0 to Crashlytics, so the level cannot be told apart there. skipCrashlytics
     * only skips that copy; the console log still follows isLoggingEnabled.
     */
    companion object {
        // Variable para indicar si se permiten log por consola
        var isLoggingEnabled = true
        // Variable para indicar si se permiten log por Crashlytics
        val isCrashlyticsEnabled = true

        /**
         * Método que gestiona el log de tipo info
         * @param etiqueta Etiqueta del log (Suele ser el nombre de la clase)
         * @param mensaje Mensaje del log
         */
        fun info(etiqueta: String, mensaje: String, skipCrashlytics: Boolean = false){
            // Si se permite el log
            if (isLoggingEnabled) Log.i(etiqueta, mensaje)
            // Si se permite Crashlytics y no se ha indicado lo contrario
            if(isCrashlyticsEnabled && !skipCrashlytics) Crashlytics.log(0, etiqueta, mensaje)
        }

        /**
         * Método que gestiona el log de tipo warning
         * @param etiqueta Etiqueta del log (Suele ser el nombre de la clase)
         * @param mensaje Mensaje del log
         */
        fun warn(etiqueta: String, mensaje: String, skipCrashlytics: Boolean = false){
            // Si se permite el log
            if(isLoggingEnabled) Log.w(etiqueta, mensaje)
            // Si se permite Crashlytics y no se ha indicado lo contrario
            if(isCrashlyticsEnabled && !skipCrashlytics) Crashlytics.log(0, etiqueta, mensaje)
        }

        /**
         * Método que gestiona el log de tipo error
         * @param etiqueta Etiqueta del log (Suele ser el nombre de la clase)
         * @param mensaje Mensaje del log
         */
        fun error(etiqueta: String, mensaje: String, skipCrashlytics: Boolean = false){
            // Si se permite el log
            if(isLoggingEnabled) Log.e(etiqueta, mensaje)
            // Si se permite Crashlytics
            if(isCrashlyticsEnabled && !skipCrashlytics) Crashlytics.log(0, etiqueta, mensaje)
        }
    }
}
