/*
 * Lock screen activity that must be passed before the session is marked unlocked, offering a typed
 * password, a pattern drawn on a 4x4 grid and, on API 23 and above, fingerprint authentication.
 * onCreate picks the starting mode from a stored setting, setupLoginScreen wires every control and
 * ends with switchMode, and onResume and onPause start and stop fingerprint listening. Password
 * and pattern failures share one attempts counter, and the fifth counted failure calls
 * startLockout, whose Timer saves the remaining seconds on each tick so a new instance can resume
 * the countdown. All three unlock paths go through onAccessGranted, which may open a follow-up
 * screen and then finishes the activity. Timers tick on background threads and post all view work
 * through runOnUiThread.
 */
package com.cytabex.securenotes.activities

import android.animation.Animator
import android.animation.LayoutTransition
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat
import android.support.v4.os.CancellationSignal
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.andrognito.patternlockview.utils.ResourceUtils
import com.crashlytics.android.Crashlytics
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils

import java.util.Timer

import kotlin.concurrent.timer

import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.topPadding

class Seguridad : AppCompatActivity() {

    /**
     * Failed attempts counted across both password and pattern modes; reset to 0 when it reaches
     * 5, at the moment the lockout starts.
     */
    private var attempts = 0
    /**
     * Current access mode constant that switchMode and several handlers branch on: one value shows
     * the password field, the other shows the pattern view. onCreate sets it before
     * setupLoginScreen runs.
     */
    private var accessMode: String = ""
    /**
     * Set when the pattern button is tapped while no pattern is stored, so that onAccessGranted
     * opens pattern registration; onPause clears it.
     */
    private var pendingPatternSetup = false
    /**
     * Read from the launch intent at the end of onCreate; when true, onAccessGranted opens the
     * account update screen and skips pattern registration.
     */
    private var launchAccountUpdate = false
    /**
     * Lockout countdown timer, assigned only by startLockout, so onDestroy has to tolerate it
     * never having been initialized.
     */
    private lateinit var temporizador: Timer
    /**
     * Timer that clears the drawn pattern 600 ms after a pattern is completed; onStarted cancels
     * it.
     */
    private var patternClearTimer: Timer? = null
    /**
     * Timer that restores the fingerprint icon and message after the delay chosen by
     * showFingerprintMessage.
     */
    private var fingerprintTimer: Timer? = null
    /**
     * True from a successful authenticate call until stopFingerprint; onAuthenticationError checks
     * it before showing anything.
     */
    private var fingerprintListening = false
    /**
     * Kept so that stopFingerprint can cancel the pending fingerprint authentication.
     */
    private var cancellationSignal: CancellationSignal? = null
    /**
     * Time of the previous back press in milliseconds, used for the double press check.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Last wrong password that was counted, so typing it again adds no attempt; it starts empty.
     */
    private var lastPassword = ""
    /**
     * Whether the password field shows plain text; toggleKeyboardType applies it again after it
     * changes the input type.
     */
    private var passwordVisible = false
    /**
     * Records what setKeyboard last managed to request, not the keyboard's real state.
     */
    private var keyboardVisible = false
    /**
     * True from onStarted until onComplete, so the delayed clear cannot wipe a pattern that is
     * still being drawn.
     */
    private var patternInProgress = false

    /**
     * Shows the main logo unless the first run tip is using its place, and makes the AES logo
     * container opaque again after landscape set it to 0. The layout transition is removed during
     * the change so the logo appears without animation, then put back for later changes.
     */
    private fun restoreLogo() {
        this.findViewById<LinearLayout>(ResourceIds.ViewIds.segLlPrincipal).layoutTransition = null

        if (findViewById<ConstraintLayout>(ResourceIds.ViewIds.segClContenedorTip).visibility != View.VISIBLE)
            findViewById<ImageView>(ResourceIds.ViewIds.segIvLogo).visibility = View.VISIBLE

        this.findViewById<LinearLayout>(ResourceIds.ViewIds.segLlPrincipal).layoutTransition = LayoutTransition()
        this.findViewById<ConstraintLayout>(ResourceIds.ViewIds.segCLLogoAes).alpha = 1f
    }

    /**
     * Moves the AES logo on each lockout tick: at step 1 it fades in while spinning, at step total
     * - 1 it spins, fades out and is removed. With a 30 second lockout it fades in at tick 1,
     * fades out at tick 29, and switchMode runs at tick 30. Closing the keyboard on every tick
     * keeps it shut for the whole countdown.
     */
    private fun animateLogoAes(step: Int, total: Int){
        this.setKeyboard(false)
        if(step == 1){
            this.findViewById<ImageView>(ResourceIds.ViewIds.segIvLogoAes).alpha = 0f
            this.findViewById<ImageView>(ResourceIds.ViewIds.segIvLogoAes).visibility = View.VISIBLE
            this.findViewById<ImageView>(ResourceIds.ViewIds.segIvLogoAes).animate().rotationYBy(360f).alpha(1f).setListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(p0: Animator?) {}
                override fun onAnimationEnd(p0: Animator?) {}
                override fun onAnimationRepeat(p0: Animator?) {}
                override fun onAnimationStart(p0: Animator?) {}
            })
            .start()
        }

        if(step == total - 1){
            this.findViewById<ImageView>(ResourceIds.ViewIds.segIvLogoAes).animate().rotationYBy(360f).alpha(0f).setListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(p0: Animator?) {}
                override fun onAnimationEnd(p0: Animator?) {
                    this@Seguridad.findViewById<ImageView>(ResourceIds.ViewIds.segIvLogoAes).alpha = 0f
                    this@Seguridad.findViewById<ImageView>(ResourceIds.ViewIds.segIvLogoAes).visibility = View.GONE
                }
                override fun onAnimationRepeat(p0: Animator?) {}
                override fun onAnimationStart(p0: Animator?) {}
            })
            .start()
        }
    }

    /**
     * Shows a fingerprint status message and schedules a reset of the icon and text. Type 1 styles
     * it as a warning for 1 s, type 0 as a neutral prompt for 2 s, type 2 as success for 1 s, and
     * any other type keeps the current style and waits 1 s. For example, an unrecognized finger
     * arrives as type 1, so the warning icon returns to the neutral one after 1000 ms.
     */
    private fun showFingerprintMessage(type: Int, message: String){
        this.findViewById<LinearLayout>(ResourceIds.ViewIds.segLlPrincipal).layoutTransition = LayoutTransition()
        this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).text = message

        val delay: Long =
        when(type) {
            1 -> {
                this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).textColorResource = R.color.advertencia
                this.findViewById<ImageButton>(ResourceIds.ViewIds.segBtHuella).setImageResource(R.drawable.ic_huella_digital_a)
                this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).visibility = View.VISIBLE
                1000L
            }
            2 -> {
                this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).textColorResource = R.color.toastExito
                this.findViewById<ImageButton>(ResourceIds.ViewIds.segBtHuella).setImageResource(R.drawable.ic_huella_digital_v)
                this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).text = ""
                // In password mode the message row is removed entirely; otherwise INVISIBLE keeps
                // the space that switchMode reserved for it above the pattern view.
                if (this.accessMode == "mCOOUMRn9Nm2SCv")
                    this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).visibility = View.GONE
                else
                    this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).visibility = View.INVISIBLE
                1000L
            }
            0 -> {
                this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).textColorResource = R.color.blanco
                this.findViewById<ImageButton>(ResourceIds.ViewIds.segBtHuella).setImageResource(R.drawable.ic_huella_digital_b)
                this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).visibility = View.VISIBLE
                2000L
            }
            else -> {
                1000L
            }
        }

        // In password mode the keyboard is closed each time a fingerprint message is shown.
        if(accessMode == "mCOOUMRn9Nm2SCv" && this.keyboardVisible)
            setKeyboard(false)

        // Resets the fingerprint icon and message once the delay has passed
        this.fingerprintTimer?.cancel()
        // Although it is created with a period, the timer cancels itself after its first tick, so
        // it acts as one delayed run; any error during the reset also cancels it.
        this.fingerprintTimer = timer("tentemporizadorHuella", false, delay, delay * 1) {
            runOnUiThread {
                try {
                    AppLog.info("JSN_Seguridad", "temporizadorHuella " + "Tick")
                    this@Seguridad.findViewById<ImageButton>(ResourceIds.ViewIds.segBtHuella).setImageResource(R.drawable.ic_huella_digital_b)

                    this@Seguridad.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).text = ""
                    if (this@Seguridad.accessMode == "mCOOUMRn9Nm2SCv")
                        this@Seguridad.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).visibility = View.GONE
                    else
                        this@Seguridad.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).visibility = View.INVISIBLE
                } catch (e: Throwable) {
                    fingerprintTimer!!.cancel()
                    return@runOnUiThread
                }
                fingerprintTimer!!.cancel()
            }
        }
    }

    // Hides the access controls and counts down the lockout, then shows the current mode again
    private fun startLockout(seconds: Int = 30, restoreMode: Boolean = false) {
        // Saving the seconds before the first tick lets onCreate resume the lockout if the
        // activity is created again.
        App.saveSetting("tEnIavpofU3BOyy", seconds.toString())
        // In password mode the pattern view is hidden at once and the keyboard is closed.
        if(this.accessMode == "mCOOUMRn9Nm2SCv"){
            this.findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).visibility = View.GONE
            if(this.keyboardVisible)
                setKeyboard(false)
        }
        else

        this.findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).animate().translationY(this.findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).height.toFloat()).setListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(p0: Animator?) {}
            override fun onAnimationEnd(p0: Animator?) {
                this@Seguridad.findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).visibility = View.GONE
            }
            override fun onAnimationRepeat(p0: Animator?) {}
            override fun onAnimationStart(p0: Animator?) {}
        }).start()

        // The mode buttons, password field, error message and access button all stay hidden during
        // the countdown; switchMode shows the controls of the current mode again at the end.
        this.findViewById<ConstraintLayout>(ResourceIds.ViewIds.segCLCambioModo).visibility = View.GONE
        this.findViewById<LinearLayout>(ResourceIds.ViewIds.segLlPrincipal).layoutTransition = LayoutTransition()
        this.findViewById<ConstraintLayout>(ResourceIds.ViewIds.segCLContrasenaAcceso).visibility = View.GONE
        this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeContrasena).visibility = View.GONE

        this.findViewById<Button>(ResourceIds.ViewIds.segBtAcceder).visibility = View.GONE
        this.findViewById<TextView>(ResourceIds.ViewIds.segTvTiempo).text = seconds.toString()
        this.findViewById<ConstraintLayout>(ResourceIds.ViewIds.segCLEspera).visibility = View.VISIBLE
        if(this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).visibility == View.VISIBLE)
            this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).visibility = View.GONE
        // Tick counter captured by the timer lambda; it is only changed inside runOnUiThread, so
        // every increment happens on the UI thread.
        var elapsed = 0
        // The first tick comes after 1 s, then one each second. Each tick saves seconds - elapsed,
        // so with the default of 30 the saved value runs 29, 28 ... 0; at 0 the countdown ends,
        // and onCreate's 1..30 check then skips resuming.
        this.temporizador = timer("seguridadTemporizador", false, 1000, 1000) {
            runOnUiThread {
                elapsed++
                findViewById<TextView>(ResourceIds.ViewIds.segTvTiempo).text = (seconds - elapsed).toString()
                App.saveSetting("tEnIavpofU3BOyy", (seconds - elapsed).toString())
                // restoreMode becomes switchMode's flag, so a resumed lockout hides the pattern
                // view and places the highlight without animation.
                if (elapsed == seconds) {
                    this@Seguridad.switchMode(restoreMode)
                    temporizador.cancel()
                }
                this@Seguridad.animateLogoAes(elapsed, seconds)
            }
        }
    }

    /**
     * Calls onChange with the full text after every edit; the before and during change hooks do
     * nothing.
     */
    private fun watchText(text: EditText, onChange: (String) -> Unit) {
        text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                onChange(p0.toString())
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
        })
    }

    /**
     * Landscape hides the main logo and fades the AES logo container to transparent, with the
     * layout transition removed during the change so it is not animated. Any other value, null
     * included, goes through restoreLogo.
     */
    private fun applyOrientation(orientation: Int?) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<LinearLayout>(ResourceIds.ViewIds.segLlPrincipal).layoutTransition = null
            findViewById<ImageView>(ResourceIds.ViewIds.segIvLogo).visibility = View.GONE
            findViewById<LinearLayout>(ResourceIds.ViewIds.segLlPrincipal).layoutTransition = LayoutTransition()
            this.findViewById<ConstraintLayout>(ResourceIds.ViewIds.segCLLogoAes).alpha = 0f
        }
        else{
            restoreLogo()
        }
    }

    /**
     * Shows the controls of the current accessMode and hides those of the other mode. When the
     * flag is true the pattern view is hidden or the highlight placed directly; when false they
     * animate. setupLoginScreen passes true, the mode buttons pass false, and the lockout passes
     * its restoreMode.
     */
    private fun switchMode(animate: Boolean){
        when(this.accessMode){
            "mCOOUMRn9Nm2SCv" -> {
                findViewById<LinearLayout>(ResourceIds.ViewIds.segLlPrincipal).layoutTransition = LayoutTransition()
                // Removes the top padding that the pattern branch adds when it reserves the
                // fingerprint message row.
                findViewById<TextView>(ResourceIds.ViewIds.segTvTitulo).topPadding = dip(0)
                this.findViewById<ConstraintLayout>(ResourceIds.ViewIds.segCLEspera).visibility = View.GONE
                this.findViewById<ImageView>(ResourceIds.ViewIds.segIvLogoAes).visibility = View.GONE
                this.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).text?.clear()
                this.findViewById<ConstraintLayout>(ResourceIds.ViewIds.segCLContrasenaAcceso).visibility = View.VISIBLE
                this.findViewById<Button>(ResourceIds.ViewIds.segBtAcceder).visibility = View.VISIBLE
                this.findViewById<TextView>(ResourceIds.ViewIds.segTvRecuperarCuenta).text = getString(R.string.olvido_contrasena)
                // The account recovery link stays hidden while RegistroActualizacion.activa is
                // true; onResume applies the same rule.
                if (RegistroActualizacion.activa)
                    this.findViewById<TextView>(ResourceIds.ViewIds.segTvRecuperarCuenta).visibility = View.GONE
                else
                    this.findViewById<TextView>(ResourceIds.ViewIds.segTvRecuperarCuenta).visibility = View.VISIBLE
                
                // The logo shows only in portrait and only while the first run tip is not
                // displayed.
                if(resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    if (this.findViewById<ConstraintLayout>(ResourceIds.ViewIds.segClContenedorTip).visibility != View.VISIBLE) {
                        this.findViewById<ImageView>(ResourceIds.ViewIds.segIvLogo).visibility = View.VISIBLE
                    } else {
                        this.findViewById<ImageView>(ResourceIds.ViewIds.segIvLogo).visibility = View.GONE
                    }
                } else {
                    this.findViewById<ImageView>(ResourceIds.ViewIds.segIvLogo).visibility = View.GONE
                }

                if (this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeContrasena).visibility == View.VISIBLE)
                    this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeContrasena).visibility = View.GONE
                // The button of the mode already active is disabled, so tapping it does nothing.
                this.findViewById<ImageButton>(ResourceIds.ViewIds.segBtModoContrasena).isEnabled = false
                this.findViewById<ImageButton>(ResourceIds.ViewIds.segBtModoPatron).isEnabled = true
                if (animate)
                    this.findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).visibility = View.GONE
                else
                    this.findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).animate().translationY(this.findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).height.toFloat()).setListener(object : Animator.AnimatorListener {
                        override fun onAnimationCancel(p0: Animator?) {}

                        override fun onAnimationEnd(p0: Animator?) {
                            this@Seguridad.findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).visibility = View.GONE
                        }

                        override fun onAnimationRepeat(p0: Animator?) {}
                        override fun onAnimationStart(p0: Animator?) {}
                    })
                    .start()

                // Slides the selection highlight back under the password mode button.
                findViewById<ImageView>(ResourceIds.ViewIds.segIvFondoModoSeleccionado).animate().translationX(0f).start()

                // With fingerprint unlock on, the message row that pattern mode reserved as
                // INVISIBLE is collapsed here.
                if(this@Seguridad.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).visibility == View.INVISIBLE
                        && App.fingerprintUnlockEnabled)
                    this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).visibility = View.GONE

                // Password mode always ends by opening the keyboard on the password field.
                setKeyboard(true)
            }
            "mPpC9Wq98nwcSdQ" -> {
                // With the transition removed, the pattern mode layout changes apply at once.
                this.findViewById<LinearLayout>(ResourceIds.ViewIds.segLlPrincipal).layoutTransition = null
                this.findViewById<ConstraintLayout>(ResourceIds.ViewIds.segCLEspera).visibility = View.GONE
                this.findViewById<ImageView>(ResourceIds.ViewIds.segIvLogoAes).visibility = View.GONE
                this.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).text?.clear()
                this.findViewById<ConstraintLayout>(ResourceIds.ViewIds.segCLContrasenaAcceso).visibility = View.GONE
                this.findViewById<Button>(ResourceIds.ViewIds.segBtAcceder).visibility = View.GONE
                this.findViewById<TextView>(ResourceIds.ViewIds.segTvRecuperarCuenta).text = getString(R.string.olvido_patron)
                if (RegistroActualizacion.activa)
                    this.findViewById<TextView>(ResourceIds.ViewIds.segTvRecuperarCuenta).visibility = View.GONE
                else
                    this.findViewById<TextView>(ResourceIds.ViewIds.segTvRecuperarCuenta).visibility = View.VISIBLE

                if(resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    if (this.findViewById<ConstraintLayout>(ResourceIds.ViewIds.segClContenedorTip).visibility != View.VISIBLE) {
                        this.findViewById<ImageView>(ResourceIds.ViewIds.segIvLogo).visibility = View.VISIBLE
                    } else {
                        this.findViewById<ImageView>(ResourceIds.ViewIds.segIvLogo).visibility = View.GONE
                    }
                } else {
                    this.findViewById<ImageView>(ResourceIds.ViewIds.segIvLogo).visibility = View.GONE
                }

                this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeContrasena).visibility = View.GONE
                this.findViewById<ImageButton>(ResourceIds.ViewIds.segBtModoContrasena).isEnabled = true
                this.findViewById<ImageButton>(ResourceIds.ViewIds.segBtModoPatron).isEnabled = false
                // The view is made visible before it slides back to its resting position from
                // wherever password mode or the lockout left it.
                this.findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).visibility = View.VISIBLE
                this.findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).animate().translationY(0f).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(p0: Animator?) {}

                    override fun onAnimationEnd(p0: Animator?) {}

                    override fun onAnimationRepeat(p0: Animator?) {}
                    override fun onAnimationStart(p0: Animator?) {}
                })
                .start()

                // Reserves the fingerprint message row as INVISIBLE and pads the title by 17 dp;
                // the password branch undoes both.
                if(this@Seguridad.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).visibility == View.GONE
                        && App.fingerprintUnlockEnabled) {
                    this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).visibility = View.INVISIBLE
                    this.findViewById<TextView>(ResourceIds.ViewIds.segTvTitulo).topPadding = dip(17)
                }

                // Direct placement uses the button size dimension as the offset, while the
                // animated path uses the highlight's own width; both move it under the pattern
                // button.
                if(animate)
                    findViewById<ImageView>(ResourceIds.ViewIds.segIvFondoModoSeleccionado).translationX = this@Seguridad.resources.getDimension(R.dimen.ancho_alto_image_button)
                else {
                    setKeyboard(false)
                    findViewById<ImageView>(ResourceIds.ViewIds.segIvFondoModoSeleccionado).animate().translationX(findViewById<ImageView>(ResourceIds.ViewIds.segIvFondoModoSeleccionado).width.toFloat()).start()
                }
            }
        }
        // The mode buttons reappear in both branches, undoing what startLockout hid.
        this.findViewById<ConstraintLayout>(ResourceIds.ViewIds.segCLCambioModo).visibility = View.VISIBLE
    }

    /**
     * Wires every login control once, from onCreate, and ends by showing the current mode without
     * animation.
     */
    private fun setupLoginScreen() {
        // When this setting does not hold the expected value, the pattern button is hidden and the
        // mode is forced to password, overriding what onCreate chose.
        if(App.loadSetting("pBaFcCbsns2VveQ") == "v3IShKVmaW4e887"){
            this.findViewById<ImageButton>(ResourceIds.ViewIds.segBtModoPatron).visibility = View.VISIBLE
        }
        else{
            this.findViewById<ImageButton>(ResourceIds.ViewIds.segBtModoPatron).visibility = View.GONE
            accessMode = "mCOOUMRn9Nm2SCv"
        }

        this.findViewById<ConstraintLayout>(ResourceIds.ViewIds.segCLEspera).visibility = View.GONE
        this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeContrasena).visibility = View.GONE
        this.findViewById<ImageView>(ResourceIds.ViewIds.segIvLogoAes).visibility = View.GONE
        this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeHuella).visibility = View.GONE

        // The recovery link opens RestablecerContrasena with an "accion" extra that matches the
        // current mode; in password mode the field and its error are also cleared.
        this.findViewById<TextView>(ResourceIds.ViewIds.segTvRecuperarCuenta).setOnClickListener {
            when(this.accessMode) {
                "mCOOUMRn9Nm2SCv" -> {
                    startActivity(Intent(this, RestablecerContrasena::class.java).putExtra("accion", "contrasena"))
                    this.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).text!!.clear()
                    this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeContrasena).visibility = View.GONE
                }
                "mPpC9Wq98nwcSdQ" ->
                    startActivity(Intent(this, RestablecerContrasena::class.java).putExtra("accion", "patron"))
            }
        }

        // Any edit hides the previous password error.
        this.watchText(this.findViewById(ResourceIds.ViewIds.segEtContrasenaAcceso)) {
            findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeContrasena).visibility = View.GONE
        }

        this.findViewById<Button>(ResourceIds.ViewIds.segBtAcceder).setOnClickListener {
            this.checkPassword()
        }

        this.findViewById<ImageButton>(ResourceIds.ViewIds.segBtCambiarTeclado).setOnClickListener {
            this.toggleKeyboardType()
        }

        this.findViewById<ImageButton>(ResourceIds.ViewIds.segBtCambiarTeclado).setOnLongClickListener(KeyboardToggleLongClickListener)

        // The setting selects a numeric or a text password keyboard; toggleKeyboardType flips and
        // saves the same setting.
        if(App.loadSetting("fT4LL6yyP9deNCd") == "fTnALEazpnjntDU")
            this.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).inputType = (InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        else
            this.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).inputType = (InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD)

        findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).setImeActionLabel(getString(R.string.acceder), EditorInfo.IME_ACTION_DONE)
        // Done or Next on the keyboard submits through the access button's click, with its click
        // sound muted only for that call. Returning true for every action consumes it, so the
        // keyboard performs no default action.
        findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, actionId: Int, p2: KeyEvent?): Boolean {
                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    findViewById<Button>(ResourceIds.ViewIds.segBtAcceder).isSoundEffectsEnabled = false
                    findViewById<Button>(ResourceIds.ViewIds.segBtAcceder).performClick()
                    findViewById<Button>(ResourceIds.ViewIds.segBtAcceder).isSoundEffectsEnabled = true
                }
                return true
            }
        })

        // On first run the tip is shown in place of the logo, and the flag is saved so later
        // launches show the logo; restoreLogo and switchMode check the tip's visibility before
        // showing the logo.
        if(App.loadSetting("mSmC83eekjQ8OMW") == "v3IShKVmaW4e887") {
            this.findViewById<ImageView>(ResourceIds.ViewIds.segIvLogo).visibility = View.VISIBLE
            this.findViewById<ConstraintLayout>(ResourceIds.ViewIds.segClContenedorTip).visibility = View.GONE
        }
        else {
            App.saveSetting("mSmC83eekjQ8OMW", "v3IShKVmaW4e887")
            this.findViewById<ImageView>(ResourceIds.ViewIds.segIvLogo).visibility = View.GONE
            this.findViewById<ConstraintLayout>(ResourceIds.ViewIds.segClContenedorTip).visibility = View.VISIBLE
        }

        findViewById<ImageButton>(ResourceIds.ViewIds.segBtMostrarContrasena).setOnClickListener {
            // Flips between masked and plain text; a null transformation shows the plain
            // characters.
            passwordVisible = if(passwordVisible){
                this.findViewById<ImageButton>(ResourceIds.ViewIds.segBtMostrarContrasena).setImageResource(R.drawable.ic_visible_off_b)
                this.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).transformationMethod = PasswordTransformationMethod()
                false
            } else{
                this.findViewById<ImageButton>(ResourceIds.ViewIds.segBtMostrarContrasena).setImageResource(R.drawable.ic_visible_b)
                this.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).transformationMethod = null
                true
            }

            // Moves the cursor back to the end of the text after the transformation change.
            this.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).setSelection(this.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).text.toString().length)
        }

        findViewById<ImageButton>(ResourceIds.ViewIds.segBtModoContrasena).setOnClickListener {
            if(this.accessMode != "mCOOUMRn9Nm2SCv") {
                // The chosen mode is saved, so the next onCreate starts in it.
                App.saveSetting("mPaymIeF6OD8uo0", "mCOOUMRn9Nm2SCv")
                this.accessMode = "mCOOUMRn9Nm2SCv"
                this.switchMode(false)
            }
        }

        findViewById<ImageButton>(ResourceIds.ViewIds.segBtModoPatron).setOnClickListener {
            // With no stored pattern the mode stays as it is, and the flag makes the next unlock
            // open pattern registration.
            if(App.lockPattern == null){
                ToastUtils.showRes(R.string.mensaje_patron_no_configurado, 0)
                pendingPatternSetup = true
            }
            else if(this.accessMode != "mPpC9Wq98nwcSdQ") {
                App.saveSetting("mPaymIeF6OD8uo0", "mPpC9Wq98nwcSdQ")
                this.accessMode = "mPpC9Wq98nwcSdQ"
                this.switchMode(false)
            }
        }

        // The fingerprint button only shows a prompt or help; authentication itself is started in
        // onResume.
        findViewById<ImageButton>(ResourceIds.ViewIds.segBtHuella).setOnClickListener {
            if(App.hasEnrolledFingerprints)
                showFingerprintMessage(0, getString(R.string.poner_dedo_sensor))
            else
                alert {
                    message = getString(R.string.ayuda_huellas_no_registradas)
                    positiveButton(getString(R.string.aceptar), NoOpDialogAction)
                }.show()
        }

        // The pattern listener is installed before switchMode(true) shows the first mode.
        setupPatternView()

        this.switchMode(true)
    }

    /**
     * Opens or closes the soft keyboard for the password field. keyboardVisible changes only if
     * the system calls succeed; any exception is swallowed and leaves it as it was.
     */
    private fun setKeyboard(visible: Boolean){
        try {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            if (visible) {
                // The field takes focus first, so the forced keyboard types into it.
                findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).requestFocus()
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
            }
            else inputMethodManager.hideSoftInputFromWindow(findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).windowToken, 0)

            keyboardVisible = visible
        } catch (e: Exception) { }
    }

    /**
     * Sets the pattern view to 4 dots per side with no haptic feedback and colours for the correct
     * and wrong states, and installs the listener that checks each completed pattern.
     */
    private fun setupPatternView() {
        this.findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).dotCount = 4
        this.findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).isTactileFeedbackEnabled = false
        this.findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).setWrongStateColor(ResourceUtils.getColor(this, R.color.advertencia))
        this.findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).setCorrectStateColor(ResourceUtils.getColor(this, R.color.colorPrimary))
        this.findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).addPatternLockListener(object : PatternLockViewListener {
            override fun onProgress(progressPattern: MutableList<PatternLockView.Dot>?) { }

            override fun onComplete(listaPatron: MutableList<PatternLockView.Dot>) {
                this@Seguridad.patternInProgress = false
                this@Seguridad.patternClearTimer?.cancel()
                // Clears the drawn pattern shortly after it is finished, unless a new one was started
                this@Seguridad.patternClearTimer = timer("seguridadTemporizadorLimpiarPatron", false, 600L, 600L * 1) {
                    runOnUiThread {
                        // The clear is skipped if the user started a new pattern within the 600
                        // ms.
                        if(!patternInProgress)
                            findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).clearPattern()
                        patternClearTimer!!.cancel()
                    }
                }

                // The drawn dots are turned into the library's string form and compared with
                // App.lockPattern.
                if (PatternLockUtils.patternToString(this@Seguridad.findViewById(ResourceIds.ViewIds.segPLVista), listaPatron) == App.lockPattern) {
                    this@Seguridad.onAccessGranted()
                    AnalyticsEvents.logPatternAccess()
                }
                else {
                    findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).setViewMode(PatternLockView.PatternViewMode.WRONG)
                    // A single dot does not count as an attempt. For example, after four wrong
                    // multi-dot patterns a tap on one dot leaves the count at 4, and the next
                    // wrong multi-dot pattern makes it 5 and starts the lockout.
                    if (listaPatron.size > 1) attempts++
                    if (attempts == 5) {
                        this@Seguridad.attempts = 0
                        this@Seguridad.startLockout()
                    }
                }
            }

            override fun onCleared() { }

            override fun onStarted() {
                this@Seguridad.patternInProgress = true
                // Resets the wrong colour, so a new attempt is drawn in the correct state colour.
                findViewById<PatternLockView>(ResourceIds.ViewIds.segPLVista).setViewMode(PatternLockView.PatternViewMode.CORRECT)
                this@Seguridad.patternClearTimer?.cancel()
            }
        })
    }

    /**
     * Switches the password keyboard between text and numeric, saves the choice, keeps the masking
     * state and the cursor position, and opens the keyboard again. The button is disabled during
     * its 180 degree flip and enabled again when the flip ends, so taps during the animation are
     * ignored.
     */
    private fun toggleKeyboardType() {
        findViewById<ImageButton>(ResourceIds.ViewIds.segBtCambiarTeclado).isEnabled = false
        findViewById<ImageButton>(ResourceIds.ViewIds.segBtCambiarTeclado).animate().rotationYBy(180f).setListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(p0: Animator?) { }

            override fun onAnimationEnd(p0: Animator?) {
                findViewById<ImageButton>(ResourceIds.ViewIds.segBtCambiarTeclado).isEnabled = true
            }

            override fun onAnimationRepeat(p0: Animator?) { }
            override fun onAnimationStart(p0: Animator?) { }
        })
        .start()

        if (App.loadSetting("fT4LL6yyP9deNCd") == "fTnALEazpnjntDU") {
            App.saveSetting("fT4LL6yyP9deNCd", "fTaKZJt5JNKiBtn")
            this.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).inputType = (InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD)
        }
        else {
            App.saveSetting("fT4LL6yyP9deNCd", "fTnALEazpnjntDU")
            this.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).inputType = (InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        }

        // The masking chosen by the show password button is applied again after the input type
        // change.
        this.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).transformationMethod = if (passwordVisible) null else PasswordTransformationMethod()
        this.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).setSelection(this.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).text.toString().length)
        setKeyboard(true)
    }

    /**
     * Compares the field's text with App.contrasenaUsuario; a match unlocks, otherwise it shows an
     * error, pulses it and may count an attempt.
     */
    private fun checkPassword() {
        if (App.contrasenaUsuario == this.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).text.toString()) {
            this.onAccessGranted()
            AnalyticsEvents.logPasswordAccess()
        }
        else {
            // An empty field gets the required message instead of the incorrect one.
            this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeContrasena).text =
                    if (this.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).text.toString().count() == 0)
                        getString(R.string.contrasena_obligatoria_seguridad)
                    else
                        getString(R.string.contrasena_incorrecta)

            this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeContrasena).visibility = View.VISIBLE
            // The pulse widens the message to 1.05 over 100 ms, then the end listener brings it
            // back to 1 over another 100 ms.
            this.findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeContrasena).animate().setDuration(100).scaleX(1.05f).setListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(p0: Animator?) {}

                override fun onAnimationEnd(p0: Animator?) {
                    findViewById<TextView>(ResourceIds.ViewIds.segTvMensajeContrasena).animate().setDuration(100).scaleX(1f).setListener(object : Animator.AnimatorListener {
                        override fun onAnimationCancel(p0: Animator?) { }
                        override fun onAnimationEnd(p0: Animator?) { }
                        override fun onAnimationRepeat(p0: Animator?) { }
                        override fun onAnimationStart(p0: Animator?) { }
                    }).start()
                }

                override fun onAnimationRepeat(p0: Animator?) { }
                override fun onAnimationStart(p0: Animator?) { }
            })
            .start()

            // Repeating the same wrong password does not count as a new attempt
            if (this@Seguridad.lastPassword != this@Seguridad.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).text.toString()) {
                // Example: lastPassword starts empty, so an empty first submit shows the required
                // message without counting; submitting the same wrong text twice counts once.
                this@Seguridad.lastPassword = this@Seguridad.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).text.toString()
                this@Seguridad.attempts++
                if (this@Seguridad.attempts == 5) {
                    this@Seguridad.attempts = 0
                    // Cleared on lockout, so after it the same wrong password counts again.
                    this@Seguridad.lastPassword = ""
                    this@Seguridad.startLockout()
                }
            }
        }
    }

    /**
     * Common end of the password, pattern and fingerprint paths: marks the session unlocked, opens
     * any follow-up screen as internal navigation, then finishes this activity.
     */
    private fun onAccessGranted() {
        App.sessionUnlocked = true

        if (launchAccountUpdate) {
            App.internalNavigation = true
            startActivity(Intent(this, RegistroActualizacion::class.java).putExtra("accion", "modoActualizacion"))
        }

        // Pattern registration opens only when no account update was launched and
        // RegistroPatronBloqueo is not already active.
        if (pendingPatternSetup && !launchAccountUpdate) {
            if (!RegistroPatronBloqueo.isActivo()) {
                App.internalNavigation = true
                startActivity(Intent(this, RegistroPatronBloqueo::class.java))
            }
        }

        this@Seguridad.finish()
    }

    /**
     * On API 23 and above, prepares the fingerprint cipher if needed and starts listening. Errors
     * at either stage are logged and sent to Crashlytics, which leaves fingerprint inactive while
     * password and pattern still work.
     */
    private fun startFingerprint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var fingerprintManager: FingerprintManagerCompat? = null
            try {
                fingerprintManager = FingerprintManagerCompat.from(this)
                // initFingerprint runs only when the cipher is not ready and the hardware is
                // present with enrolled fingerprints.
                if (!App.fingerprintCipherReady && fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()) {
                    App.initFingerprint()
                }
            } catch (e: Exception) {
                App.fingerprintHardwareDetected = false
                e.printStackTrace()
                AppLog.warn("JSN_Huella_Digital", "Error al instanciar fingerprintManager en Seguridad.kt")
                Crashlytics.logException(e)
            }
            // Authentication starts only if the cipher is ready, whether it already was or
            // initFingerprint has just prepared it.
            if (App.fingerprintCipherReady) {
                try {
                    val cryptoObject = FingerprintManagerCompat.CryptoObject(App.cipherHuella)
                    val authenticationCallback = object : FingerprintManagerCompat.AuthenticationCallback() {
                        override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
                            super.onAuthenticationError(errMsgId, errString)
                            // Errors are ignored once stopFingerprint has cleared the flag, so the
                            // cancellation error that follows it is not shown.
                            if (this@Seguridad.fingerprintListening)
                                this@Seguridad.showFingerprintMessage(1, errString.toString())
                        }

                        override fun onAuthenticationFailed() {
                            super.onAuthenticationFailed()
                            // A finger that was read but not matched shows a warning.
                            this@Seguridad.showFingerprintMessage(1, getString(R.string.huella_no_reconocida))
                        }

                        override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
                            super.onAuthenticationHelp(helpMsgId, helpString)
                            this@Seguridad.showFingerprintMessage(0, helpString.toString())
                        }

                        override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                            super.onAuthenticationSucceeded(result)
                            this@Seguridad.findViewById<ImageButton>(ResourceIds.ViewIds.segBtHuella).setImageResource(R.drawable.ic_huella_digital_v)
                            this@Seguridad.onAccessGranted()
                            AnalyticsEvents.logFingerprintAccess()
                        }
                    }
                    // Each start gets a new signal; stopFingerprint cancels it and drops it.
                    cancellationSignal = CancellationSignal()
                    fingerprintManager?.authenticate(cryptoObject, 0, cancellationSignal, authenticationCallback, null)
                    // The flag is set only after authenticate returns without throwing.
                    fingerprintListening = true
                } catch (e: Exception) {
                    AppLog.error("JSN_Huella_Digital", "Error al iniciar la autenticación en seg: " +e.message)
                    e.printStackTrace()
                    Crashlytics.logException(e)
                }
            }
        }
    }

    /**
     * Clears the listening flag before cancelling, so the error callback that results is
     * suppressed; does nothing if no authentication was started.
     */
    private fun stopFingerprint() {
        if (cancellationSignal != null) {
            fingerprintListening = false
            cancellationSignal!!.cancel()
            cancellationSignal = null
        }
    }

    /**
     * Two back presses within 2 s send the task to the background instead of closing the lock
     * screen. Example: a press at 0 ms shows the hint toast; the next press at 1500 ms meets 0 +
     * 2000 > 1500 and moves the task back. Every press updates the timestamp.
     */
    override fun onBackPressed() {
        if (this.lastBackPressTime + 2000 > System.currentTimeMillis()) {
            moveTaskToBack(true)
            ToastUtils.dismiss()
        }
        else {
            ToastUtils.showRes(R.string.doble_clic_boton_back, 0)
        }

        lastBackPressTime = System.currentTimeMillis()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // Applies the landscape or portrait logo layout again after the configuration change.
        this.applyOrientation(newConfig?.orientation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seguridad)

        AppLog.info("JSN_Seguridad", "Inicio")

        // Without FLAG_SECURE the window may appear in screenshots and recent app thumbnails; with
        // it set, it may not.
        if (App.screenCapturesAllowed) {
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            this.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE)
        }

        // Only the pattern value is kept; any other stored value falls back to password mode.
        this.accessMode = when(App.loadSetting("mPaymIeF6OD8uo0")){
            "mPpC9Wq98nwcSdQ" -> "mPpC9Wq98nwcSdQ"
            else -> "mCOOUMRn9Nm2SCv"
        }

        // A pattern mode preference is dropped when no pattern is stored.
        if(accessMode == "mPpC9Wq98nwcSdQ" && App.lockPattern == null)
            accessMode = "mCOOUMRn9Nm2SCv"

        this.applyOrientation(resources?.configuration?.orientation)

        this.setupLoginScreen()
        // Resumes a lockout countdown that was still running
        val lockTime = App.loadSetting("tEnIavpofU3BOyy").toInt()
        // Resumes only for 1 to 30 seconds; 0 means the last countdown finished.
        if(lockTime in 1..30)
            this.startLockout(lockTime, true)

        @Suppress("INACCESSIBLE_TYPE")
        this.launchAccountUpdate = try { this.intent.extras.getBoolean("lanzarActualizacionCuenta") } catch(e: Exception) { false }
    }

    override fun onDestroy() {
        // Cancels and purges all three timers so no tick posts view updates after the activity is
        // destroyed.
        if(this.patternClearTimer != null)
            try { this.patternClearTimer!!.cancel(); this.patternClearTimer!!.purge(); } catch (e: Exception) {}
        if(this.fingerprintTimer != null)
            try { this.fingerprintTimer!!.cancel(); this.fingerprintTimer!!.purge(); } catch (e: Exception) {}
        // The lockout countdown, if one was started; its remaining seconds stay saved for the next screen
        try { this.temporizador.cancel() } catch (e: Exception) {}
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Clears the typed password whenever the screen leaves the foreground, closes the keyboard
        // if the field is shown, drops a pending pattern setup and stops fingerprint listening.
        this.findViewById<TextInputEditText>(ResourceIds.ViewIds.segEtContrasenaAcceso).text?.clear()
        if (this.findViewById<TextInputLayout>(ResourceIds.ViewIds.segTILContrasenaAcceso).visibility == View.VISIBLE)
            this.setKeyboard(false)
        this.pendingPatternSetup = false
        this.stopFingerprint()
    }

    override fun onResume() {
        super.onResume()
        // Opens the keyboard again only in password mode with the field visible; fingerprint
        // listening restarts only when it is enabled and fingerprints are enrolled, matching the
        // stop in onPause.
        if (this.findViewById<TextInputLayout>(ResourceIds.ViewIds.segTILContrasenaAcceso).visibility == View.VISIBLE
                && this.accessMode == "mCOOUMRn9Nm2SCv")
            this.setKeyboard(true)
        if (RegistroActualizacion.activa)
            this.findViewById<TextView>(ResourceIds.ViewIds.segTvRecuperarCuenta).visibility = View.GONE
        else
            this.findViewById<TextView>(ResourceIds.ViewIds.segTvRecuperarCuenta).visibility = View.VISIBLE

        if(App.fingerprintUnlockEnabled && App.hasEnrolledFingerprints) {
            this.findViewById<ImageButton>(ResourceIds.ViewIds.segBtHuella).visibility = View.VISIBLE
            this.startFingerprint()
        }
        else
            this.findViewById<ImageButton>(ResourceIds.ViewIds.segBtHuella).visibility = View.GONE
    }

    companion object
}
