package com.cytabex.securenotes.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils

/**
 * Pantalla de ayuda que se muestra al usuario con instrucciones sobre el editor de notas
 */
class AyudaEditorNotas : SecureActivity() {

    /**
     * Same fade as on every finish, including the one triggered from onPause.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ayuda_editor_notas)

        AppLog.info("JSN_AyudaEditorNotas", "Inicio")

        // Cualquier error al acceder al toast actual se ignora
        try {
            ToastUtils.dismiss()
        } catch (ignored: Throwable) {
        }

        // Configurar botón de continuar
        findViewById<Button>(ResourceIds.ViewIds.activityAyudaEditorBtContinuarHorizontal).setOnClickListener {
            // Both continue buttons mark the flag true before finishing. Only one of them is
            // visible for a given orientation.
            App.internalNavigation = true
            finish()
        }

        // Configurar botón de continuar
        findViewById<Button>(ResourceIds.ViewIds.activityAyudaEditorBtContinuarVertical).setOnClickListener {
            App.internalNavigation = true
            finish()
        }

        // Ajustar visualización basada en la orientación
        updateButtonVisibility(resources?.configuration?.orientation)
    }

    /**
     * Actualiza la visibilidad de los botones según la orientación
     */
    private fun updateButtonVisibility(orientation: Int?) {
        // A null orientation, from missing resources or config, falls into the else branch and
        // shows the vertical button.
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                findViewById<Button>(ResourceIds.ViewIds.activityAyudaEditorBtContinuarHorizontal).visibility = View.VISIBLE
                findViewById<Button>(ResourceIds.ViewIds.activityAyudaEditorBtContinuarVertical).visibility = View.GONE
            }
            else -> {
                findViewById<Button>(ResourceIds.ViewIds.activityAyudaEditorBtContinuarHorizontal).visibility = View.GONE
                findViewById<Button>(ResourceIds.ViewIds.activityAyudaEditorBtContinuarVertical).visibility = View.VISIBLE
            }
        }
    }

    /**
     * This only runs if orientation changes are handled by the activity itself. Otherwise the
     * activity is recreated and onCreate sets the buttons again.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Ajusta visualización cuando cambia la orientación
        updateButtonVisibility(newConfig?.orientation)
    }

    /**
     * Any pause finishes the screen, such as going home, another activity coming to the front, or
     * the screen turning off. It is never resumed, so the help must be read in one go.
     */
    override fun onPause() {
        super.onPause()

        // Cierra esta actividad al pausarse
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs on every destruction, including the one caused by the finish in onPause and
        // any recreation.
        App.saveSetting("aEmaQ5Lm5GYBiqG", "v3IShKVmaW4e887")
    }

    companion object {}
}
