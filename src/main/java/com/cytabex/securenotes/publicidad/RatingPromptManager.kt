/*
 * Decides when to open the rate-the-app screen from a stored start time, a launch counter and an
 * enable setting. Unlike the premium reminder, it has no premium check, and it starts the screen
 * itself from the activity given to the constructor. The first call seeds all three settings.
 * Later calls stop early unless the enable setting still holds its marker value. Otherwise they
 * save the incremented count and, once at least 3 days and 10 launches have passed, reset both
 * values, set the shared promptShown flag and open the screen.
 */
package com.cytabex.securenotes.publicidad

import android.app.Activity
import android.content.Intent
import com.crashlytics.android.Crashlytics
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.util.AppLog
import java.util.Date
import java.util.concurrent.TimeUnit

class RatingPromptManager(private val actividad: Activity) {

    fun checkPrompt() {
        val firstRaw = App.loadSetting("uFmMoKhZVdTtdNW")
        // No stored data yet: write the defaults
        if (firstRaw == "dEo4eiITQ448RMZ") {
            insertDefaults()
            return
        }

        val enabledRaw = App.loadSetting("mMN2zSrFqG4cP4U")
        // Any value other than the marker ends the check before the count or the date changes, so
        // counting stops for good.
        if (enabledRaw != "v3IShKVmaW4e887") {
            AppLog.info(TAG, "Ya se selecciono la opci\u00f3n de no mostrar el mensaje", true)
            return
        }

        // A non-numeric date or count makes the parse throw; the error is logged and sent to
        // Crashlytics, and nothing is saved.
        try {
            val firstLaunch = firstRaw.toLong()
            val launchCount = App.loadSetting("cIaFtVumIuts6Tq").toInt()
            val now = Date().time
            // Whole days by integer division: 2.9 days counts as 2, so the prompt waits.
            val days = ((now - firstLaunch) / TimeUnit.DAYS.toMillis(1)).toInt()
            AppLog.info(TAG, "D\u00edas transcurridos = $days", true)

            val nextCount = launchCount + 1
            App.saveSetting("cIaFtVumIuts6Tq", nextCount.toString())
            AppLog.info(TAG, "Contador de inicios = $nextCount", true)

            // A future start time (a negative result) resets only the date; the count just saved
            // stays.
            if (days < 0) {
                AppLog.info(TAG, "Los d\u00edas son negativos, se reinicia la fecha", true)
                App.saveSetting("uFmMoKhZVdTtdNW", Date().time.toString())
            } else if (days >= 3 && nextCount >= 10) {
                // The count saved a moment earlier is overwritten with 0, and the date restarts,
                // so the next prompt needs 3 more days and 10 more calls.
                App.saveSetting("uFmMoKhZVdTtdNW", Date().time.toString())
                App.saveSetting("cIaFtVumIuts6Tq", 0.toString())
                promptShown = true
                App.internalNavigation = true
                actividad.startActivity(Intent(actividad, ActividadCalificarApp::class.java))
                actividad.overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)
            } else {
                AppLog.info(TAG, "No ha transcurrido el tiempo e inicios necesarios para mostrar el mensaje", true)
            }
        } catch (e: Exception) {
            AppLog.error(TAG, "No se pudo procesar la informaci\u00f3n")
            Crashlytics.logException(e)
        }
    }

    private fun insertDefaults() {
        val now = Date().time
        App.saveSetting("uFmMoKhZVdTtdNW", now.toString())
        App.saveSetting("cIaFtVumIuts6Tq", 1.toString())
        // The marker is written with the defaults so that the enable check passes on the next
        // call.
        App.saveSetting("mMN2zSrFqG4cP4U", "v3IShKVmaW4e887")
        AppLog.info(TAG, "Se insertan datos por defecto", true)
    }

    companion object {
        private const val TAG = "JSN_CalificarApp"

        /**
         * Only ever set to true here and held in memory, so it reads false again in a new process.
         */
        private var promptShown = false

        fun isPromptShown(): Boolean = promptShown
    }
}
