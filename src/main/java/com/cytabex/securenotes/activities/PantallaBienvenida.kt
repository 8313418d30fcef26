/*
 * Launch screen that first fills in default settings and then checks that the database and the
 * user loaded. If either failed, a non-cancelable alert offers only a button that closes this
 * activity and those below it in the task. Otherwise onResume, which runs after onCreate, sends a
 * registered user to the main screen and anyone else to registration mode, then finishes itself.
 */
package com.cytabex.securenotes.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.util.AppLog
import org.jetbrains.anko.alert

class PantallaBienvenida : AppCompatActivity() {

    /**
     * Each block tests one settings key for the same fixed marker value and, on a match, writes
     * its defaults, overwriting that key with a value other than the marker, so each block runs at
     * most once unless the key returns to the marker.
     */
    private fun applyDefaultSettings() {
        if (App.loadSetting("mBeV4bnPKUa2ScS") == "dEo4eiITQ448RMZ") {
            App.saveSetting("mBeV4bnPKUa2ScS", "v3IShKVmaW4e887")
            App.saveSetting("tEnIavpofU3BOyy", "0")
            App.saveSetting("mOSo3a9vGIll5tl", "mOneie9Iw21JTm4l")
            App.saveSetting("tOV0qtkjh6k3CAV", "mAlHimhU46FAG5c")
            App.saveSetting("mAGcxACvixSfUrp", "mAnfAnL6MfrQ5I5f")
            App.saveSetting("aEmaQ5Lm5GYBiqG", "fT7I5pNgFwQEcEC")
            App.saveSetting("eNDUKrss9CKKYow", "fT7I5pNgFwQEcEC")
            Log.i("JSN_PantallaBienvenida", "Se guardarón los ajustes por defecto")
        }

        if (App.loadSetting("gNaNt663HvqMoSn") == "dEo4eiITQ448RMZ") {
            App.saveSetting("gNaNt663HvqMoSn", "v3IShKVmaW4e887")
            // Logged only on the launch where this key still held the marker.
            AnalyticsEvents.logAutoSaveEnabled()
        }

        if (App.loadSetting("mSmC83eekjQ8OMW") == "dEo4eiITQ448RMZ") {
            App.saveSetting("mSmC83eekjQ8OMW", "fT7I5pNgFwQEcEC")
        }
        if (App.loadSetting("mCaRb21BbDjIw6b") == "dEo4eiITQ448RMZ") {
            App.saveSetting("mCaRb21BbDjIw6b", "fT7I5pNgFwQEcEC")
        }
        if (App.loadSetting("uPzib34h0Nvioix") == "dEo4eiITQ448RMZ") {
            App.saveSetting("uPzib34h0Nvioix", "fT7I5pNgFwQEcEC")
        }

        if (App.loadSetting("mPaymIeF6OD8uo0") == "dEo4eiITQ448RMZ") {
            App.saveSetting("mPaymIeF6OD8uo0", "mCOOUMRn9Nm2SCv")
            App.saveSetting("pB0sPVxWyLotBg7", "nJ1azHc6mZJYesE")
            App.saveSetting("pBvIcBGeJ8E1LEX", "nJ1azHc6mZJYesE")
            App.saveSetting("pBaFcCbsns2VveQ", "v3IShKVmaW4e887")
            App.saveSetting("hDhbZ2AJmrppBvp", "v3IShKVmaW4e887")
        }

        if (App.loadSetting("fCsAvtxN2tQvfFT") == "dEo4eiITQ448RMZ") {
            App.saveSetting("fCsAvtxN2tQvfFT", "fN4K7hnZjBAB5MP")
            // Stored as the string form of zero, since settings hold strings.
            App.saveSetting("cEbA701KPSRPMGE", 0.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pantalla_bienvenida)
        AppLog.info("JSN_PantallaBienvenida", "Inicio")

        applyDefaultSettings()

        // The two checks are independent; when both fail, two alerts are shown one over the other.
        if (!App.databaseReady) {
            alert {
                message = getString(R.string.error_instanciar_base_datos)
                isCancelable = false
                positiveButton(getString(R.string.aceptar)) { finishAffinity() }
            }.show()
        }

        if (!App.userLoaded) {
            alert {
                message = getString(R.string.error_cargar_usuario)
                isCancelable = false
                positiveButton(getString(R.string.aceptar)) { finishAffinity() }
            }.show()
        }
    }

    override fun onResume() {
        super.onResume()
        if (App.databaseReady && App.userLoaded) {
            val i = if (App.userRegistered) {
                Intent(this, Principal::class.java)
            } else {
                // Unregistered users go to the registration screen with the accion extra set to
                // modoRegistro.
                Intent(this, RegistroActualizacion::class.java).putExtra("accion", "modoRegistro")
            }
            startActivity(i)
            // Finishing removes the launch screen, so back navigation from the next screen does
            // not return here.
            finish()
        }
    }

    companion object {
    }
}
