package com.cytabex.securenotes.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.andrognito.patternlockview.PatternLockView
import com.cytabex.securenotes.App
import com.cytabex.securenotes.basedatos.modelos.Usuario
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import kotlin.concurrent.thread

/** Helpers shared by the account tests: state reset, seeding, waiting, dialogs and drawing. */
object CuentaTestUtil {

    /** The App companion outlives each test's Application: start every test from a new install. */
    fun reiniciarEstado() {
        esperarCargaDeUsuario()
        App.userRegistered = false
        App.contrasenaUsuario = null
        App.userId = null
        App.lockPattern = null
        App.alwaysAskPassword = true
        App.sessionUnlocked = false
        App.screenCapturesAllowed = false
        App.fingerprintHardwareDetected = false
        App.fingerprintUnlockEnabled = false
        App.hasEnrolledFingerprints = false
        App.fingerprintCipherReady = false
        RegistroActualizacion.activa = false
    }

    /**
     * App's user load runs in the background; its latch lives in the companion, so only the first
     * Application of the test process waits for it. Waits until the background threads are idle.
     */
    fun esperarCargaDeUsuario() {
        val limite = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < limite && Thread.getAllStackTraces().any { (hilo, pila) ->
                    hilo.name == "anko-async" && pila.none { it.methodName == "getTask" } }) Thread.sleep(10)
    }

    /** The billing stand-in and App's premium state live as long as the test process: back to unpaid. */
    fun sinPremium() {
        BillingClient.purchases.clear()
        App.premiumUser = false
        App.billing.javaClass.getDeclaredField("premiumPurchase").apply { isAccessible = true }.set(App.billing, null)
    }

    /** Runs the block off the main thread, as the app does for every database access. */
    fun <T> enSegundoPlano(block: () -> T): T {
        var result: Result<T>? = null
        thread { result = runCatching(block) }.join()
        return result!!.getOrThrow()
    }

    /** A registered user, as a finished registration leaves it: with the session unlocked. */
    fun registrar(correo: String, contrasena: String) {
        enSegundoPlano { App.baseDatos.getConfigDao().insertConfig(Usuario(contrasena, correo).encryptData()) }
        App.userId = correo
        App.contrasenaUsuario = contrasena
        App.userRegistered = true
        App.sessionUnlocked = true
    }

    /**
     * Runs the main looper until the condition holds: background threads and timers post to it, and
     * its clock moves on with real time so that animations end.
     */
    fun esperar(timeoutMs: Long = 5000, condicion: () -> Boolean) {
        val fin = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condicion()) return
            if (System.currentTimeMillis() > fin) throw AssertionError("condition not reached in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    fun <T : Activity> iniciar(clase: Class<T>, intent: Intent): T {
        val activity = Robolectric.buildActivity(clase, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Starts the activity that the given one started last, with the same intent. */
    fun siguiente(desde: Activity): Activity {
        val intent = shadowOf(desde).nextStartedActivity ?: throw AssertionError("no activity started")
        return iniciar(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
    }

    fun mensajeDialogo(): String {
        val dialogo = ShadowDialog.getLatestDialog() ?: throw AssertionError("no dialog")
        return if (dialogo is AlertDialog) shadowOf(dialogo).message.toString()
        else dialogo.findViewById<TextView>(android.R.id.message).text.toString()
    }

    fun pulsarDialogo(boton: Int = DialogInterface.BUTTON_POSITIVE) {
        when (val dialogo = ShadowDialog.getLatestDialog()) {
            is AlertDialog -> dialogo.getButton(boton).performClick()
            is android.support.v7.app.AlertDialog -> dialogo.getButton(boton).performClick()
            else -> throw AssertionError("no alert dialog")
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Draws a pattern through the given cells (row * 4 + column) of a 4x4 PatternLockView. */
    fun dibujar(vista: PatternLockView, vararg celdas: Int) {
        if (vista.width == 0) {
            val medida = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)
            vista.measure(medida, medida)
            vista.layout(0, 0, 400, 400)
        }
        val celda = vista.width / 4f
        val t = SystemClock.uptimeMillis()
        celdas.forEachIndexed { i, c ->
            val accion = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            val x = (c % 4 + 0.5f) * celda
            val y = (c / 4 + 0.5f) * celda
            vista.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, accion, x, y, 0))
        }
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t + celdas.size * 50, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    fun <T : View> Activity.vista(id: Int): T = findViewById(id)
}
