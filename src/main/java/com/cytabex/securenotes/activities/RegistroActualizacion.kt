/*
 * Runs one screen in three modes, chosen in onCreate from the "accion" intent extra: registering a
 * new user, updating the stored email and password, or resetting the password. onCreate wires the
 * listeners shared by all modes (configurarVistas and configurarBotonContinuar), then lets one
 * mode method adjust texts, visibility and pre-filled fields. The continue button checks the
 * fields, then calls registrarUsuario or confirmarCambioContrasena. The second path goes through
 * guardarCredenciales and, when the password changed, through reencriptarNotas. Database writes
 * run in doAsync blocks, and their UI follow-up runs in uiThread. State is shared through the App
 * globals, through the companion fields modo, activa and habilitado, and through onPause and
 * onResume, which save, clear and restore the email field.
 */
package com.cytabex.securenotes.activities

import android.animation.ObjectAnimator
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.basedatos.modelos.Categoria
import com.cytabex.securenotes.basedatos.modelos.Usuario
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import com.cytabex.securenotes.publicidad.Publicidad
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils
import com.cytabex.securenotes.util2.EmailValidator
import com.cytabex.securenotes.util2.PasswordStrengthChecker
import java.util.Date
import kotlinx.android.synthetic.main.activity_registro_actualizacion.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.progressDialog
import org.jetbrains.anko.uiThread

/**
 * Modos de uso:
 *   para registro del usuario
 *   para actualización del correo electrónico y/o contraseña
 *   para restablecer la contraseña
 */

class RegistroActualizacion : SecureActivity() {

    /**
     * True while both password fields show plain text. Only the eye button's listener flips it,
     * and onPause clicks that button to hide the text again.
     */
    private var mostrarContrasena: Boolean = false
    /**
     * Last value shown on the strength bar, one of 0, 20, 40, 60, 80 or 100. The next animation
     * starts from it.
     */
    private var nivelComplejidad = 0
    /**
     * Set only while the continue handler rewrites the trimmed email. This stops the before-text
     * watcher from hiding the email error during that rewrite.
     */
    private var enProceso: Boolean = false
    /**
     * Email text saved in onPause and written back in onResume. Update and recovery modes seed it
     * from App.userId so that the first onResume keeps the pre-filled address. In registration
     * mode it stays empty, so the field starts blank.
     */
    private var ultimoCorreo: String = ""

    /**
     * onResume sets this back to true. Paths that leave for another screen of the app set it to
     * false so the email survives the pause that follows.
     */
    private var limpiarCorreoAlPausar = true

    /**
     * Shows a long toast with the email help text from any view's context.
     */
    class EmailHelpClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            Toast.makeText(view.context, R.string.no_enviaremos_correos, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shows a long toast with the password minimum help text.
     */
    class PasswordHelpClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            Toast.makeText(view.context, R.string.la_contrasena_min, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Negative-button handler for the recovery exit dialog. It closes the dialog and leaves the
     * activity open.
     */
    class DismissDialogHandler : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {
            dialog.dismiss()
        }
    }

    /**
     * Extension whose callback receives the field's full text after each edit.
     */
    private fun EditText.observarTexto(function: (String) -> Unit) {
        this.addTextChangedListener(RegistroActualizacion.AfterTextWatcher(function))
    }

    /**
     * Extension whose callback receives the field's text as it was before each edit, because
     * beforeTextChanged runs before the change is applied.
     */
    private fun EditText.observarTexto2(function: (String) -> Unit) {
        this.addTextChangedListener(RegistroActualizacion.BeforeTextWatcher(function))
    }

    /**
     * Adapts a String callback to TextWatcher and fires it only from afterTextChanged.
     */
    class AfterTextWatcher(private val function: (String) -> Unit) : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            function(s.toString())
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    /**
     * Adapts a String callback to TextWatcher and fires it only from beforeTextChanged.
     */
    class BeforeTextWatcher(private val function: (String) -> Unit) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            function(s.toString())
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    /**
     * Negative-button handler that does nothing here and leaves closing to the dialog's own button
     * handling.
     */
    class NoOpDialogHandler : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {
            // do no thing
        }
    }

    /**
     * A plain instance field. A recreated activity starts with false again, so onResume locks the
     * session once more.
     */
    private var advertenciaMostrada: Boolean = false

    /**
     * Set-up passed to Anko's progressDialog for re-encryption: not cancelable, with a determinate
     * horizontal bar. The empty number format removes the "current/max" counter text.
     */
    class ProgressDialogConfigurator : (ProgressDialog) -> Unit {
        override fun invoke(dialog: ProgressDialog) {
            dialog.setCancelable(false)
            dialog.isIndeterminate = false
            dialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL)
            dialog.setProgressNumberFormat("")
        }
    }

    /**
     * Wiring shared by all modes. onCreate calls it before the mode method, so any text or
     * visibility set here can be overridden by that mode.
     */
    private fun configurarVistas() {

        // Gives initial focus to the logo rather than to an edit field.
        araIvLogoAes.isFocusableInTouchMode = true
        araIvLogoAes.requestFocus()


        //Barra Herramientas
        araToolbar.findViewById<ImageButton>(R.id.tbBtAtras).setOnClickListener {
            // Leaving update mode through the toolbar sets sessionUnlocked before
            // onBackPressed runs.
            if (modo == modoActualizacion) {
                App.sessionUnlocked = true
            }
            onBackPressed()
        }
        araToolbar.findViewById<ImageButton>(R.id.tbBtAcercade).setImageResource(R.drawable.ic_logo_candado_svg)
        araToolbar.findViewById<ImageButton>(R.id.tbBtAcercade).setOnClickListener {
            // Marks the switch to another screen of the app as internal. The external license link
            // below sets the flag to false instead.
            App.internalNavigation = true
            startActivity(Intent(applicationContext, Acercade::class.java))
            overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)
        }

        //Elementos de Formulario
        araTvMensajeCorreo.visibility = View.GONE
        // Starts in the hidden state, matching mostrarContrasena = false.
        araBtMostrarContrasena.setImageResource(R.drawable.ic_visible_off_b)
        araTvMensajeContrasena.visibility = View.GONE
        araBtCorreoInfo.setOnClickListener(EmailHelpClickListener())
        araBtContrasenasInfo.setOnClickListener(PasswordHelpClickListener())
        // Matches the 0 to 100 scale produced by multiplying the strength score by 20.
        araPbNivelComplejidad.max = 100


        // Icono del ojo para mostrar u ocultar el texto de las contraseñas
        araBtMostrarContrasena.setOnClickListener {
            // The if expression returns the new state. A null transformation method shows plain
            // text, and a new PasswordTransformationMethod masks it again.
            mostrarContrasena = if (mostrarContrasena) {
                araBtMostrarContrasena.setImageResource(R.drawable.ic_visible_off_b)
                araEtContrasena.transformationMethod = PasswordTransformationMethod()
                araEtContrasena2.transformationMethod = PasswordTransformationMethod()
                false
            } else {
                araBtMostrarContrasena.setImageResource(R.drawable.ic_visible_b)
                araEtContrasena.transformationMethod = null
                araEtContrasena2.transformationMethod = null
                araEtContrasena.setSelection(araEtContrasena.text.toString().length)
                true
            }
            // Moves both cursors back to the end after the transformation method is swapped.
            araEtContrasena.setSelection(araEtContrasena.text.toString().length)
            araEtContrasena2.setSelection(araEtContrasena2.text.toString().length)
        }

        //Observadores Campos edicion (Correo y Contraseñas)
        araEtCorreo.observarTexto() {
            // solo se validara el campo cuando se hizo una validación previa
            if (araTvMensajeCorreo.visibility == View.VISIBLE) {
                // This check only runs while an error is already shown, so the message disappears
                // as soon as the typed address becomes valid.
                if (EmailValidator.isValid(araEtCorreo.text.toString())) araTvMensajeCorreo.visibility = View.GONE
                else araTvMensajeCorreo.visibility = View.VISIBLE
            }
        }

        araEtCorreo.observarTexto2() {
            if (araTvMensajeCorreo.visibility == View.VISIBLE)
                // Checks the text before the edit. When the field was empty and the user starts
                // typing, a shown error is hidden, except during the continue handler's trim
                // rewrite.
                if (araEtCorreo.text.isEmpty() && !enProceso) araTvMensajeCorreo.visibility = View.GONE
        }

        araEtContrasena.observarTexto() {
            // Text made only of spaces counts as empty and hides the meter.
            val hayDatos = it.trim().isNotEmpty()
            if (hayDatos) {
                araPbNivelComplejidad.visibility = View.VISIBLE
                araTvNivelComplejidad.visibility = View.VISIBLE

                // Example: a score of 3 gives 60, which selects the "regular" label and color. The
                // bar then animates from the previous level to 60.
                val complejidad = PasswordStrengthChecker.evaluateStrength(it) * 20
                // A value not listed here, such as 0, leaves the label and color unchanged but
                // still animates the bar.
                when (complejidad) {
                    20, 40 -> {
                        araTvNivelComplejidad.text = getString(R.string.complejidad_debil)
                        araPbNivelComplejidad.progressDrawable.setColorFilter(
                            ResourcesCompat.getColor(resources, R.color.complejidad_debil, null),
                            PorterDuff.Mode.SRC_IN
                        )
                    }
                    60 -> {
                        araTvNivelComplejidad.text = getString(R.string.complejidad_regular)
                        araPbNivelComplejidad.progressDrawable.setColorFilter(
                            ResourcesCompat.getColor(resources, R.color.complejidad_regular, null),
                            PorterDuff.Mode.SRC_IN
                        )
                    }
                    80 -> {
                        araTvNivelComplejidad.text = getString(R.string.complejidad_buena)
                        araPbNivelComplejidad.progressDrawable.setColorFilter(
                            ResourcesCompat.getColor(resources, R.color.complejidad_buena, null),
                            PorterDuff.Mode.SRC_IN
                        )
                    }
                    100 -> {
                        araTvNivelComplejidad.text = getString(R.string.complejidad_fuerte)
                        araPbNivelComplejidad.progressDrawable.setColorFilter(
                            ResourcesCompat.getColor(resources, R.color.complejidad_fuerte, null),
                            PorterDuff.Mode.SRC_IN
                        )
                    }
                }

                // Animates "progress" from the previous level to the new one over 300 ms. The new
                // level is stored so the next animation starts where this one ends.
                val animacion = ObjectAnimator.ofInt(araPbNivelComplejidad, "progress", nivelComplejidad, complejidad)
                animacion.duration = 300
                animacion.interpolator = DecelerateInterpolator()
                animacion.start()
                nivelComplejidad = complejidad
            } else {
                araPbNivelComplejidad.visibility = View.GONE
                araTvNivelComplejidad.visibility = View.GONE
            }
        }
        // These are extra watchers on top of the strength watcher. Any edit in either password
        // field hides the password error.
        araEtContrasena.observarTexto() { araTvMensajeContrasena.visibility = View.GONE }
        araEtContrasena2.observarTexto() { araTvMensajeContrasena.visibility = View.GONE }

        //Enlaces
        araTvTerminosLicencia.setOnClickListener {
            // If no app can open the link, a toast appears instead of a crash.
            try {
                App.internalNavigation = false
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/license.html")))
            } catch (e: Exception) {
                ToastUtils.showRes(R.string.error_lanzar_sitio_web_terminos_licencia, 2)
            }
        }

        araLlPatron.setOnClickListener {
            // Keeps the email across this pause. The session is marked unlocked and the navigation
            // internal before the pattern screen starts.
            limpiarCorreoAlPausar = false
            App.internalNavigation = true
            App.sessionUnlocked = true
            startActivity(Intent(this, RegistroPatronBloqueo::class.java))
            overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)
        }
    }

    /**
     * Registration mode. App.userRegistered stays false until registrarUsuario confirms the stored
     * row. The pattern option is hidden, and the pattern message depends on whether fingerprint
     * hardware was detected.
     */
    private fun configurarModoRegistro() {
        AppLog.info("JSN_RegActualizacion", "Modo de registro")
        App.userRegistered = false
        // Barra herramientas
        araToolbar.findViewById<ImageButton>(R.id.tbBtAtras).setImageResource(R.drawable.ic_salir_b)
        araToolbar.findViewById<TextView>(R.id.tbTvTitulo).text = getString(R.string.registro)
        araTvMensajePrincipal.text = getString(R.string.registro_mensaje_principal)
        araTvMensajePrincipal.visibility = View.VISIBLE
        araPbNivelComplejidad.visibility = View.GONE
        araTvNivelComplejidad.visibility = View.GONE
        araTvTerminosLicencia.visibility = View.VISIBLE

        araClCorreo.visibility = View.VISIBLE
        araIvLogoAes.visibility = View.VISIBLE
        if (!App.fingerprintHardwareDetected) araTvMensajeRegistroPatron.text = getString(R.string.registro_mensaje_registrar_patron)
        else araTvMensajeRegistroPatron.text = getString(R.string.registro_mensaje_huella_patron)
        araTvMensajeRegistroPatron.visibility = View.VISIBLE
        araBtContinuar.text = getString(R.string.continuar)
        araEtContrasena2.setImeActionLabel(getString(R.string.continuar), EditorInfo.IME_ACTION_DONE)
        araLlPatron.visibility = View.GONE
    }

    /**
     * Update mode. The About button is disabled, the fields are pre-filled from App globals, and
     * the pattern option appears only when the stored setting matches.
     */
    private fun configurarModoActualizacion() {
        AppLog.info("JSN_RegActualizacion", "Modo de actualización")
        //Barra Herramientas
        araToolbar.findViewById<ImageButton>(R.id.tbBtAtras).setImageResource(R.drawable.ic_atras_b)
        araToolbar.findViewById<TextView>(R.id.tbTvTitulo).text = getString(R.string.actualizar_cuenta)
        araToolbar.findViewById<ImageButton>(R.id.tbBtAcercade).isEnabled = false // para deshabilitar el icono de AboutUs
        araTvMensajePrincipal.gravity = Gravity.START
        araTvTerminosLicencia.visibility = View.GONE
        araClCorreo.visibility = View.VISIBLE
        araIvLogoAes.visibility = View.VISIBLE
        araTvMensajeRegistroPatron.visibility = View.GONE
        araBtContinuar.text = getString(R.string.guardar_cambios)
        araEtContrasena2.setImeActionLabel(getString(R.string.guardar), EditorInfo.IME_ACTION_DONE)

        // Según el valor guardado se muestra u oculta la opción de registrar el patrón
        if (App.loadSetting("pBaFcCbsns2VveQ") == "v3IShKVmaW4e887") {
            araTvMensajePrincipal.text = getString(R.string.actualizacion_mensaje_principal_parte1, getString(R.string.actualizacion_mensaje_principal_parte2))
            araLlPatron.visibility = View.VISIBLE
        } else {
            araLlPatron.visibility = View.GONE
            araTvMensajePrincipal.text = getString(R.string.actualizacion_mensaje_principal_parte1, "")
        }

        // Datos
        araEtCorreo.setText(App.userId)
        ultimoCorreo = App.userId ?: ""
        // Both password fields are pre-filled with App.contrasenaUsuario, so saving without edits passes
        // validation.
        araEtContrasena.setText(App.contrasenaUsuario)
        araEtContrasena2.setText(App.contrasenaUsuario)
    }

    /**
     * Recovery mode. The email container is hidden, but the field is still filled from App.userId.
     * That hidden value is what the continue check validates and what guardarCredenciales writes.
     */
    private fun configurarModoRecuperacion() {
        AppLog.info("JSN_RegActualizacion", "Modo de recuperación")
        //Barra Herramientas
        araToolbar.findViewById<ImageButton>(R.id.tbBtAtras).setImageResource(R.drawable.ic_atras_b)
        araToolbar.findViewById<TextView>(R.id.tbTvTitulo).text = getString(R.string.restablecer_contrasena)
        araToolbar.findViewById<ImageButton>(R.id.tbBtAcercade).isEnabled = false // para deshabilitar el icono de AboutUs
        araTvMensajePrincipal.text = "${getString(R.string.ingresar_nueva_contrasena)} ${getString(R.string.restablecer_mensaje_principal)}"
        araTvMensajePrincipal.gravity = Gravity.START
        araTvTerminosLicencia.visibility = View.GONE
        araIvLogoAes.visibility = View.VISIBLE
        araTvMensajeRegistroPatron.visibility = View.GONE
        araBtContinuar.text = getString(R.string.guardar_cambios)
        araEtContrasena2.setImeActionLabel(getString(R.string.guardar), EditorInfo.IME_ACTION_DONE)
        araLlPatron.visibility = View.GONE

        // Datos
        araEtCorreo.setText(App.userId)
        ultimoCorreo = App.userId ?: ""
        araClCorreo.visibility = View.GONE
        araPbNivelComplejidad.visibility = View.GONE
        araTvNivelComplejidad.visibility = View.GONE
        // Puts the cursor in the first password field, since the email is not shown.
        araEtContrasena.requestFocus()
    }

    private fun configurarBotonContinuar() {
        // Runs in this order: trim all fields, show any email error without stopping, stop at the
        // first password error, stop if the email is invalid, then dispatch by modo.
        araBtContinuar.setOnClickListener {
            enProceso = true
            // Rewriting the email triggers both email watchers. enProceso stays true only around
            // this call.
            araEtCorreo.setText(araEtCorreo.text.trim())
            enProceso = false
            araEtContrasena.setText(araEtContrasena.text.trim())
            araEtContrasena2.setText(araEtContrasena2.text.trim())

            araEtCorreo.setSelection(araEtCorreo.text.toString().length)
            val correoValido = EmailValidator.isValid(araEtCorreo.text.toString())
            if (araEtCorreo.text.toString().isNotEmpty()) {
                if (correoValido) araTvMensajeCorreo.visibility = View.GONE
                else {
                    araTvMensajeCorreo.visibility = View.GONE
                    araTvMensajeCorreo.text = getString(R.string.correo_invalido)
                    araTvMensajeCorreo.visibility = View.VISIBLE
                }
            } else {
                araTvMensajeCorreo.visibility = View.GONE
                araTvMensajeCorreo.text = getString(R.string.correo_electronico_obligatorio)
                araTvMensajeCorreo.visibility = View.VISIBLE
                araEtCorreo.requestFocus()
            }

            // Stops only when both fields are empty. If just one is filled, the mismatch check
            // below catches it.
            if (araEtContrasena.text.isEmpty() && araEtContrasena2.text.isEmpty()) {
                (if (correoValido) araEtContrasena
                else araEtCorreo)
                    .requestFocus()
                araTvMensajeContrasena.text = getString(R.string.contrasena_obligatoria)
                araTvMensajeContrasena.visibility = View.VISIBLE
                return@setOnClickListener
            }

            // Fails only when both fields have fewer than 6 characters. For example, "abc" with
            // "abcdefg" passes this check and stops at the mismatch check.
            if (araEtContrasena.text.trim().length < 6 && araEtContrasena2.text.trim().length < 6) {
                araTvMensajeContrasena.visibility = View.VISIBLE
                araTvMensajeContrasena.text = getString(R.string.contrasenas_caracteres_minimos)
                try {
                    araEtContrasena.setSelection(araEtContrasena.text.toString().length)
                    araEtContrasena2.setSelection(araEtContrasena2.text.toString().length)
                } catch (e: Exception) {
                }
                return@setOnClickListener
            }

            // The comparison is exact and case-sensitive, made on the already-trimmed texts.
            if (araEtContrasena.text.toString() != araEtContrasena2.text.toString()) {
                araTvMensajeContrasena.text = getString(R.string.contrasenas_no_coinciden)
                araTvMensajeContrasena.visibility = View.VISIBLE
                try {
                    araEtContrasena.setSelection(araEtContrasena.text.toString().length)
                    araEtContrasena2.setSelection(araEtContrasena2.text.toString().length)
                    //En el modo de actualización cuando el correo es valido y contraseña aun no ingresa el apuntador ira a contraseña para no interferir con el cambio de correo
                    (if (correoValido) {
                        if (araEtContrasena.text.toString().trim().isNotEmpty()) araEtContrasena2
                        else araEtContrasena
                    } else araEtCorreo).requestFocus()
                } catch (e: Exception) {
                }
                return@setOnClickListener
            }

            araTvMensajeContrasena.visibility = View.GONE
            // Reached only when the passwords passed. The matching email error was already shown
            // above.
            if (!correoValido) return@setOnClickListener
            // Registration creates the user. Update and recovery both go through the
            // password-change confirmation.
            when (modo) {
                modoRegistro -> registrarUsuario()
                modoActualizacion, modoRecuperacion -> confirmarCambioContrasena()
            }

            try {
                araEtContrasena.setSelection(araEtContrasena.text.toString().length)
                araEtContrasena2.setSelection(araEtContrasena2.text.toString().length)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Field values are read on the UI thread before doAsync, because the background block does not
     * touch the views. Success is decided by reading the stored row back.
     */
    private fun registrarUsuario() {
        val ctId = araEtCorreo.text.toString() // Correo electronico
        val ctContrasena = araEtContrasena.text.toString() // Contraseña Principal
        // Written in the background block and read in its uiThread block, which runs after it.
        var usuarioRegistrado = false

        doAsync {

            // The globals are set before the user row and the welcome note are encrypted and
            // written.
            App.userId = ctId
            App.contrasenaUsuario = ctContrasena
            //Registro del Usuarios
            App.baseDatos.getConfigDao().insertConfig(Usuario(ctContrasena, ctId).encryptData())

            // Creación Nota Bienvenida
            val usuarioCreado = App.baseDatos.getConfigDao().getConfig()?.decryptData()
            // A failure while building or storing the welcome note is ignored and does not change
            // the registration result.
            try {
                val tituloAcerca = getString(R.string.nota_bienvenida_titulo)
                val contenidoAcerca = "<div style=\"text-align: center;\"" +
                        "><br></div>" +
                        "<div style=\"text-align: center;\"><b style=\"color: rgb(0, 150, 136);\"" +
                        "><h2>${getString(R.string.bienvenido)}" +
                        "</h2></b>" +
                        "<b>${getString(R.string.nota_bienvenida_contenido)}" +
                        "</b>" +
                        "</div>"
                val notaAcerca = Nota(
                    null,
                    tituloAcerca,
                    contenidoAcerca,
                    Date(),
                    Date(),
                    Date(),
                    null,
                    Categoria.capitalizeName(""),
                    Color.parseColor("#FFFFFF"),
                    18,
                    "v3IShKVmaW4e887",
                    "fT7I5pNgFwQEcEC"
                )

                // The note is encrypted before the insert.
                App.baseDatos.getNotaDao().insertNota(notaAcerca.encriptar())
            } catch (e: Exception) {
            }

            // Both the email and the password must match the read-back row. A null row makes the
            // comparison false, which leads to the error toast.
            if (ctId == usuarioCreado?.correoElectronico && ctContrasena == usuarioCreado?.contrasena) {
                usuarioRegistrado = true
            }

            uiThread {
                // On success: the session flags and several settings are saved, analytics is
                // logged, and Principal starts while this activity finishes. limpiarCorreoAlPausar
                // is turned off for the pause that follows.
                if (usuarioRegistrado) {
                    App.userRegistered = true
                    App.sessionUnlocked = true
                    App.saveSetting("sScX5BsxNeYjm5w", "v3IShKVmaW4e887")
                    AnalyticsEvents.logUserRegistered()
                    App.alwaysAskPassword = true
                    App.saveSetting("iA6xsod9veCa4p9", 1.toString())
                    App.saveSetting("cIaRptO1QY50uvc", 1.toString())
                    Publicidad.setInicios(1L)

                    ToastUtils.showRes(R.string.bienvenido, 0)
                    limpiarCorreoAlPausar = false
                    activa = false
                    App.internalNavigation = true
                    startActivity(Intent(applicationContext, Principal::class.java))
                    finish()
                } else {
                    ToastUtils.showRes(R.string.error_registro, 3)
                }
            }
        }
    }

    /**
     * Called only from the continue handler, in update or recovery mode. A changed password needs
     * confirmation through a mode-specific alert before guardarCredenciales(true) re-encrypts the
     * notes.
     */
    private fun confirmarCambioContrasena() {
        val ctContrasena = araEtContrasena.text.toString()

        // The warning only appears when the entered password differs from App.contrasenaUsuario. An
        // unchanged password, as pre-filled in update mode, saves without re-encrypting.
        if (ctContrasena != App.contrasenaUsuario) {
            val message = when (modo) {
                modoActualizacion -> getString(R.string.cambiar_contrasena_reencriptar_notas)
                modoRecuperacion -> getString(R.string.restablecer_contrasena_reencriptar_notas)
                else -> ""
            }

            alert(message) {
                // The dialog can't be dismissed by back or by an outside tap, so the user must
                // pick Continue or Cancel.
                isCancelable = false
                positiveButton(getString(R.string.continuar)) { guardarCredenciales(true) }
                // Cancel writes nothing and leaves the fields as they are.
                negativeButton(R.string.cancelar, NoOpDialogHandler())
            }.show()
        } else guardarCredenciales(false)
    }

    /**
     * The config row is always written first. With reencriptarNotas true, App.userId and
     * App.contrasenaUsuario are not set here; reencriptarNotas reads them back from that row.
     */
    private fun guardarCredenciales(reencriptarNotas: Boolean) {
        // Read on the UI thread before the background write.
        val ctId = araEtCorreo.text.toString()
        val ctContrasena = araEtContrasena.text.toString()

        doAsync {
            // actualización de credenciales usuarios
            App.baseDatos.getConfigDao().insertConfig(Usuario(ctContrasena, ctId).encryptData())

            uiThread {
                // Runs on the UI thread once the row is written. reencriptarNotas starts its own
                // background work.
                if (reencriptarNotas) reencriptarNotas()
                else {
                    // Without re-encryption the globals come straight from the fields. The saved
                    // setting value depends on App.alwaysAskPassword.
                    App.userId = ctId
                    App.contrasenaUsuario = ctContrasena
                    App.userRegistered = true
                    App.sessionUnlocked = true
                    App.saveSetting("sScX5BsxNeYjm5w", if (App.alwaysAskPassword) "v3IShKVmaW4e887" else "fT7I5pNgFwQEcEC")
                    // The confirmation text and the analytics event follow modo. Any other mode
                    // gets an empty message.
                    val message = when (modo) {
                        modoActualizacion -> {
                            AnalyticsEvents.logAccountUpdated()
                            getString(R.string.confirmacion_actualizacion_cuenta)
                        }
                        modoRecuperacion -> {
                            AnalyticsEvents.logPasswordReset()
                            getString(R.string.confirmacion_restablecer_contrasena)
                        }
                        else -> ""
                    }
                    ToastUtils.showText(message, 1)
                    activa = false
                    App.internalNavigation = true
                    finish()
                }
            }
        }
    }

    /**
     * Order matters here. Notes are decrypted while App.userId and App.contrasenaUsuario still hold the old
     * values. Only after that are those values swapped for the ones read back from the stored
     * config, which guardarCredenciales has just rewritten. Then each note is encrypted again.
     * Swapping these steps would encrypt with the old values.
     */
    private fun reencriptarNotas() {
        AppLog.info("JSN_RegActualizacion", "Inicia re encriptación de notas")
        // Clearing the fields fires their watchers, which hides the strength meter and the error
        // messages. onPause will then save an empty email.
        araEtCorreo.text.clear()
        araEtContrasena.text.clear()
        araEtContrasena2.text.clear()

        // Anko's progressDialog creates the dialog and shows it, with the configurator applied.
        val progressDialog: ProgressDialog = progressDialog(getString(R.string.dialogo_actualizando_cuenta), init = RegistroActualizacion.ProgressDialogConfigurator())
        progressDialog.setCancelable(false)
        progressDialog.isShowing

        doAsync {
            //Desencriptamos los datos del usuarios con el password anterior y la id para poder re encriptar con los nuevos valores
            val usuarioEncontrado = App.baseDatos.getConfigDao().getConfig()?.decryptData()

            // Actualizamos las notas con los datos ingresados / password principal
            val notas = App.baseDatos.getNotaDao().getAllNotas()
            // One step per note. Example: 4 notes give a max of 4, and the loop below adds 1 after
            // each note is stored.
            progressDialog.max = notas.size

            // primero desencryptados todas los notas con las credenciales anteriores
            notas.forEach { it.desencriptar() }

            // borramos las categorías cifradas con la contraseña anterior
            App.baseDatos.getLimpiezaDao().clearEntries()

            // Values come from the config row read above, not from the fields, which are already
            // cleared. With no row, both become null.
            App.userId = usuarioEncontrado?.correoElectronico
            App.contrasenaUsuario = usuarioEncontrado?.contrasena
            App.userRegistered = true
            App.sessionUnlocked = true
            App.saveSetting("sScX5BsxNeYjm5w", if (App.alwaysAskPassword) "v3IShKVmaW4e887" else "fT7I5pNgFwQEcEC")

            // y ahora si encryptamos con las nuevas credenciales
            notas.forEach { nota ->
                val categoria = nota.categoria
                //insertamos la nota encryptada
                App.baseDatos.getNotaDao().insertNota(nota.encriptar())

                //insertamos la o las categorias encryptadas
                App.baseDatos.getCategoriaDao().insertEntry(Categoria(categoria).encryptData())
                progressDialog.progress += 1
            }

            uiThread {
                // Closes the progress dialog, confirms with a toast, marks the activity inactive,
                // sets habilitado to false, logs by mode and finishes.
                progressDialog.cancel()
                ToastUtils.showRes(R.string.confirmacion_actualizacion_cuenta, 1)
                activa = false
                App.internalNavigation = true
                habilitado = false
                AppLog.info("JSN_RegActualizacion", "Finaliza re encriptación de notas")
                when (modo) {
                    modoActualizacion -> AnalyticsEvents.logAccountUpdated()
                    modoRecuperacion -> AnalyticsEvents.logPasswordReset()
                }
                finish()
            }
        }
    }

    /**
     * In recovery mode, leaving needs confirmation through an alert. Other modes finish at once.
     * Both exit paths set activa to false and navigation to internal before finish.
     */
    override fun onBackPressed() {
        if (modo == modoRecuperacion) alert(getString(R.string.restablecer_confirmar_salir, getString(R.string.la_contrasena_min))) {
            positiveButton(getString(R.string.salir)) {
                activa = false
                App.internalNavigation = true
                finish()
            }
            negativeButton(getString(R.string.cancelar), DismissDialogHandler())
        }.show() else {
            activa = false
            App.internalNavigation = true
            finish()
        }
    }

    /**
     * onCreate: the window flag is set first, then the layout and shared wiring, then the mode
     * set-up, and activa becomes true.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registro_actualizacion)
        AppLog.info("JSN_RegActualizacion", "Inicio")
        // FLAG_SECURE blocks screenshots and hides the window contents in the recent-apps view. It
        // is applied only when a user is registered and no trial is active; otherwise it is cleared.
        if (App.userRegistered && !App.screenCapturesAllowed)
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)

        // modo is a companion field, so each onCreate overwrites it for all instances. A value
        // other than the three mode names matches no branch below, and the screen keeps only the
        // shared wiring.
        modo = intent.extras.getString("accion")
        configurarVistas()
        configurarBotonContinuar()
        when (modo) {
            modoRecuperacion -> configurarModoRecuperacion()
            modoActualizacion -> configurarModoActualizacion()
            modoRegistro -> configurarModoRegistro()
        }
        activa = true

        // Done or Next on the second password field acts as the continue button, with the click
        // sound off for this simulated click. Returning true consumes the action.
        araEtContrasena2.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                araBtContinuar.isSoundEffectsEnabled = false
                araBtContinuar.performClick()
                araBtContinuar.isSoundEffectsEnabled = true
            }
            true
        }
    }

    override fun onDestroy() {
        // Clears activa before the base teardown.
        activa = false
        super.onDestroy()
    }

    override fun onPause() {
        // In recovery mode, any pause finishes the activity, after the session is marked unlocked
        // and the navigation internal.
        if(modo == modoRecuperacion){
            super.onPause()
            activa = false
            App.internalNavigation = true
            App.sessionUnlocked = true
            finish()
        }else super.onPause()
        // Saved before the possible clear below, so onResume can restore it.
        ultimoCorreo = araEtCorreo.text.toString()
        // The field is cleared only while a user is registered, no trial is active, and no path has
        // turned clearing off.
        if (App.userRegistered && !App.screenCapturesAllowed && limpiarCorreoAlPausar)
            araEtCorreo.text.clear()
        // Simulates a click on the eye button, which masks the passwords again and resets
        // mostrarContrasena.
        if (mostrarContrasena) {
            araBtMostrarContrasena.isSoundEffectsEnabled = false
            araBtMostrarContrasena.performClick()
            araBtMostrarContrasena.isSoundEffectsEnabled = true
        }
    }

    override fun onResume() {
        // Restores the email saved by onPause or seeded by the mode set-up.
        super.onResume()
        araEtCorreo.setText(ultimoCorreo)

        // sessionUnlocked is set false only on the first resume in update mode.
        if(modo == modoActualizacion) {
            if (!advertenciaMostrada) {
                App.sessionUnlocked = false
                advertenciaMostrada = true
            }
        }
        // Turns clearing back on for the next pause. The pattern label becomes "change" once
        // App.lockPattern is set, for example after returning from RegistroPatronBloqueo.
        limpiarCorreoAlPausar = true
        araTvRegistrarPatron.text = getString(if (App.lockPattern == null) R.string.registrar_patron_bloqueo else R.string.cambiar_patron_bloqueo)
    }

    /**
     * Mode names and state shared across instances. activa and habilitado are public, so code
     * outside this class can read them.
     */
    companion object {
        private const val modoRegistro = "modoRegistro"
        private const val modoActualizacion = "modoActualizacion"
        private const val modoRecuperacion = "modoRecuperacion"
        /**
         * Holds registration mode until onCreate reads the intent extra.
         */
        private var modo: String = modoRegistro

        var activa: Boolean = false
        var habilitado = true
    }
}
