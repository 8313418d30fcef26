/*
 * Decides whether to start an automatic cloud backup from stored settings. checkAndRun reads the
 * chosen frequency, then waits one day after the configuration time, then compares the minutes
 * since the last backup with that frequency. When a backup is due, generarCopia sets
 * Principal.copiaPendiente and starts the backup dialog flow with totalNotas. State between calls
 * lives only in App settings.
 */
package com.cytabex.securenotes.backup

import android.content.Context
import com.cytabex.securenotes.App
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.dialogos.BackupRestoreDialogs
import com.cytabex.securenotes.util.AppLog
import java.util.Date
import java.util.concurrent.TimeUnit

class AutoBackupController(private val context: Context, private val totalNotas: Int) {

    private fun generarCopia(){
        AppLog.info("JSN_CtrlBackupAuto", "Se procede a generar la copia de seguridad", true)
        // The pending flag is set before startBackup is called.
        Principal.copiaPendiente = true
        BackupRestoreDialogs(context, "generar", "nube", true).startBackup(totalNotas)
    }

    fun checkAndRun(){
        // Frecuencia en minutos; un valor desconocido deja la frecuencia en 0
        val frecuenciaNotificacion: Int =
                when (App.loadSetting("fCsAvtxN2tQvfFT")) {
                    "fDW1rXCNRtDaXzq" -> {
                        AppLog.info("JSN_CtrlBackupAuto", "Frecuencia diario", true)
                        1440
                    }
                    "fSD6xbgri4aoR2U" -> {
                        AppLog.info("JSN_CtrlBackupAuto", "Frecuencia semanal", true)
                        10080
                    }
                    "fN4K7hnZjBAB5MP", "dEo4eiITQ448RMZ" -> {
                        AppLog.info("JSN_CtrlBackupAuto", "Copia de seguridad automática desactivada", true)
                        return
                    }
                    else -> 0
                }

        val fechaConfiguracion: String = App.loadSetting("fCcSnA3fwzCTd1b")
        if (fechaConfiguracion == "dEo4eiITQ448RMZ") {
            AppLog.info("JSN_CtrlBackupAuto", "No se guardo la fecha de configuración de la copia de seguridad automática", true)
        } else {
            try {
                // The configuration time is parsed as epoch milliseconds. A parse failure is only
                // logged, and the check goes on to the last-backup test as if the first day had
                // passed.
                val fechaConf: Long = java.lang.Long.parseLong(App.loadSetting("fCcSnA3fwzCTd1b"))
                val ahora = Date().time
                val diffMillis = ahora - fechaConf
                val min = TimeUnit.MINUTES.toMillis(1)
                val minutosTranscurridos = (diffMillis / min).toInt()

                // A configuration time in the future, for example after the clock was set back, is
                // replaced by now, and no backup runs on this call.
                if (minutosTranscurridos < 0) {
                    AppLog.info("JSN_CtrlBackupAuto", "La fecha de configuración de la copia de seguridad auto se reinicia, fecha alterada", true)
                    App.saveSetting("fCcSnA3fwzCTd1b", Date().time.toString())
                    return
                }

                // Backups wait until 1440 minutes after configuration; for example, at 900 minutes
                // elapsed the method returns.
                if (minutosTranscurridos < 24 * 60) {
                    AppLog.info("JSN_CtrlBackupAuto", "Aún no pasa el primer día para comenzar a generar las copias de seguridad automáticas transcurridos $minutosTranscurridos/" + 24 * 60 + " min", true)
                    return
                }
            } catch (e: Exception) {
                AppLog.info("JSN_CtrlBackupAuto", "La fecha de configuración de la copia de seguridad automática no se pudo convertir a long", true)
            }
        }

        var ultimaCopia: Long = 0
        if (App.loadSetting("fUcSnC8vNToGTNy") == "dEo4eiITQ448RMZ") {
            AppLog.info("JSN_CtrlBackupAuto", "Preferencia fecha default", true)
        } else {
            try {
                ultimaCopia = java.lang.Long.parseLong(App.loadSetting("fUcSnC8vNToGTNy"))
            } catch (e: Exception) {
                AppLog.info("JSN_CtrlBackupAuto", "Preferencia error al convertir fecha a long", true)
            }
        }

        // A zero here comes from the marker value or from an unparsable setting, and both cases
        // start a backup at once.
        if (ultimaCopia == 0L) {
            generarCopia()
            return
        }

        val ahora = Date().time
        val diffMillis = ahora - ultimaCopia
        val min = TimeUnit.MINUTES.toMillis(1)

        val minutosTranscurridos = (diffMillis / min).toInt()
        AppLog.info("JSN_CtrlBackupAuto", "Minutos transcurridos desde la última copia $minutosTranscurridos", true)

        // A last backup dated in the future starts a backup immediately instead of waiting.
        if (minutosTranscurridos < 0) {
            AppLog.info("JSN_CtrlBackupAuto", "Fecha alterada, se genera la copia ahora mismo", true)
            generarCopia()
            return
        }

        val diferenciaMinutosNotificacion = minutosTranscurridos - frecuenciaNotificacion

        // The test is strict. With the daily value 1440, exactly 1440 minutes gives 0 and no
        // backup, while 1441 gives 1 and a backup. A frequency of 0 lets any positive minute count
        // qualify.
        if (diferenciaMinutosNotificacion > 0) {
            generarCopia()
        } else {
            AppLog.info("JSN_CtrlBackupAuto", "No se requiere generar la copia, transcurridos $minutosTranscurridos/$frecuenciaNotificacion min", true)
        }

    }
}
