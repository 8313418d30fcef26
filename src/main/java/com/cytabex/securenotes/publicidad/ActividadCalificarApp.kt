/*
 * Asks the user to rate the app. On creation it logs that the screen is visible, then offers three
 * outcomes, each of which logs its own analytics event and closes with a fade. Rating opens the
 * store through App.rateApp. "Later" and "no" mark the close as internal navigation, and "no" also
 * persists a setting first.
 */
package com.cytabex.securenotes.publicidad

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.util.AppLog

class ActividadCalificarApp : SecureActivity() {

    companion object {}

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calificar_app)

        AppLog.info("JSN_AcCalificarApp", "Inicio")
        AnalyticsEvents.logRateVisible()



        // The button and its surrounding layout have identical handlers, so a tap on either one
        // rates the app.
        findViewById<Button>(R.id.calificarBtAPlayStore).setOnClickListener {
            App.rateApp(this)
            AnalyticsEvents.logRateNow()
            finish()
        }

        findViewById<LinearLayout>(R.id.calificarLlAPlayStore).setOnClickListener {
            App.rateApp(this)
            AnalyticsEvents.logRateNow()
            finish()
        }

        findViewById<TextView>(R.id.calificarTvOtroMomento).setOnClickListener {
            App.internalNavigation = true
            AnalyticsEvents.logRateLater()

            finish()
        }

        findViewById<TextView>(R.id.calificarTvNo).setOnClickListener {
            // This is the only path that writes a setting, and it does so before finishing.
            App.saveSetting("mMN2zSrFqG4cP4U", "fT7I5pNgFwQEcEC")
            App.internalNavigation = true
            AnalyticsEvents.logRateNoThanks()

            finish()
        }
    }
}
