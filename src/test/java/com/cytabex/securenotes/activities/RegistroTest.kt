/*
 * Tests account registration on Robolectric in two ways: reached from the welcome screen with
 * valid input, and opened directly in registration mode with bad input. Each test starts from
 * state reset by CuentaTestUtil and drives the form through llenar, which fills all three fields
 * and then taps continue. The success test waits for the asynchronous save and then reads the
 * stored config and notes back off the main thread. The error test checks the messages shown and
 * checks that nothing was saved and no screen was started.
 */
package com.cytabex.securenotes.activities

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.activities.CuentaTestUtil.enSegundoPlano
import com.cytabex.securenotes.activities.CuentaTestUtil.esperar
import com.cytabex.securenotes.activities.CuentaTestUtil.iniciar
import com.cytabex.securenotes.activities.CuentaTestUtil.siguiente
import com.cytabex.securenotes.activities.CuentaTestUtil.vista
import com.cytabex.securenotes.activities.principal.Principal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegistroTest {

    /**
     * A getter, so each use reads the application Robolectric created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test so that no account or note from an earlier test is still there.
     */
    @Before
    fun antes() = CuentaTestUtil.reiniciarEstado()

    /**
     * Every call sets all three fields before the tap, so each attempt is checked with the fields
     * as given here, not with earlier input.
     */
    private fun llenar(registro: RegistroActualizacion, correo: String, contrasena: String, contrasena2: String) {
        registro.vista<EditText>(R.id.araEtCorreo).setText(correo)
        registro.vista<EditText>(R.id.araEtContrasena).setText(contrasena)
        registro.vista<EditText>(R.id.araEtContrasena2).setText(contrasena2)
        registro.vista<View>(R.id.araBtContinuar).performClick()
    }

    @Test
    fun registroDesdeLaBienvenidaGuardaElUsuarioCifradoLaNotaDeBienvenidaYAbrePrincipal() {
        val bienvenida = iniciar(PantallaBienvenida::class.java, Intent(app, PantallaBienvenida::class.java))
        val registro = siguiente(bienvenida) as RegistroActualizacion

        llenar(registro, "ana@correo.example", "Secreto#1", "Secreto#1")

        // Registration finishes in the background, so this waits until a next activity has been
        // started rather than checking at once.
        esperar { shadowOf(registro).peekNextStartedActivity() != null }
        assertEquals(Principal::class.java.name, shadowOf(registro).nextStartedActivity.component!!.className)
        assertTrue(registro.isFinishing)
        assertTrue(App.userRegistered)
        val guardado = enSegundoPlano { App.baseDatos.getConfigDao().getConfig()!! }
        // The stored password must not equal the plain text; only after decryptData, which changes
        // the object it is called on, do the fields read back as entered.
        assertFalse(guardado.contrasena == "Secreto#1")
        guardado.decryptData()
        assertEquals("Secreto#1", guardado.contrasena)
        assertEquals("ana@correo.example", guardado.correoElectronico)
        val notas = enSegundoPlano { App.baseDatos.getNotaDao().getAllNotas() }
        // A new account gets exactly one note, whose decrypted title must be the welcome-note
        // string.
        assertEquals(1, notas.size)
        assertEquals(app.getString(R.string.nota_bienvenida_titulo), notas[0].desencriptar().nombre)
    }

    @Test
    fun registroMuestraLosErroresQueComprueba() {
        val registro = iniciar(RegistroActualizacion::class.java,
                Intent(app, RegistroActualizacion::class.java).putExtra("accion", "modoRegistro"))
        val mensajeCorreo = registro.vista<TextView>(R.id.araTvMensajeCorreo)
        val mensajeContrasena = registro.vista<TextView>(R.id.araTvMensajeContrasena)

        llenar(registro, "ana@", "Secreto#1", "Secreto#1")
        assertEquals(View.VISIBLE, mensajeCorreo.visibility)
        assertEquals(app.getString(R.string.correo_invalido), mensajeCorreo.text.toString())

        // Both passwords are too short and they also differ; the expected text is the
        // minimum-length message, so that check is expected to come first.
        llenar(registro, "ana@correo.example", "abc", "abd")
        assertEquals(app.getString(R.string.contrasenas_caracteres_minimos), mensajeContrasena.text.toString())

        llenar(registro, "ana@correo.example", "Secreto#1", "Secreto#2")
        assertEquals(View.VISIBLE, mensajeContrasena.visibility)
        assertEquals(app.getString(R.string.contrasenas_no_coinciden), mensajeContrasena.text.toString())

        // Gives any background work that a tap might have started time to run, so the two checks
        // below would catch a screen start or a save that came late.
        Thread.sleep(300)
        assertNull(shadowOf(registro).nextStartedActivity)
        assertNull(enSegundoPlano { App.baseDatos.getConfigDao().getConfig() })
    }
}
