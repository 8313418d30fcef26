package com.cytabex.securenotes.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils

/**
 * Pantalla "Acerca de" con información de la aplicación
 */
@Suppress("DEPRECATION")
class Acercade : SecureActivity() {

    override fun finish() {
        super.finish()
        // The transition is set after super.finish() so the fade replaces the default exit
        // animation on every finish, including back navigation.
        overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_acercade)

        AppLog.info("JSN_Acercade", "Inicio")
        AnalyticsEvents.logAboutActivityOpened()

        // Impide capturas de pantalla cuando está activado
        if (App.alwaysAskPassword && !App.screenCapturesAllowed) {
            // FLAG_SECURE blocks screenshots and the recent-apps preview. Both branches set the
            // flag explicitly, so the window state always follows the current condition.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        // Configurar nombre de aplicación basado en la versión de la app
        if (App.premiumUser) {
            findViewById<TextView>(ResourceIds.ViewIds.acercadeNombreApp).setText(R.string.secure_notes_premium)
        } else findViewById<TextView>(ResourceIds.ViewIds.acercadeNombreApp).setText(R.string.app_name)

        // Mostrar versión
        findViewById<TextView>(ResourceIds.ViewIds.acercadeVersion)
            .text = getString(R.string.acercade_version, "1.0.0")

        // Configurar navegación para botón atrás
        findViewById<ImageButton>(ResourceIds.ViewIds.acercadeBtAtras).setOnClickListener {
            // This calls the superclass directly, skipping any onBackPressed override in this
            // class. The default finishes the activity, which then runs the fade in finish().
            super.onBackPressed()
        }

        // Configurar enlaces a sitio web
        findViewById<TextView>(ResourceIds.ViewIds.acercadeSitoWeb).setOnClickListener {
            openWebsite()
        }

        findViewById<ImageView>(ResourceIds.ViewIds.acercadeLogoEmpresa).setOnClickListener {
            openWebsite()
        }
    }

    /**
     * Both the web site text and the company logo land here. The navigation flag is cleared
     * before the launch, so it stays cleared even if starting the browser fails.
     */
    private fun openWebsite() {
        try {
            App.internalNavigation = false
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/")))
            AnalyticsEvents.logWebsiteLaunched()
        } catch (e: Exception) {
            // Any exception shows the toast, for example when no app can handle the view intent.
            // In that case the analytics event is not recorded.
            ToastUtils.showRes(R.string.error_lanzar_sitio_web, 2)
        }
    }

    companion object {}
}
