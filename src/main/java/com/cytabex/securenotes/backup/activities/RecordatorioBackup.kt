/*
 * Shows a two-step screen that asks the user to pick a Google account for backups and then to
 * choose an automatic backup interval. The first step checks the network and Google Play Services
 * before asking GoogleAccountManager to sign in. On success, the callback switches to the second
 * step, writes the default interval and related settings through App.saveSetting, and sets
 * backupEnabled. The radio group rewrites the interval setting on every change. onDestroy reads
 * that setting back to log the chosen interval, but only after a successful sign-in.
 */
package com.cytabex.securenotes.backup.activities

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.cytabex.securenotes.App
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.serviciosgoogle.GoogleAccountManager
import com.cytabex.securenotes.util.ToastUtils

import java.util.Date

class RecordatorioBackup : SecureActivity() {

    /**
     * Set only in onSignedIn, so a user who leaves without signing in logs no interval in
     * onDestroy.
     */
    private var backupEnabled: Boolean = false

    /**
     * Puts the screen in its first-step state: the second step is hidden and the spinner is
     * invisible but still takes space. It also wires every listener, so it must run after
     * setContentView.
     */
    private fun setupViews() {

        findViewById<LinearLayout>(R.id.recbLayoutParte1).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.recbLayoutParte2).visibility = View.GONE
        findViewById<ProgressBar>(R.id.recbPbCargando).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.recbTvCuenta).visibility = View.GONE


        // Seleccionar cuenta Google.
        findViewById<Button>(R.id.recbBtSeleccionarCuenta).setOnClickListener {

            // The network is checked before Play Services, so when both are missing only the
            // internet message appears and no Play Services dialog is shown.
            if (!isConnected()) {
                ToastUtils.showRes(R.string.mensaje_internet_requerido, Toast.LENGTH_SHORT)
                return@setOnClickListener
            } else if (!checkPlayServices()) {
                ToastUtils.showRes(R.string.backup_servicios_google_play_requeridos, Toast.LENGTH_SHORT)
                return@setOnClickListener
            }

            selectGoogleAccount()
            // The spinner stays visible until onSignedIn or onCancelled hides it again.
            findViewById<ProgressBar>(R.id.recbPbCargando).visibility = View.VISIBLE
        }


        // The skip text and the finish button both end the screen the same way, whether or not an
        // account was chosen.
        findViewById<TextView>(R.id.recbTvDespues).setOnClickListener {
            finishSetup()
        }

        findViewById<Button>(R.id.recbBtFinalizar).setOnClickListener {
            finishSetup()
        }

        // Each change overwrites the same key, so the last choice wins; an id matching neither
        // button leaves the setting as it was.
        findViewById<RadioGroup>(R.id.recbRadioGCopiaAuto).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                findViewById<RadioButton>(R.id.recbRadioBDiario).id -> App.saveSetting("fCsAvtxN2tQvfFT", "fDW1rXCNRtDaXzq")
                findViewById<RadioButton>(R.id.recbRadioBSemanal).id -> App.saveSetting("fCsAvtxN2tQvfFT", "fSD6xbgri4aoR2U")
            }
        }
    }


    /**
     * Permite seleccionar una cuenta de Google para hacer backup de las notas.
     */
    private fun selectGoogleAccount() {

        val accountManager = GoogleAccountManager(this)
        // silentOnly = false lets the manager go past a silent attempt; the callback then decides
        // which step the screen shows.
        accountManager.trySilentSignIn(
                silentOnly = false,
                callback = object : GoogleAccountManager.AccountCallback {
                    override fun onSignedIn(account: GoogleSignInAccount?) {

                        backupEnabled = true
                        findViewById<LinearLayout>(R.id.recbLayoutParte1).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.recbLayoutParte2).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.recbPbCargando).visibility = View.INVISIBLE
                        // This may fire the radio listener, which saves the same value as the next
                        // line, so the stored interval is fDW1rXCNRtDaXzq either way.
                        findViewById<RadioGroup>(R.id.recbRadioGCopiaAuto).check(findViewById<RadioButton>(R.id.recbRadioBDiario).id)
                        App.saveSetting("fCsAvtxN2tQvfFT", "fDW1rXCNRtDaXzq")
                        // Stores the sign-in moment as milliseconds since the epoch, written as a
                        // decimal string.
                        App.saveSetting("fCcSnA3fwzCTd1b", Date().time.toString())
                        // Written to a field on Principal, so the flag outlives this activity.
                        Principal.copiaPendiente = true
                        App.saveSetting("cEbA701KPSRPMGE", "0")

                        // The label is shown only when an email is present; a null account or
                        // email leaves it hidden, as setupViews set it.
                        if (account?.email != null) {
                            findViewById<TextView>(R.id.recbTvCuenta).text = getString(R.string.cuenta_para_backup, account.email)
                            findViewById<TextView>(R.id.recbTvCuenta).visibility = View.VISIBLE
                        }

                        AnalyticsEvents.logGoogleSignIn()
                    }

                    // Keeps the first step on screen so the user can try again; backupEnabled
                    // stays false.
                    override fun onCancelled() {
                        ToastUtils.showRes(R.string.recordatorio_backup_cuenta_requerida, Toast.LENGTH_SHORT)
                        findViewById<ProgressBar>(R.id.recbPbCargando).visibility = View.INVISIBLE
                    }
                })
    }


    /**
     * Comprueba que haya conexión a Internet disponible.
     */
    private fun isConnected(): Boolean {
        // With no active network, activeNetworkInfo is null and the result is false; a network
        // that is still connecting counts as connected.
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnectedOrConnecting ?: false
    }


    /**
     * Cierra la actividad.
     */
    private fun finishSetup() {
        // Raised before finish(), so the flag is already set when the screen below comes back.
        App.internalNavigation = true
        finish()
    }


    /**
     * Comprueba que los Google Play Services estén disponibles.
     */
    private fun checkPlayServices(): Boolean {
        val api = GoogleApiAvailability.getInstance()
        val result = api.isGooglePlayServicesAvailable(this)

        // Any code other than SUCCESS returns false; a dialog, with request code 9000, appears
        // only for errors the user can resolve.
        if (result != ConnectionResult.SUCCESS) {
            if (api.isUserResolvableError(result)) {
                api.getErrorDialog(this, result, 9000).show()
            }
            return false
        }

        return true
    }


    /**
     * Applies the fade transition after every finish call, including those from finishSetup.
     */
    override fun finish() = super.finish().also {
        overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recordatorio_backup)
        setupViews()
        AnalyticsEvents.logBackupReminderShown()
    }


    override fun onDestroy() {
        if (backupEnabled) {

            // Reads the saved setting rather than the radio group, so the last value written is
            // the one logged; any other value logs nothing.
            when (App.loadSetting("fCsAvtxN2tQvfFT")) {
                "fDW1rXCNRtDaXzq" -> AnalyticsEvents.logAutoBackup1DayEnabled()
                "fSD6xbgri4aoR2U" -> AnalyticsEvents.logAutoBackup7DayEnabled()
            }
        }
        super.onDestroy()
    }


}
