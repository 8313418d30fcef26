/*
 * Base activity for the app's screens that applies or clears FLAG_SECURE and opens the Seguridad
 * lock screen when the unlocked session should end. It shares state through App flags and the
 * companion's pendingScreen: onBackPressed and callers set flags before a transition, onPause and
 * onStop read them, and onCreate and onResume reset them. onResume locks when alwaysAskPassword is
 * set and sessionUnlocked is false, while onStop locks only if the screen is off.
 */
package com.cytabex.securenotes

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import com.cytabex.securenotes.activities.Seguridad

@SuppressLint("Registered")
open class SecureActivity : AppCompatActivity() {

    /**
     * Opens Seguridad only when the screen is off and a user is registered.
     */
    private fun lockIfScreenOff() {
        val powerManager = this.getSystemService(Context.POWER_SERVICE) as PowerManager
        // PowerManager.isInteractive exists from API 20; older releases fall back to the
        // deprecated isScreenOn.
        val screenOn = if (Build.VERSION.SDK_INT >= 20) {
            powerManager.isInteractive
        } else {
            powerManager.isScreenOn
        }

        if (!screenOn) {

            if(App.userRegistered) {
                val intent = Intent(this, Seguridad::class.java).apply {
                    putExtra("lanzarActualizacionCuenta", false)
                }
                startActivity(intent)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Marks the back press as in-app navigation, so the onPause that follows keeps
        // sessionUnlocked.
        App.internalNavigation = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE blocks screenshots and recents previews; it stays on unless the user allows
        // captures in the settings (screenCapturesAllowed).
        if (App.screenCapturesAllowed) {
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        else {
            this.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        App.internalNavigation = false
    }

    override fun onPause() {
        super.onPause()

        // Leaving for anything but one of the app's own screens ends the unlocked session.
        if (!App.internalNavigation) {
            App.sessionUnlocked = false
        }

        // Reset after each pause so a flag set for one transition does not carry over to the next.
        App.internalNavigation = false
    }

    override fun onResume() {
        super.onResume()

        // Cleared on every resume; they only count if set again before the activity stops.
        App.externalScreenOpen = false
        App.biometricsReady = false // Deshabilitar biometría
        App.purchaseFlowOpen = false

        // Pedir siempre la contraseña: sin sesión desbloqueada se abre la pantalla de bloqueo
        if((App.userRegistered) && (!App.sessionUnlocked && App.alwaysAskPassword)) {
            val intent = Intent(this, Seguridad::class.java).apply {
                putExtra("lanzarActualizacionCuenta", false)
            }
            startActivity(intent)
        }
    }

    override fun onStop() {
        super.onStop()

        if (App.userLoaded) {
            this.lockIfScreenOff()
        }

        if (App.externalScreenOpen) {
            // Only "principal" triggers a lock here; any other value leaves pendingScreen as it
            // is.
            when (pendingScreen) {
                "principal" -> {
                    App.sessionUnlocked = false
                    this.lockIfScreenOff()

                    // Cleared so the lock fires once per pending request.
                    pendingScreen = ""
                }
            }
        }

        if (App.purchaseFlowOpen) {
            when (pendingScreen) {
                "comprarSuscripcion" -> {
                    App.sessionUnlocked = false
                    this.lockIfScreenOff()

                    pendingScreen = ""
                }
            }
        }
    }

    companion object {
        /**
         * Held in the companion, so the value is shared by every SecureActivity subclass.
         */
        private var pendingScreen = ""

        fun setPendingScreen(s: String) {
            pendingScreen = s
        }
    }
}
