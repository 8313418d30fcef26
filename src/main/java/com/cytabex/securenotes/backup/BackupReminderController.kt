/*
 * Decides, at most once per process, whether to open the backup reminder screen. checkReminder
 * skips when the rating prompt was shown or automatic backup is enabled. Otherwise it counts app
 * starts and days since a stored reference time, and opens RecordatorioBackup once both thresholds
 * are met. The reference time and the start counter live in App settings and are reset when the
 * reminder opens or defaults are written.
 */
package com.cytabex.securenotes.backup

import android.app.Activity
import android.content.Intent
import com.crashlytics.android.Crashlytics
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.backup.activities.RecordatorioBackup
import com.cytabex.securenotes.publicidad.RatingPromptManager
import com.cytabex.securenotes.util.AppLog
import java.util.Date
import java.util.concurrent.TimeUnit

class BackupReminderController(private val activity: Activity) {
    fun checkReminder() {
        // validado sits in the companion object, so every instance shares it, and it is set before
        // any other check. A call postponed by the rating prompt is therefore not retried until
        // the process restarts.
        if (validado) {
            AppLog.info("JSN_CtrlRecBackup", "Ya se valido", true)
            return
        }
        validado = true

        if (RatingPromptManager.isPromptShown()) {
            AppLog.info("JSN_CtrlRecBackup", "Se pospone porque se mostro el mensaje de calificar", true)
            return
        }

        if (App.loadSetting("uFmRbRZj1wDsXWx") == "dEo4eiITQ448RMZ") {
            insertDefaultData()
            return
        }

        val statusBackup = App.loadSetting("fCsAvtxN2tQvfFT")

        // While automatic backup is on, each check rewrites the defaults, so the day and start
        // counts restart from zero.
        if (statusBackup == "fDW1rXCNRtDaXzq" || statusBackup == "fSD6xbgri4aoR2U") {
            AppLog.info("JSN_CtrlRecBackup", "La copia de seguridad automática ya esta habilitada", true)
            insertDefaultData()
            return
        }


        try {

            val tiempoInstalacion = java.lang.Long.parseLong(App.loadSetting("uFmRbRZj1wDsXWx"))
            val cantidadInicios = Integer.parseInt(App.loadSetting("cIaRbQIy6VSIp0d"))

            val now = Date()


            val currentTime = now.time
            var diff: Long = currentTime - tiempoInstalacion
            val days = TimeUnit.DAYS.toMillis(1)
            val dias = (diff / days).toInt()
            AppLog.info("JSN_CtrlRecBackup", "Días transcurridos = $dias", true)

            // The counter is saved before the day check, so this start still counts when the
            // method returns early for negative days.
            val nuevaCantidadInicios = (cantidadInicios + 1).toString()
            App.saveSetting("cIaRbQIy6VSIp0d", nuevaCantidadInicios)
            AppLog.info("JSN_CtrlRecBackup", "Contador de inicios = $nuevaCantidadInicios", true)

            if (dias < 0) {
                AppLog.info("JSN_CtrlRecBackup", "Los días son negativos, se reinicia la fecha", true)
                App.saveSetting("uFmRbRZj1wDsXWx", Date().time.toString())
                return
            }
            diff = dias.toLong()

            // For example, on day 3 with 10 stored starts, the new count 11 meets both thresholds
            // and the screen opens.
            if (diff >= 3 && Integer.parseInt(nuevaCantidadInicios) >= 11) {

                // Insertar los nuevos datos para evitar que se abra con cada inicio de la app
                App.saveSetting("uFmRbRZj1wDsXWx", Date().time.toString())
                App.saveSetting("cIaRbQIy6VSIp0d", 0.toString())
                App.internalNavigation = true

                activity.startActivity(Intent(activity, RecordatorioBackup::class.java))
                activity.overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)
            } else {
                AppLog.info("JSN_CtrlRecBackup", "No ha transcurrido el tiempo e inicios necesarios para mostrar el recordatorio", true)
            }

        } catch (e: Exception) {

            // A non-numeric reference time or counter ends here with both settings unchanged,
            // since parsing comes before the first save.
            AppLog.error("JSN_CtrlRecBackup", "No se pudo procesar la información")
            Crashlytics.logException(e)
        }


    }


    /**
     * Stores now as the reference time and 1 as the start count.
     */
    private fun insertDefaultData() {
        App.saveSetting("uFmRbRZj1wDsXWx", Date().time.toString())
        App.saveSetting("cIaRbQIy6VSIp0d", 1.toString())

        AppLog.info("JSN_CtrlRecBackup", "Se insertan datos por defecto", true)
    }

    companion object {

        private var validado = false
    }
}
