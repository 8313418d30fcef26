/*
 * Runs a two-step reset flow for either the password or the unlock pattern, chosen by the "accion"
 * extra. The first step accepts an email, which must equal App.userId, then checks the internet
 * permission, generates a code with RecoveryCodeGenerator.generateCode(7) and asks
 * RecoveryMailSender to send it; the send callback stores the code and switches to the second
 * step. The second step compares typed codes against that stored code, counting distinct wrong
 * entries up to ten, and on a match sets the App session flags and opens the matching screen. Two
 * one-second timers run alongside: a 60-second countdown before a single resend is offered and a
 * 600-second expiry that ends the activity. Every path that finishes the activity calls
 * cancelTimers first.
 */
package com.cytabex.securenotes.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.content.res.AppCompatResources
import android.text.InputFilter
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.cytabex.securenotes.App
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.R
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils
import com.cytabex.securenotes.util2.RecoveryCodeGenerator
import com.cytabex.securenotes.mail.RecoveryMailSender
import com.cytabex.securenotes.mail.ResultCallback
import kotlinx.android.synthetic.main.activity_restablecer_contrasena.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.timer

class RestablecerContrasena : AppCompatActivity() {

    companion object
    {}

    /**
     * Either "contrasena" or "patron" decides the messages and the target screen; onCreate
     * replaces this default with the "accion" extra.
     */
    private var action = "contrasena"
    /**
     * Set once a code has been sent; from then on, leaving asks for confirmation.
     */
    private var codeSent = false
    /**
     * Assigned only in a successful send callback, just before setupCodeStep installs the listener
     * that reads it.
     */
    private lateinit var recoveryCode: String
    /**
     * Counts distinct wrong codes; it is reset to 0 on each successful send, and reaching 10 ends
     * the flow.
     */
    private var attempts = 0
    /**
     * Last wrong code typed, so that repeating it does not count as another attempt.
     */
    private var lastAttemptedCode = ""
    /**
     * Limits the layout switch and the focus request to the first code step.
     */
    private var codeStepShown = false
    /**
     * Set when the user taps the resend link; once true, later code steps start no new resend
     * countdown, so only one resend is offered.
     */
    private var resendRequested = false
    /**
     * Created on the first code step and left uninitialized if the user leaves before that, which
     * is why cancelTimers guards it.
     */
    private lateinit var resendTimer: Timer
    /**
     * Null until the first code step and never reset, so a single expiry countdown spans any
     * resend.
     */
    private var expiryTimer: Timer? = null
    /**
     * Seconds left before the resend link appears; each tick subtracts one before displaying, so
     * the first shown value is 59.
     */
    private var resendSeconds = 60
    /**
     * Seconds until the code expires (600 is ten minutes); the first tick displays 599, formatted
     * as 09:59.
     */
    private var expirySeconds = 600

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restablecer_contrasena)

        AppLog.info("JSN_RestablecerContrasena", "Inicio")

        action = intent.extras!!.getString("accion")!!
        AppLog.info("JSN_RestablecerContrasena", action)

        // Block screenshots unless the app allows them
        if (App.screenCapturesAllowed)
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        else
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        recToolbar.findViewById<ImageButton>(R.id.tbBtAtras).setImageResource(R.drawable.ic_atras_b)
        recToolbar.findViewById<ImageButton>(R.id.tbBtAtras).setOnClickListener { onBackPressed() }
        recToolbar.findViewById<ImageButton>(R.id.tbBtAtras).setOnClickListener { confirmExit() }
        recToolbar.findViewById<ImageButton>(R.id.tbBtAcercade).isEnabled = false

        setEditTextIcons()
        setupInitialView()
    }

    /**
     * Before a code is sent this leaves at once; afterwards it asks first. Both leaving paths stop
     * the timers before finish, while cancelling the dialog keeps the activity and its countdowns
     * running.
     */
    private fun confirmExit()
    {
        if(codeSent)
        {
            val title = getString(R.string.confirmar_salir_restablecer_codigo)

            this.alert(title)
            {
                positiveButton(getString(R.string.salir))
                {
                    cancelTimers()
                    finish()
                }
                negativeButton(getString(R.string.cancelar)) { }
            }.show()
        }
        else
        {
            cancelTimers()
            finish()
        }
    }

    /**
     * Routes the system back button through the same confirmation as the toolbar arrow.
     */
    override fun onBackPressed() { confirmExit() }

    // The countdown timers hold this activity, so they end with it
    override fun onDestroy()
    {
        cancelTimers()
        super.onDestroy()
    }

    /**
     * Wraps the lambda in TextChangeListener, which hands it the full text after every edit.
     */
    private fun EditText.watchText(function: (String) -> Unit) { this.addTextChangedListener(TextChangeListener(function)) }

    /**
     * Called on the layout to show, with the one to hide as argument: the new layout starts hidden
     * and transparent, the old one slides up by its own height while fading, and
     * SwitchAnimatorListener swaps their visibility when that 500 ms animation ends.
     */
    private fun LinearLayout.switchLayouts(layoutOld: LinearLayout)
    {
        this.alpha = 0f
        this.visibility = View.GONE
        this.animate().setDuration(100).translationY(-300f).alpha(0f).start()
        layoutOld.animate().setDuration(500).translationY(-layoutOld.height.toFloat()).alpha(0f).setListener(
                SwitchAnimatorListener(layoutOld, this)
        ).start()
    }

    /**
     * Builds an mm:ss label followed by the minutos string, padding each part below 10 with a
     * leading zero; for 65 seconds, minutes is "1" and seconds "5", giving "01:05".
     */
    private fun formatTime(seconds: Int): String
    {
        val minutes = (seconds / 60).toString().split('.')[0]
        var second = (seconds % 60).toString()

        second = if (second.toFloat() < 10f)
            "0$second"
        else
            second

        val minutesString = if (minutes.toFloat() < 10f)
            "0$minutes"
        else
            minutes

        return "$minutesString:$second ${getString(R.string.minutos)}"
    }

    /**
     * resendTimer is lateinit and throws if read before the code step created it, and expiryTimer
     * may still be null, so each cancel is guarded and any failure ignored; cancelling an already
     * cancelled Timer has no effect, so the several exit paths may all call this.
     */
    private fun cancelTimers()
    {
        try { resendTimer.cancel() }
        catch (_: Exception){}
        try { expiryTimer?.cancel() }
        catch (_: Exception){}
    }

    /**
     * Puts the email and lock icons at the end of the two fields; if loading them fails, the error
     * is ignored and the fields stay without icons.
     */
    private fun setEditTextIcons()
    {
        try
        {
            val iconEmail = AppCompatResources.getDrawable(this@RestablecerContrasena, R.drawable.ic_email_a)
            val iconLock = AppCompatResources.getDrawable(this@RestablecerContrasena, R.drawable.ic_candado_a)

            recEtCorreo.setCompoundDrawablesWithIntrinsicBounds(null, null, iconEmail, null)
            recEtCodigo.setCompoundDrawablesWithIntrinsicBounds(null, null, iconLock, null)
        }
        catch (ignored: Exception)
        {}
    }

    /**
     * Shows only the email step and wires its continue button; only an email equal to App.userId
     * moves on to the permission check and the send.
     */
    private fun setupInitialView()
    {
        recLLInicial.visibility = View.VISIBLE
        recLLCodigo.visibility = View.GONE

        recBtContinuarInicial.setOnClickListener {

            // Trims the entry in place and puts the cursor back at the end of the replaced text.
            recEtCorreo.setText(recEtCorreo.text.toString().trim())
            recEtCorreo.setSelection(recEtCorreo.text.toString().length)

            // Empty and unmatched emails each set their own error on the input layout; the watcher
            // below clears it as soon as the text changes.
            if(recEtCorreo.text!!.isEmpty())
                recTILCorreo.error = getString(R.string.correo_electronico_obligatorio)
            else
                if(recEtCorreo.text.toString() != App.userId)
                    recTILCorreo.error = getString(R.string.correo_electronico_no_encontrado)
                else
                    ensureInternetPermission()
        }

        recEtCorreo.watchText {

            recTILCorreo.error = null
        }

        // Only these two actions change the intro message and the toolbar title; any other value
        // leaves the layout defaults.
        when(action)
        {
            "contrasena" ->
            {
                recMensajeInicial.text = getString(R.string.restablecer_contrasena_mensaje_inicial, getString(R.string.contrasena_min))
                recToolbar.findViewById<TextView>(R.id.tbTvTitulo).text = getString(R.string.restablecer_contrasena)
            }

            "patron" ->
            {
                recMensajeInicial.text = getString(R.string.restablecer_contrasena_mensaje_inicial, getString(R.string.patron_min))
                recToolbar.findViewById<TextView>(R.id.tbTvTitulo).text = getString(R.string.patron_restablecer_corto)
            }
        }
    }

    /**
     * Sends right away when INTERNET is granted; otherwise requests it with code 1, and
     * onRequestPermissionsResult continues from there.
     */
    private fun ensureInternetPermission()
    {
        if (ContextCompat.checkSelfPermission(this@RestablecerContrasena, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED)
            sendRecoveryCode()
        else
            ActivityCompat.requestPermissions(this@RestablecerContrasena, arrayOf(Manifest.permission.INTERNET), 1)
    }

    /**
     * Disables the email button and shows a non-cancelable progress dialog while the mail goes
     * out, so no second send can start meanwhile; the callback re-enables the button, dismisses
     * the dialog and clears the code field whatever the result.
     */
    private fun sendRecoveryCode()
    {
        recTILCodigo.error = null

        recBtContinuarInicial.isEnabled = false

        val progress = indeterminateProgressDialog(getString(R.string.enviando_codigo))
        {
            isIndeterminate = true
        }

        progress.setCancelable(false)
        progress.show()

        // The code kept for comparison is the one handed back to the callback, not this local
        // value.
        val generatedCode = RecoveryCodeGenerator.generateCode(7)

        val sender = RecoveryMailSender(this)
        sender.sendRecoveryEmail(generatedCode, object : ResultCallback
        {
            override fun onResult(result: Int, code: String?)
            {
                recBtContinuarInicial.isEnabled = true

                progress.dismiss()

                recEtCodigo.text!!.clear()
                recTILCodigo.error = null

                // Result 1 is success, and 2 and 3 each show their own error alert; any other
                // value leaves only the reset done above.
                when(result)
                {
                    1 ->
                    {
                        // Each successful send replaces the stored code and resets the attempt
                        // count. Hiding the resend text here means it stays hidden after a resend,
                        // because setupCodeStep shows it again only while resendRequested is
                        // false.
                        recoveryCode = code!!
                        ToastUtils.showRes(R.string.codigo_enviado, Toast.LENGTH_LONG)
                        codeSent = true
                        attempts = 0
                        recTvMensajeReenvioCodigo.visibility = View.GONE
                        setupCodeStep()

                        AnalyticsEvents.logResetEmailSent()
                    }
                    2 ->
                    {
                        val message = getString(R.string.error_envio_codigo_no_internet)

                        this@RestablecerContrasena.alert(message)
                        {
                            positiveButton(getString(R.string.aceptar)) { }
                        }.show()
                    }
                    3 ->
                    {
                        val message = getString(R.string.error_envio_codigo_servidor)

                        this@RestablecerContrasena.alert(message)
                        {
                            positiveButton(getString(R.string.aceptar)) { }
                        }.show()
                    }
                }

            }

        }, action)
    }

    /**
     * Runs after every successful send. The first run animates from the email layout to the code
     * layout and starts both countdowns; later runs, after a resend, only refresh the input
     * filters and listeners.
     */
    private fun setupCodeStep()
    {
        if(!codeStepShown)
        {
            recLLCodigo.switchLayouts(recLLInicial)

            recEtCodigo.requestFocus()
        }
        codeStepShown = true

        // Input is forced to upper case and capped at seven characters, the same number passed to
        // generateCode.
        recEtCodigo.filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(7))

        recBtContinuarCodigo.setOnClickListener {

            // Checks run in order: empty input, then an exact match with recoveryCode, then a
            // wrong code.
            when
            {
                recEtCodigo.text!!.isEmpty() ->
                {
                    recTILCodigo.error = getString(R.string.codigo_obligatorio)
                }
                recEtCodigo.text.toString() == recoveryCode ->
                {
                    recBtContinuarCodigo.isEnabled = false

                    // Stops the expiry countdown at once so it cannot end the activity while the
                    // next screen opens.
                    expiryTimer?.cancel()

                    // Both branches set App.internalNavigation and App.sessionUnlocked before
                    // starting the next screen with its own "accion" extra; an unknown action
                    // returns early, leaving the button disabled and the activity open.
                    when (action)
                    {
                        "contrasena" ->
                        {
                            App.internalNavigation = true
                            App.sessionUnlocked = true

                            startActivity(
                                    Intent(this@RestablecerContrasena, RegistroActualizacion::class.java)
                                            .putExtra("accion", "modoRecuperacion")
                            )
                        }
                        "patron" ->
                        {
                            App.internalNavigation = true
                            App.sessionUnlocked = true

                            startActivity(
                                    Intent(this@RestablecerContrasena, RegistroPatronBloqueo::class.java)
                                            .putExtra("accion", "recuperacion")
                            )
                        }
                        else -> return@setOnClickListener
                    }

                    cancelTimers()
                    finish()
                }
                else ->
                {
                    // Repeating the same wrong code does not count as a new attempt
                    if(recEtCodigo.text.toString() != lastAttemptedCode)
                        attempts++

                    if(attempts == 10)
                    {
                        // The field shows "-----" with the cursor after it while the dialog is up.
                        recEtCodigo.setText("-----")
                        recEtCodigo.setSelection(recEtCodigo.text.toString().length)

                        val message = getString(R.string.supero_intentos_ingreso_codigo)

                        this@RestablecerContrasena.alert(message)
                        {
                            isCancelable = false
                            positiveButton(getString(R.string.finalizar))
                            {
                                cancelTimers()
                                finish()
                            }
                        }.show()

                        return@setOnClickListener
                    }
                    else
                        lastAttemptedCode = recEtCodigo.text.toString()

                    recTILCodigo.error = getString(R.string.codigo_incorrecto)
                }
            }
        }

        recEtCodigo.watchText {

            recTILCodigo.error = null
        }

        // Started only while no resend has been requested; a delay of 0 and a period of 1000 ms
        // make the first tick fire immediately.
        if (!resendRequested)
        {
            recTvMensajeReenvioCodigo.visibility = View.VISIBLE

            resendTimer = Timer("rcTemporizadorReenviarCodigo", false)
            resendTimer.schedule(object : TimerTask()
            {
                override fun run()
                {
                    // TimerTask runs on the timer's own thread, so each tick posts its view
                    // changes through runOnUiThread.
                    runOnUiThread()
                    {
                        resendSeconds--

                        recTvMensajeReenvioCodigo.text = getString(R.string.reenviar_codigo, resendSeconds)

                        // After 60 ticks the countdown text becomes an underlined, bold link;
                        // tapping it marks the resend and repeats the permission check and the
                        // send, and the timer stops itself here.
                        if(resendSeconds == 0)
                        {
                            recTvMensajeReenvioCodigo.text = getString(R.string.solicitar_nuevo_codigo)

                            recTvMensajeReenvioCodigo.paintFlags = recTvMensajeReenvioCodigo.paintFlags or Paint.UNDERLINE_TEXT_FLAG or Paint.FAKE_BOLD_TEXT_FLAG

                            recTvMensajeReenvioCodigo.setOnClickListener {

                                resendRequested = true
                                ensureInternetPermission()
                            }

                            resendTimer.cancel()
                        }
                    }
                }
            }, 0, 1000)
        }

        // Only the first code step creates the expiry timer; after a resend it keeps counting from
        // where it was.
        if (expiryTimer == null)
        {
            expiryTimer = Timer("rcTemporizadorVencimientoCodigo", false)
            expiryTimer!!.schedule(object : TimerTask()
            {
                override fun run()
                {
                    runOnUiThread()
                    {
                        expirySeconds--

                        recTvMensajeVencerCodigo.text = getString(R.string.mensaje_vencimiento_codigo, formatTime(expirySeconds))

                        // At 0, which is 600 ticks after the first code step, the flow ends: both
                        // messages hide, the field shows "-----" and a non-cancelable alert offers
                        // only finishing.
                        if(expirySeconds == 0)
                        {
                            expiryTimer?.cancel()

                            recTvMensajeReenvioCodigo.visibility = View.GONE
                            recTvMensajeVencerCodigo.visibility = View.GONE

                            recEtCodigo.text!!.clear()
                            recTILCodigo.error = null
                            recEtCodigo.setText("-----")
                            recEtCodigo.setSelection(recEtCodigo.text.toString().length)

                            val message = getString(R.string.codigo_expirado)

                            this@RestablecerContrasena.alert(message)
                            {
                                isCancelable = false
                                positiveButton(getString(R.string.finalizar))
                                {
                                    cancelTimers()
                                    finish()
                                }
                            }.show()
                        }
                    }
                }
            }, 0, 1000)
        }
    }

    /**
     * Only the first grant result is read; if granted, sending continues, otherwise an alert
     * reports the missing permission and the user stays on the email step.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            sendRecoveryCode()
        }
        else
        {
            val message = getString(R.string.error_permiso_internet)

            this@RestablecerContrasena.alert(message)
            {
                positiveButton(getString(R.string.aceptar)) { }
            }.show()
        }
    }
}
