/*
 * Lets the user draw a lock pattern on a four-dot grid twice and, once both drawings match, stores
 * it as the app's lock pattern. onCreate picks the mode ("registro", "recuperacion" or
 * "actualizacion") from the intent extra or from whether App.lockPattern is set. The mode chooses
 * the texts, the exit behaviour and which analytics event is logged. onComplete keeps the first
 * drawing, compares the second with it, and starts a timer whose UI-thread task clears the grid,
 * updates the hint and, after a match, saves the pattern and shows the final panel. The flags
 * dibujando and patronConfirmado tie the listener callbacks, the timer and onPause together.
 */
package com.cytabex.securenotes.activities

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.View
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.andrognito.patternlockview.utils.ResourceUtils
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.util.AppLog
import kotlinx.android.synthetic.main.activity_registro_patron_bloqueo.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundColorResource
import java.util.Timer

class RegistroPatronBloqueo : SecureActivity(), PatternLockViewListener {

    /**
     * Shared by all instances: set true in onCreate and false in onDestroy, so isActivo reports
     * whether an instance sits between those two calls.
     */
    companion object {private var activo = false
        fun isActivo():Boolean{
            return activo
        }}

    private fun configurarVistaPatron ()
    {
        // Registering this activity as listener is what routes onStarted and onComplete here.
        patronPLVista.setDotCount(4)
        patronPLVista.setTactileFeedbackEnabled(false)
        patronPLVista.addPatternLockListener(this)
        patronPLVista.wrongStateColor = ResourceUtils.getColor(this, R.color.toastAdvertencia)
        patronPLVista.correctStateColor = ResourceUtils.getColor(this, R.color.colorPrimaryDark)
    }

    private fun configurarTextos ()
    {
        patronLlRegistro.visibility = View.VISIBLE
        patronlClMensajeFinal.visibility = View.GONE

        // Any other accion value keeps the layout's default texts.
        when (accion) {
            "registro" ->
            {
                patronTvTitulo.text = getString(R.string.patron_registrar)
                patronTvRegistroCorrecto.text = getString(R.string.patron_registro_correcto)
                patronTvMensajeRestablecer.visibility = View.GONE
            }
            "recuperacion" ->
            {
                patronTvTitulo.text = getString(R.string.patron_restablecer)
                patronTvRegistroCorrecto.text = getString(R.string.patron_restablecido_correcto)
                patronTvMensajeRestablecer.visibility = View.VISIBLE
            }
            "actualizacion" ->
            {
                patronTvTitulo.text = getString(R.string.patron_actualizar)
                patronTvRegistroCorrecto.text = getString(R.string.patron_actualizado_correcto)
                patronTvMensajeRestablecer.visibility = View.GONE
            }
        }

        patronBtFinalizar.setOnClickListener {desbloquearYSalir()}
        patronBtAtras.setOnClickListener { onBackPressed() }
    }

    /**
     * Every exit path, including onPause, goes through here and gets the fade transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)
    }

    override fun onBackPressed() {

        // Only recovery mode asks for confirmation; the other modes leave at once.
        if (accion == "recuperacion") {
            alert(getString(R.string.restablecer_confirmar_salir, getString(R.string.el_patron_min))) {
                positiveButton(getString(R.string.salir)) { desbloquearYSalir() }
                negativeButton(getString(R.string.cancelar)) { /* Cancelar */ }
            }.show()
            return
        }

        desbloquearYSalir()
    }

    override fun onCleared() {}

    private var snackbar: Snackbar? = null
    private var temporizador : Timer? = null
    /**
     * Marks a drawing in progress so a pending timer tick does not clear the grid under the
     * finger, and cancels that pending tick.
     */
    override fun onStarted() {
        patronPLVista.viewMode = PatternLockView.PatternViewMode.CORRECT
        dibujando = true
        snackbar?.let{sbr -> sbr.dismiss() }
        temporizador?.let{ it.cancel() }
    }

    override fun onProgress(progressPattern: MutableList<PatternLockView.Dot>?) {}

    private var dibujando = false

    /**
     * Example: a first stroke of 3 dots shows the warning and stores nothing; a 5-dot stroke goes
     * into patronPrimero; an equal second stroke confirms; a different one empties both so the
     * user starts over.
     */
    override fun onComplete(listaPatron: MutableList<PatternLockView.Dot>) {
        dibujando = false
        temporizador?.let{ it.cancel() }
        // First run comes after 900 ms; the task cancels the timer at its end, so it runs once,
        // and each new stroke restarts the delay.
        temporizador = kotlin.concurrent.timer("pbTemporizadorLimpiarPatron", daemon=false, initialDelay =900, period = 900) {
            runOnUiThread {
                if (!dibujando) {
                    patronPLVista.clearPattern()
                }
                // After a mismatch or a short first stroke both values are empty, so the hint
                // returns to the four-dot prompt after the delay.
                if (patronPrimero.isNotEmpty() && patronConfirmacion.isEmpty())
                {
                    patronTvMensaje.text = getString(R.string.patron_dibujar_nuevamente)
                    patronTvMensaje.backgroundColorResource = R.color.colorPrimaryDark
                }
                if (patronPrimero.isEmpty() && patronConfirmacion.isEmpty())
                {
                    patronTvMensaje.setText(R.string.patron_dibujar_4_puntos)
                    patronTvMensaje.backgroundColorResource = R.color.colorPrimaryDark
                }
                // Saving happens in this deferred task rather than in onComplete, so the matched
                // pattern stays visible briefly before the final panel replaces the grid.
                if (patronConfirmado)
                {
                    App.saveSetting("pB0sPVxWyLotBg7", patronPrimero)
                    App.lockPattern = patronPrimero

                    patronlClMensajeFinal.visibility = View.VISIBLE
                    patronLlRegistro.visibility = View.GONE
                    when(accion)
                    {
                        "registro" -> {AnalyticsEvents.logPatternRegistered()}
                        "actualizacion" -> {AnalyticsEvents.logPatternUpdated()}
                        "recuperacion" -> {AnalyticsEvents.logPatternReset()}
                    }
                    AppLog.info("JSN_PatronBloqueo", "Registro completo")
                }
                temporizador!!.cancel()
            }
        }

        // Only the first drawing is checked for at least 4 dots; the second only has to equal it
        // as a string.
        val patron = PatternLockUtils.patternToString(patronPLVista,listaPatron)
        if (patronPrimero.isEmpty())
        {
            if (listaPatron.size < 4)
            {
                patronTvMensaje.setText(getString(R.string.patron_dibujar_minimo_4_puntos))
                patronTvMensaje.backgroundColorResource = R.color.toastAdvertencia
                patronPLVista.viewMode = PatternLockView.PatternViewMode.WRONG
                return
            }
            patronPrimero = patron
            return
        }
        patronConfirmacion = patron
        if (patronPrimero == patronConfirmacion)
        {
            // Disabling input stops later strokes from overwriting patronConfirmacion before the
            // timer saves.
            patronPLVista.setInputEnabled(false)
            patronConfirmado = true
            if (accion == "registro")
            {
                // This extra setting is only written in registro mode.
                App.saveSetting("mPaymIeF6OD8uo0", "mPpC9Wq98nwcSdQ")
            }
            return
        }

        patronPLVista.viewMode = PatternLockView.PatternViewMode.WRONG
        patronTvMensaje.setText(getString(R.string.patron_no_coincide))
        patronTvMensaje.backgroundColorResource = R.color.toastAdvertencia
        patronPrimero = ""
        patronConfirmacion = ""
    }

    private var accion = "registro"
    private var patronPrimero = ""
    private var patronConfirmacion = ""
    private var patronConfirmado = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registro_patron_bloqueo)
        AppLog.info("JSN_PatronBloqueo", "Inicio")
        activo = true
        // The "accion" extra wins; without it the mode is registro when no pattern is stored and
        // actualizacion otherwise.
        accion= intent?.extras?.getString("accion") ?: if (App.lockPattern == null) "registro" else "actualizacion"
        AppLog.info("JSN_PatronBloqueo", accion)
        configurarVistaPatron()
        configurarTextos()
    }

    override fun onDestroy() {
        activo = false
        // Errors from cancel or purge are ignored so that super.onDestroy still runs.
        temporizador?.let{
            try {
                it.cancel()
                it.purge()
            } catch (ex : Exception)
            {
            }

        }
        super.onDestroy()
    }
    override fun onPause() {
        super.onPause()
        // In recovery mode, going to the background counts as leaving: the session is marked
        // unlocked and internal before finishing.
        if (accion == "recuperacion") {
            App.internalNavigation = true
            App.sessionUnlocked = true
            finish()
            return
        }
        // In the other modes a pause only closes the screen once the pattern is confirmed.
        if (patronConfirmado)
        {
            finish()
        }
    }

    private fun desbloquearYSalir()
    {
        // Set before finish so App sees the exit as internal navigation.
        App.internalNavigation = true
        finish( )
    }
    
}
