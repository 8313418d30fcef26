/*
 * Tests the lock screen, Seguridad: when it appears, how it unlocks by password, pattern or
 * fingerprint, and the timed lockout after wrong passwords. Before each test a user is registered
 * with a known password. The screen is either opened directly through the seguridad helper or
 * reached by taking another activity through its lifecycle and reading the intent it starts, which
 * is what bloqueoAbierto does. Shadows for the power manager, package manager and fingerprint
 * manager set up the device conditions that each case depends on.
 */
package com.cytabex.securenotes.activities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.PowerManager
import android.support.design.widget.NavigationView
import android.view.WindowManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds.ViewIds
import com.cytabex.securenotes.activities.CuentaTestUtil.dibujar
import com.cytabex.securenotes.activities.CuentaTestUtil.esperar
import com.cytabex.securenotes.activities.CuentaTestUtil.iniciar
import com.cytabex.securenotes.activities.CuentaTestUtil.vista
import com.cytabex.securenotes.activities.papelerareciclaje.PapeleraReciclaje
import com.cytabex.securenotes.activities.principal.Principal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import javax.crypto.Cipher
import javax.crypto.KeyGenerator

@RunWith(RobolectricTestRunner::class)
class SeguridadTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun antes() {
        CuentaTestUtil.reiniciarEstado()
        CuentaTestUtil.registrar("ana@correo.example", "Secreto#1")
    }

    /**
     * The extra is false by default, so unlocking does not go on to the account update screen.
     */
    private fun seguridad(lanzarActualizacion: Boolean = false) = iniciar(Seguridad::class.java,
            Intent(app, Seguridad::class.java).putExtra("lanzarActualizacionCuenta", lanzarActualizacion))

    private fun acceder(seguridad: Seguridad, contrasena: String) {
        seguridad.vista<EditText>(ViewIds.segEtContrasenaAcceso).setText(contrasena)
        seguridad.vista<View>(ViewIds.segBtAcceder).performClick()
    }

    @Test
    fun pantallaApagadaBloqueaYSoloLaContrasenaCorrectaDesbloquea() {
        val pantalla = Robolectric.buildActivity(RegistroPatronBloqueo::class.java).setup()
        // With the device reported as not interactive, stopping the pattern screen must start the
        // lock screen.
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIsInteractive(false)
        pantalla.pause().stop()
        val intent = shadowOf(pantalla.get()).nextStartedActivity
        assertEquals(Seguridad::class.java.name, intent.component!!.className)
        val seguridad = iniciar(Seguridad::class.java, intent)

        acceder(seguridad, "Otra#123")
        // A wrong password leaves the screen open and shows the incorrect-password message; the
        // right one then closes it.
        assertFalse(seguridad.isFinishing)
        assertEquals(app.getString(R.string.contrasena_incorrecta), seguridad.vista<TextView>(ViewIds.segTvMensajeContrasena).text.toString())

        acceder(seguridad, "Secreto#1")
        assertTrue(seguridad.isFinishing)
    }

    @Test
    fun cincoContrasenasErroneasBloqueanTreintaSegundosYElTiempoQuedaGuardado() {
        val seguridad = seguridad()
        listOf("error1", "error2", "error3", "error4", "error4").forEach { acceder(seguridad, it) }
        // Repeating the same wrong password is not a new attempt
        assertEquals(View.VISIBLE, seguridad.vista<View>(ViewIds.segBtAcceder).visibility)

        // This is the fifth distinct wrong password. It hides the access button, shows the wait
        // panel and starts a 30-second count.
        acceder(seguridad, "error5")
        assertEquals(View.VISIBLE, seguridad.vista<View>(ViewIds.segCLEspera).visibility)
        assertEquals(View.GONE, seguridad.vista<View>(ViewIds.segBtAcceder).visibility)
        assertEquals("30", seguridad.vista<TextView>(ViewIds.segTvTiempo).text.toString())
        assertEquals("30", App.loadSetting("tEnIavpofU3BOyy"))
        // The setting counts down while the lockout runs, which proves that the remaining time is
        // saved and not only shown.
        esperar(3000) { App.loadSetting("tEnIavpofU3BOyy") == "29" }

        // A lock screen opened again goes on with the remaining time
        val otra = seguridad()
        assertEquals(View.VISIBLE, otra.vista<View>(ViewIds.segCLEspera).visibility)
        assertEquals(View.GONE, otra.vista<View>(ViewIds.segBtAcceder).visibility)
        // A range of 27 to 29 allows for the seconds that have already passed while the first
        // screen counted down.
        assertTrue(otra.vista<TextView>(ViewIds.segTvTiempo).text.toString().toInt() in 27..29)
    }

    @Test
    fun modoPatronComparaElPatronDibujadoConElGuardado() {
        val referencia = PatternLockView(app).apply { dotCount = 4 }
        // With four dots per row, the dots (0,0), (0,1), (0,2) and (1,2) are cells 0, 1, 2 and 6
        // when counted row by row, which is the drawing that must unlock; the two settings put the
        // lock screen in pattern mode.
        App.lockPattern = PatternLockUtils.patternToString(referencia,
                listOf(PatternLockView.Dot(0, 0), PatternLockView.Dot(0, 1), PatternLockView.Dot(0, 2), PatternLockView.Dot(1, 2)))
        App.saveSetting("pBaFcCbsns2VveQ", "v3IShKVmaW4e887")
        App.saveSetting("mPaymIeF6OD8uo0", "mPpC9Wq98nwcSdQ")
        val seguridad = seguridad()
        val patron = seguridad.vista<PatternLockView>(ViewIds.segPLVista)
        assertEquals(View.VISIBLE, patron.visibility)

        // A different drawing must leave the screen open and mark the view WRONG.
        dibujar(patron, 0, 5, 10, 15)
        assertFalse(seguridad.isFinishing)
        assertEquals(PatternLockView.PatternViewMode.WRONG, patron.viewMode)

        dibujar(patron, 0, 1, 2, 6)
        assertTrue(seguridad.isFinishing)
    }

    @Test
    fun huellaSoloConSensorYHuellasRegistradas() {
        // Without a sensor, the fingerprint button is hidden.
        assertEquals(View.GONE, seguridad().vista<View>(ViewIds.segBtHuella).visibility)

        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        val lector: ShadowFingerprintManager = Shadow.extract(app.getSystemService(FingerprintManager::class.java))
        lector.setIsHardwareDetected(true)
        lector.setDefaultFingerprints(1)
        // Run again after the shadows are set, so that the app sees the sensor and the enrolled
        // fingerprint.
        App.initFingerprint()
        // The Android key store is not in the test host: a plain AES cipher stands in for its key
        App.cipherHuella = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(Cipher.ENCRYPT_MODE, KeyGenerator.getInstance("AES").generateKey())
        }
        // Marks the cipher above as ready, so the screen offers the fingerprint button and can
        // start authentication.
        App.fingerprintCipherReady = true

        val seguridad = seguridad()
        assertEquals(View.VISIBLE, seguridad.vista<View>(ViewIds.segBtHuella).visibility)
        // A successful read must close the lock screen, and this happens asynchronously, so the
        // test waits for it.
        lector.authenticationSucceeds()
        esperar { seguridad.isFinishing }
    }

    private fun bloqueoAbierto(desde: android.app.Activity) =
            shadowOf(desde).nextStartedActivity?.takeIf { it.component!!.className == Seguridad::class.java.name }

    @Test
    fun alAbrirLaAppPideLaContrasenaYDesbloqueaHaciaPrincipal() {
        App.sessionUnlocked = false // a new start of the app
        val bienvenida = iniciar(PantallaBienvenida::class.java, Intent(app, PantallaBienvenida::class.java))
        val principal = Robolectric.buildActivity(Principal::class.java, shadowOf(bienvenida).nextStartedActivity).setup()
        val bloqueo = bloqueoAbierto(principal.get())!!
        principal.pause().stop()
        // While locked, the main list is hidden by alpha 0 and comes back to 1 once unlocked.
        assertEquals(0f, principal.get().findViewById<View>(R.id.conRVLista).alpha)

        val seguridad = iniciar(Seguridad::class.java, bloqueo)
        acceder(seguridad, "Secreto#1")
        assertTrue(seguridad.isFinishing)
        // Coming back after unlocking must not open the lock again.
        principal.restart().start().resume()
        assertNull(bloqueoAbierto(principal.get()))
        assertEquals(1f, principal.get().findViewById<View>(R.id.conRVLista).alpha)
    }

    @Test
    fun lasPantallasPropiasNoPidenLaContrasenaYOtraAppSi() {
        val principal = Robolectric.buildActivity(Principal::class.java).setup()
        // Opening the bin from the drawer and going back are moves between the app's own screens,
        // and neither must ask for the password.
        principal.get().findViewById<NavigationView>(R.id.prinNavHeaderMenu).menu.performIdentifierAction(R.id.menPapelera, 0)
        principal.pause().stop()
        val papelera = Robolectric.buildActivity(PapeleraReciclaje::class.java, shadowOf(principal.get()).nextStartedActivity).setup()
        assertNull(bloqueoAbierto(papelera.get()))
        papelera.get().vista<View>(R.id.papeleraBtAtras).performClick()
        papelera.pause().stop().destroy()
        principal.restart().start().resume()
        assertNull(bloqueoAbierto(principal.get()))

        // Home, then back to the app
        principal.pause().stop().restart().start().resume()
        assertTrue(bloqueoAbierto(principal.get()) != null)
    }

    @Test
    fun conCapturasPermitidasElBloqueoNoVuelveTrasDesbloquear() {
        // With screen captures allowed, the main screen opens with no lock screen and without
        // FLAG_SECURE on its window.
        App.screenCapturesAllowed = true
        val principal = Robolectric.buildActivity(Principal::class.java).setup()
        assertNull(bloqueoAbierto(principal.get()))
        assertEquals(0, principal.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
    }
}
