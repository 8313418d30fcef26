/*
 * Counts app launches and whole days since a stored start time for users who are not premium, and
 * raises a reminder flag once both pass their thresholds. checkReminder reads both settings as
 * strings. On the first run it seeds them through insertDefaults. Otherwise it parses them, saves
 * the incremented count and compares the elapsed days. The flag lives in the companion object, so
 * every instance and isReminderDue share it. openPurchase resets the date, the count and the flag
 * before opening the subscription screen, so a new reminder cycle starts from zero.
 */
package com.cytabex.securenotes.publicidad

import android.app.Activity
import android.content.Intent
import com.crashlytics.android.Crashlytics
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.facturacionintegrada.activities.ComprarSuscripcion
import com.cytabex.securenotes.util.AppLog
import java.util.Date
import java.util.concurrent.TimeUnit

class PremiumReminder {

    fun checkReminder() {
        if (App.premiumUser) {
            return
        }

        val firstRaw = App.loadSetting("uFmRpQKihyyG59a")
        // No stored data yet: write the defaults
        if (firstRaw == "dEo4eiITQ448RMZ") {
            insertDefaults()
            return
        }

        // If either setting is not numeric, toLong or toInt throws before anything is saved; the
        // catch logs the error, reports it to Crashlytics and leaves the settings and the flag
        // unchanged.
        try {
            val firstLaunch = firstRaw.toLong()
            val launchCount = App.loadSetting("cIaRptO1QY50uvc").toInt()
            val now = Date().time
            // Integer division keeps only whole days, so 3.9 days elapsed counts as 3 and misses
            // the 4-day threshold.
            val days = ((now - firstLaunch) / TimeUnit.DAYS.toMillis(1)).toInt()
            AppLog.info(TAG, "D\u00edas transcurridos = $days", true)

            // The count is saved before the threshold test, so every successful call counts as a
            // launch, even one that resets the date.
            val nextCount = launchCount + 1
            App.saveSetting("cIaRptO1QY50uvc", nextCount.toString())
            AppLog.info(TAG, "Contador de inicios = $nextCount", true)

            // A stored time later than now gives negative days; only the date is reset, and the
            // count keeps its incremented value.
            if (days < 0) {
                AppLog.info(TAG, "Los d\u00edas son negativos, se reinicia la fecha", true)
                App.saveSetting("uFmRpQKihyyG59a", Date().time.toString())
            } else if (days >= 4 && nextCount >= 15) {
                // Both limits must hold: 5 days with 14 launches does not set the flag.
                // checkReminder never clears it; only openPurchase does.
                shouldRemind = true
                AppLog.info(TAG, "Se debe mostrar el recordatorio", true)
            } else {
                AppLog.info(TAG, "No ha transcurrido el tiempo e inicios necesarios para mostrar el recordatorio", true)
            }
        } catch (e: Exception) {
            AppLog.error(TAG, "No se pudo procesar la informaci\u00f3n")
            Crashlytics.logException(e)
        }
    }

    /**
     * Seeding the count with 1 makes this first call count as a launch, so the next checkReminder
     * saves 2.
     */
    private fun insertDefaults() {
        val now = Date().time
        App.saveSetting("uFmRpQKihyyG59a", now.toString())
        App.saveSetting("cIaRptO1QY50uvc", 1.toString())
        AppLog.info(TAG, "Se insertan datos por defecto", true)
    }

    /**
     * The count resets to 0 here, not 1, so the next reminder needs 15 more calls and 4 more days.
     */
    fun openPurchase(actividad: Activity) {
        if (App.premiumUser) {
            return
        }

        val activityRef = actividad
        App.saveSetting("uFmRpQKihyyG59a", Date().time.toString())
        App.saveSetting("cIaRptO1QY50uvc", 0.toString())
        shouldRemind = false
        App.internalNavigation = true
        activityRef.startActivity(Intent(activityRef, ComprarSuscripcion::class.java))
        activityRef.overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)
        AnalyticsEvents.logBuyRecStarted()
    }

    companion object {
        private const val TAG = "JSN_RecPremium"

        /**
         * The flag is kept in memory only, so it is false again after a process restart until
         * checkReminder sets it.
         */
        private var shouldRemind = false

        fun isReminderDue(): Boolean = shouldRemind
    }
}
