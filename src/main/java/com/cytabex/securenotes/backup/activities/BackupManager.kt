/*
 * Activity that manages note backups. It signs in to a Google account, lets the user pick an
 * automatic backup frequency that is kept in App settings, and starts cloud or local backup and
 * restore through BackupRestoreDialogs. onCreate builds the views with setupUi. onResume checks
 * Play services and does a silent sign-in through refreshAccount, whose callbacks show or hide the
 * cloud section. The frequency field mirrors the stored setting, so the radio listener can tell a
 * real change from a programmatic check. onDestroy compares the stored setting with the value read
 * in onCreate to decide which analytics event to log.
 */
package com.cytabex.securenotes.backup.activities

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.Scope
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.dialogos.BackupRestoreDialogs
import com.cytabex.securenotes.serviciosgoogle.GoogleAccountManager
import com.cytabex.securenotes.serviciosgoogle.GoogleDriveService
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils
import com.cytabex.securenotes.util2.DateFormatter
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.indeterminateProgressDialog
import java.util.Date

class BackupManager : SecureActivity() {
    /**
     * Set only when Play services are available in onResume. From then on the check and the silent
     * sign-in are skipped on later resumes.
     */
    private var servicesChecked: Boolean = false
    /**
     * Set by refreshAccount's success callback and cleared on cancel or sign-out.
     * checkExistingBackups builds its Drive credential from this account.
     */
    private var account: GoogleSignInAccount? = null
    /**
     * When true, the next check of backmRadioBNunca stores its value without the confirmation
     * dialog. It is set just before programmatic checks of that button and cleared once the
     * listener has handled the check.
     */
    private var neverSelected: Boolean = false
    /**
     * Set by startCloudRestore. onWindowFocusChanged clears it and hides the spinner when the
     * window loses focus.
     */
    private var backupInProgress: Boolean = false
    /**
     * Set only after an interactive sign-in. While it is true, every check of backmRadioBDiario or
     * backmRadioBSemanal stores the current time in milliseconds under "fCcSnA3fwzCTd1b".
     */
    private var dateConfigPending: Boolean = false
    /**
     * In-memory copy of the "fCsAvtxN2tQvfFT" setting. The radio listener returns early when the
     * checked button already matches it. The "no" button of the disable dialog uses it to put back
     * the previous button.
     */
    private var frequency: String = "fN4K7hnZjBAB5MP"
    /**
     * Setting value as read in onCreate, kept so that onDestroy can tell whether the frequency
     * changed while the screen was open.
     */
    private var lastFrequency: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup_manager)

        // App.internalNavigation is set before finish() on the back button.
        findViewById<ImageButton>(R.id.backmBtAtras).setOnClickListener {
            App.internalNavigation = true
            finish()
        }

        setupUi()
        Principal.copiaPendiente = true

        // Read after setupUi has run. setupUi makes its own radio checks before it attaches the
        // listener, so the setting still holds the value it had on entry.
        lastFrequency = App.loadSetting("fCsAvtxN2tQvfFT")
    }

    /**
     * Anchors the bar to backmLayoutPrincipal and allows up to 10 text lines, so long messages
     * wrap instead of being cut off.
     */
    private fun showSnackbar(message: String, duration: Int = Snackbar.LENGTH_SHORT) {
        Snackbar.make(findViewById(R.id.backmLayoutPrincipal), message, duration).apply {
            view.backgroundColorResource = R.color.colorPrimaryDark
            view.findViewById<TextView>(R.id.snackbar_text).maxLines = 10
        }.show()
    }

    private fun updateLastBackupText() {
        // "fUcSnC8vNToGTNy" holds epoch milliseconds as text unless it equals the
        // "dEo4eiITQ448RMZ" marker, which the Change Account flow writes. A value that is not a
        // number, such as "abc", makes toLong throw, and the catch shows the same not-available
        // text as the marker does.
        val backupText = try {
            if (App.loadSetting("fUcSnC8vNToGTNy") != "dEo4eiITQ448RMZ") {
                getString(
                    R.string.backup_ultima_copia,
                    DateFormatter.formatMediumDateTime(Date(App.loadSetting("fUcSnC8vNToGTNy").toLong()))
                )
            } else {
                getString(R.string.backup_ultima_copia, getString(R.string.no_disponible_abreviado))
            }
        } catch (e: Exception) {
            getString(R.string.backup_ultima_copia, getString(R.string.no_disponible_abreviado))
        }
        findViewById<TextView>(R.id.backmTvUltimaCopia).text = backupText
    }

    /**
     * Signs in to the Google account and updates the cloud backup views.
     */
    private fun refreshAccount(isSilent: Boolean) {
        // isSilent is passed to trySilentSignIn and also picks the follow-up work below. Both
        // callbacks end by hiding backmPbEspera, which setupUi and the account buttons show before
        // this call.
        GoogleAccountManager(this).trySilentSignIn(isSilent, object : GoogleAccountManager.AccountCallback {
            override fun onSignedIn(account: GoogleSignInAccount?) {
                // If either the account or its email is null, the label shows the not-available
                // text instead.
                val userName = account?.email ?: getString(R.string.cuenta_correo_no_disponible)
                this@BackupManager.account = account

                // UI Updates
                findViewById<TextView>(R.id.backmTvMensajeSeleccionCuenta).visibility = View.GONE
                findViewById<LinearLayout>(R.id.backmLayoutNubeConfiguracion).visibility = View.VISIBLE
                findViewById<TextView>(R.id.backmTvCuenta).text = getString(R.string.cuenta_para_backup, userName)
                findViewById<Button>(R.id.backmBtSeleccionarCuenta).visibility = View.GONE

                if (isSilent) {
                    // Silent specific logic
                    if (App.loadSetting("mEbAYOy1xcJ9esm") == getString(R.string.backup_auto_error_cuenta_google)) {
                        App.saveSetting("cEbA701KPSRPMGE", 0.toString())
                    }
                } else {
                    // Interactive specific logic (User just logged in via button)
                    dateConfigPending = true
                    findViewById<RadioGroup>(R.id.backmRadioGCopiaAuto).check(R.id.backmRadioBDiario)
                    updateLastBackupText()
                    // May offer to restore a backup already in Drive, through askSearchBackup.
                    checkExistingBackups()
                    AnalyticsEvents.logGoogleSignIn()
                    App.saveSetting("cEbA701KPSRPMGE", 0.toString())
                }
                findViewById<ProgressBar>(R.id.backmPbEspera).visibility = View.INVISIBLE
            }

            override fun onCancelled() {
                account = null
                findViewById<TextView>(R.id.backmTvMensajeSeleccionCuenta).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.backmLayoutNubeConfiguracion).visibility = View.GONE
                findViewById<Button>(R.id.backmBtSeleccionarCuenta).visibility = View.VISIBLE

                // A failed silent sign-in stays quiet unless there is no network and an automatic
                // frequency is stored. An interactive cancel always shows the account-required
                // snackbar.
                if (isSilent) {
                    val savedFrequency = App.loadSetting("fCsAvtxN2tQvfFT")
                    if (!hasInternet() && (savedFrequency == "fDW1rXCNRtDaXzq" || savedFrequency == "fSD6xbgri4aoR2U")) {
                        ToastUtils.showRes(R.string.inicio_sesion_inicial_mensaje_error_cuenta_internet, 0)
                    }
                } else {
                    showSnackbar(getString(R.string.backup_mensaje_cuenta_requerida))
                }
                findViewById<ProgressBar>(R.id.backmPbEspera).visibility = View.INVISIBLE
            }
        })
    }

    private fun setupUi() {
        // Initial State before Async check
        findViewById<TextView>(R.id.backmTvCuenta).text = getString(R.string.cuenta_para_backup, getString(R.string.backup_cargando))
        findViewById<ProgressBar>(R.id.backmPbEspera).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.backmLayoutNubeConfiguracion).visibility = View.GONE

        // Handle Auto Backup Error
        if (autoBackupError) {
            alert {
                message = getString(R.string.backup_mensaje_error_copia_auto, App.loadSetting("mEbAYOy1xcJ9esm"))
                isCancelable = false
                positiveButton(getString(R.string.aceptar)) {}
            }.show()
            autoBackupError = false
            autoBackupErrorShown = true
        }

        // Load Config
        frequency = when (App.loadSetting("fCsAvtxN2tQvfFT")) {
            "fSD6xbgri4aoR2U" -> {
                findViewById<RadioGroup>(R.id.backmRadioGCopiaAuto).check(R.id.backmRadioBSemanal)
                "fSD6xbgri4aoR2U"
            }
            "fDW1rXCNRtDaXzq" -> {
                findViewById<RadioGroup>(R.id.backmRadioGCopiaAuto).check(R.id.backmRadioBDiario)
                "fDW1rXCNRtDaXzq"
            }
            else -> {
                neverSelected = true
                findViewById<RadioGroup>(R.id.backmRadioGCopiaAuto).check(R.id.backmRadioBNunca)
                "fN4K7hnZjBAB5MP"
            }
        }

        // RadioGroup Listener
        findViewById<RadioGroup>(R.id.backmRadioGCopiaAuto).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.backmRadioBNunca) {
                // Nunca is already stored, so only the pending flag is cleared.
                if (frequency == "fN4K7hnZjBAB5MP") { neverSelected = false; return@setOnCheckedChangeListener }
                if (findViewById<RadioButton>(R.id.backmRadioBNunca).isChecked) {
                    // A user-made change asks for confirmation. On "no", re-checking the previous
                    // button fires the listener again, which returns early because frequency still
                    // matches that button.
                    if (!neverSelected) {
                        alert {
                            message = getString(R.string.mensaje_confirmacion_desactivar_backup_auto)
                            isCancelable = false
                            positiveButton(getString(R.string.si)) {
                                App.saveSetting("fCsAvtxN2tQvfFT", "fN4K7hnZjBAB5MP")
                                frequency = "fN4K7hnZjBAB5MP"
                                AppLog.info("JSN_BackupManager", "Frecuencia nunca", true)
                            }
                            negativeButton(R.string.no) {
                                when(frequency) {
                                    "fSD6xbgri4aoR2U" -> findViewById<RadioGroup>(R.id.backmRadioGCopiaAuto).check(R.id.backmRadioBSemanal)
                                    "fDW1rXCNRtDaXzq" -> findViewById<RadioGroup>(R.id.backmRadioGCopiaAuto).check(R.id.backmRadioBDiario)
                                }
                            }
                        }.show()
                    } else {
                        // Programmatic check from the account flows: the value is stored without
                        // asking.
                        App.saveSetting("fCsAvtxN2tQvfFT", "fN4K7hnZjBAB5MP")
                        frequency = "fN4K7hnZjBAB5MP"
                        AppLog.info("JSN_BackupManager", "Frecuencia nunca", true)
                    }
                    neverSelected = false
                }
            } else if (checkedId == R.id.backmRadioBDiario) {
                // Runs before the early return, so the configuration time is saved even when the
                // frequency itself does not change.
                if (dateConfigPending) { App.saveSetting("fCcSnA3fwzCTd1b", Date().time.toString()); AppLog.info("JSN_BackupManager", "Se guarda la fecha de configuración", true); }
                if (frequency == "fDW1rXCNRtDaXzq") return@setOnCheckedChangeListener
                if (findViewById<RadioButton>(R.id.backmRadioBDiario).isChecked) {
                    App.saveSetting("fCsAvtxN2tQvfFT", "fDW1rXCNRtDaXzq")
                    AppLog.info("JSN_BackupManager", "Frecuencia diario", true)
                    frequency = "fDW1rXCNRtDaXzq"
                }
            } else if (checkedId == R.id.backmRadioBSemanal) {
                if (dateConfigPending) { App.saveSetting("fCcSnA3fwzCTd1b", Date().time.toString()); AppLog.info("JSN_BackupManager", "Se guarda la fecha de configuración", true); }
                if (frequency == "fSD6xbgri4aoR2U") return@setOnCheckedChangeListener
                if (findViewById<RadioButton>(R.id.backmRadioBSemanal).isChecked) {
                    App.saveSetting("fCsAvtxN2tQvfFT", "fSD6xbgri4aoR2U")
                    frequency = "fSD6xbgri4aoR2U"
                    AppLog.info("JSN_BackupManager", "Frecuencia semanal", true)
                }
            }
        }

        // Select Account Button
        findViewById<Button>(R.id.backmBtSeleccionarCuenta).setOnClickListener {
            if (!hasInternet()) { showSnackbar(getString(R.string.mensaje_internet_requerido)); return@setOnClickListener }
            findViewById<ProgressBar>(R.id.backmPbEspera).visibility = View.VISIBLE
            // The flag is set before checking Nunca, so the listener stores the Nunca value
            // silently. This resets any earlier frequency before the interactive sign-in.
            neverSelected = true
            findViewById<RadioGroup>(R.id.backmRadioGCopiaAuto).check(R.id.backmRadioBNunca)
            refreshAccount(false)
        }

        // Change Account Button
        findViewById<TextView>(R.id.backmTvCambiarCuenta).setOnClickListener {
            if (!hasInternet()) { showSnackbar(getString(R.string.mensaje_internet_requerido)); return@setOnClickListener }
            alert {
                message = getString(R.string.backup_confirmar_cerrar_sesion)
                positiveButton(getString(R.string.continuar)) {
                    // Uses the same options as sign-in, with the DRIVE_FILE scope and email. Only
                    // a successful sign-out resets the account, the frequency and the last-backup
                    // marker, then starts an interactive sign-in.
                    val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(Scope(DriveScopes.DRIVE_FILE)).requestEmail().build()
                    GoogleSignIn.getClient(this@BackupManager, signInOptions).signOut().addOnSuccessListener {
                        findViewById<ProgressBar>(R.id.backmPbEspera).visibility = View.VISIBLE
                        account = null
                        findViewById<LinearLayout>(R.id.backmLayoutNubeConfiguracion).visibility = View.GONE
                        neverSelected = true
                        findViewById<RadioGroup>(R.id.backmRadioGCopiaAuto).check(R.id.backmRadioBNunca)
                        App.saveSetting("fUcSnC8vNToGTNy", "dEo4eiITQ448RMZ")
                        updateLastBackupText()
                        refreshAccount(false)
                    }
                }
                negativeButton(getString(R.string.cancelar)) {}
            }.show()
        }

        // Backup Operations
        findViewById<TextView>(R.id.backmTvSubirCopiaNube).setOnClickListener {
            // An upload needs a network and at least one note; the user confirms before
            // BackupRestoreDialogs starts.
            if (!hasInternet()) { showSnackbar(getString(R.string.mensaje_internet_requerido), Snackbar.LENGTH_LONG); return@setOnClickListener }
            if (noteCount <= 0) { ToastUtils.showRes(R.string.ninguna_nota, 0); return@setOnClickListener }
            alert {
                message = getString(R.string.generar_backup_confirmar_subir_nube)
                positiveButton(getString(R.string.continuar)) { BackupRestoreDialogs(this@BackupManager, "generar", "nube").startBackup(noteCount) }
                negativeButton(getString(R.string.cancelar)) {}
            }.show()
        }

        findViewById<TextView>(R.id.backmTvDescagarCopiaNube).setOnClickListener { startCloudRestore() }

        findViewById<TextView>(R.id.backmTvGuardarCopiaLocal).setOnClickListener {
            if (noteCount > 0) {
                // The App flags are set before the system permission screen opens. Request code 0
                // sends the result to the local-save branch of onRequestPermissionsResult.
                App.internalNavigation = true; App.externalScreenOpen = true
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
            } else { ToastUtils.showRes(R.string.ninguna_nota, 0) }
        }

        findViewById<TextView>(R.id.backmTvRestaurarCopiaLocal).setOnClickListener {
            App.internalNavigation = true; App.externalScreenOpen = true
            // Request code 1 routes the permission result to the local-restore branch.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }

        findViewById<TextView>(R.id.backmTvNubeMasInfo).setOnClickListener {
            alert {
                // The string resource receives "6" as its format argument.
                message = getString(R.string.backup_mas_informacon_dsc, 6.toString())
                positiveButton(getString(R.string.aceptar)) {}
            }.show()
        }
    }

    private fun startCloudRestore() {
        if (!hasInternet()) { showSnackbar(getString(R.string.mensaje_internet_requerido), Snackbar.LENGTH_LONG); return }
        // The spinner shown here is hidden by onWindowFocusChanged once the selection dialog takes
        // focus.
        backupInProgress = true
        findViewById<ProgressBar>(R.id.backmPbEspera).visibility = View.VISIBLE
        BackupRestoreDialogs(this, "generar", "nube").startBackupSelection()
    }

    /**
     * Lists Drive files on a background thread, asking only for ids of files whose name contains
     * "jsn". A non-empty result or any exception leads to the restore prompt, while an empty list
     * only logs. Without a network the prompt is shown at once.
     */
    private fun checkExistingBackups() {
        if (hasInternet()) {
            findViewById<ProgressBar>(R.id.backmPbEspera).visibility = View.VISIBLE
            val dialogProgress = indeterminateProgressDialog(getString(R.string.por_favor_espera))
            dialogProgress.setCancelable(false)

            doAsync {
                try {
                    val credential = GoogleAccountCredential.usingOAuth2(this@BackupManager, setOf(DriveScopes.DRIVE_FILE))
                    credential.selectedAccount = account!!.account
                    val googleDriveService = Drive.Builder(AndroidHttp.newCompatibleTransport(), GsonFactory(), credential).setApplicationName(getString(R.string.app_name)).setRootUrl(GoogleDriveService.rootUrl).build()

                    val result = googleDriveService.files().list()
                        .setQ("name contains 'jsn'")
                        .setFields("files(id)")
                        .execute()

                    // The progress dialog is dismissed on the UI thread before branching, because
                    // this block runs off the main thread.
                    runOnUiThread { dialogProgress.dismiss() }

                    if (result.files.isNotEmpty()) {
                        runOnUiThread { askSearchBackup() }
                        AppLog.info("JSN_BackupManager", "verificarArchivosApp correcto, se encontraron ${result.files.size} archivos", true)
                    } else {
                        AppLog.info("JSN_BackupManager", "verificarArchivosApp no hay archivos de la app", true)
                    }
                } catch (e: Exception) {
                    runOnUiThread {
                        dialogProgress.dismiss()
                        askSearchBackup()
                    }
                    AppLog.warn("JSN_BackupManager", "verificarArchivosApp error ${e.message}", true)
                }
            }
        } else {
            askSearchBackup()
            AppLog.info("JSN_BackupManager", "verificarArchivosApp sin internet", true)
        }
    }
    private fun askSearchBackup() {
        alert {
            message = getString(R.string.backup_mensaje_buscar_copia_despues_iniciar_sesion)
            isCancelable = false
            positiveButton(getString(R.string.si)) { startCloudRestore() }
            negativeButton(getString(R.string.no)) {}
        }.show()
    }

    /**
     * Returns false when there is no active network, because the null-safe chain then yields null,
     * which is not equal to true.
     */
    private fun hasInternet(): Boolean = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnectedOrConnecting == true

    private fun checkPlayServices(): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val result = apiAvailability.isGooglePlayServicesAvailable(this)
        // Every result other than SUCCESS returns false. A user-resolvable error also shows the
        // Play services dialog with request code 9000.
        if (result != ConnectionResult.SUCCESS) { if (apiAvailability.isUserResolvableError(result)) apiAvailability.getErrorDialog(this, result, 9000).show(); return false }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked. An empty array, as from a cancelled request,
        // counts as denied.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppLog.info("JSN_BackupManager", "Permisos concedidos")
            when (requestCode) {
                0 -> BackupRestoreDialogs(this, "generar", "local").startBackup(noteCount)
                1 -> BackupRestoreDialogs(this, "restaurar", "local").startBackupSelection()
            }
        } else {
            AppLog.info("JSN_BackupManager", "Permisos denegados")
            when (requestCode) {
                0 -> showSnackbar(getString(R.string.permiso_escritura_requerido))
                1 -> showSnackbar(getString(R.string.permiso_lectura_requerido))
            }
        }
    }

    override fun onDestroy() {
        // Logs only when the stored value differs from the one read in onCreate. A value outside
        // the three known ones logs nothing.
        val currentFrequency = App.loadSetting("fCsAvtxN2tQvfFT")
        if (lastFrequency != currentFrequency) {
            when (currentFrequency) {
                "fSD6xbgri4aoR2U" -> AnalyticsEvents.logAutoBackup7DayEnabled()
                "fDW1rXCNRtDaXzq" -> AnalyticsEvents.logAutoBackup1DayEnabled()
                "fN4K7hnZjBAB5MP" -> AnalyticsEvents.logAutoBackupDisabled()
            }
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // If Play services are missing, servicesChecked stays false, so the check repeats on the
        // next resume. The local section stays visible either way.
        if (!servicesChecked) {
            if (checkPlayServices()) {
                servicesChecked = true
                findViewById<Button>(R.id.backmBtSeleccionarCuenta).visibility = View.GONE
                findViewById<TextView>(R.id.backmTvMensajeSeleccionCuenta).visibility = View.GONE

                refreshAccount(true)

                findViewById<LinearLayout>(R.id.backmLayoutNube).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.backmLayoutLocal).visibility = View.VISIBLE
                findViewById<TextView>(R.id.backmTvMensajeServiciosGooglePlay).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.backmLayoutNube).visibility = View.GONE
                findViewById<LinearLayout>(R.id.backmLayoutLocal).visibility = View.VISIBLE
                findViewById<TextView>(R.id.backmTvMensajeServiciosGooglePlay).visibility = View.VISIBLE
            }
        }
        // Runs on every resume, so the label picks up a backup time written by another screen.
        updateLastBackupText()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // refreshPending is a companion flag set outside this method. It is consumed on the next
        // focus gain, and the last-backup label is redrawn.
        if (hasFocus && refreshPending) { updateLastBackupText(); refreshPending = false }
        // When the backup dialog takes focus, the spinner shown by startCloudRestore is hidden and the
        // flag is cleared.
        if (!hasFocus && backupInProgress) { findViewById<ProgressBar>(R.id.backmPbEspera).visibility = View.INVISIBLE; backupInProgress = false }
    }

    /**
     * Public state shared across screens. noteCount blocks uploads and local saves when it is zero
     * or less and is passed to startBackup. autoBackupErrorShown can be written only inside this
     * class.
     */
    companion object {
        var refreshPending = false
        var autoBackupError = false
        var autoBackupErrorShown = false
            private set
        var noteCount = 0
    }
}
