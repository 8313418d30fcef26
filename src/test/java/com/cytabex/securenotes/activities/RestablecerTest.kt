/*
 * Tests the password and pattern reset flow, which asks for an emailed code and takes the user to
 * the matching re-entry screen. Before each test a user is registered and a local HTTP server
 * stands in for the mail API; both mail sender URLs are pointed at it, and every request it gets
 * is counted in peticiones. Tests marked with ShadowEnvioCorreo replace only the sending step, so
 * each generated code is collected in a shared list and reported back as sent. abrirRestablecer
 * enters the flow from the lock screen, pedirCodigo and escribirCodigo drive its two forms, and
 * quedan shortens the countdowns by setting their private fields.
 */
package com.cytabex.securenotes.activities

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.support.design.widget.TextInputLayout
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds.ViewIds
import com.cytabex.securenotes.activities.CuentaTestUtil.esperar
import com.cytabex.securenotes.activities.CuentaTestUtil.iniciar
import com.cytabex.securenotes.activities.CuentaTestUtil.mensajeDialogo
import com.cytabex.securenotes.activities.CuentaTestUtil.pulsarDialogo
import com.cytabex.securenotes.activities.CuentaTestUtil.siguiente
import com.cytabex.securenotes.activities.CuentaTestUtil.vista
import com.cytabex.securenotes.mail.RecoveryMailSender
import com.cytabex.securenotes.mail.ResultCallback
import com.cytabex.securenotes.mail.fallback.FallbackMailSender
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/** Reset by emailed code: the mail API is pointed at a server of this test on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class RestablecerTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Counted from the server thread, so an atomic is used; it is only compared with 0 to show
     * that no request reached the server.
     */
    private val peticiones = AtomicInteger()
    private lateinit var servidor: HttpServer

    @Before
    fun antes() {
        CuentaTestUtil.reiniciarEstado()
        CuentaTestUtil.registrar("ana@correo.example", "Secreto#1")
        // Robolectric grants no permissions by default, and the send path may check for INTERNET
        // before it connects.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        // Port 0 lets the system pick a free port; the real port is read back from
        // servidor.address to build the URL.
        servidor = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        servidor.createContext("/") { intercambio ->
            peticiones.incrementAndGet()
            // The length 2 matches the two bytes of "{}" that are written next.
            intercambio.sendResponseHeaders(200, 2)
            intercambio.responseBody.use { it.write("{}".toByteArray()) }
        }
        servidor.start()
        val url = "http://127.0.0.1:${servidor.address.port}/messages"
        // Both senders are given the same local endpoint, so neither can send to the real service
        // during the test.
        RecoveryMailSender.mailgunUrl = url
        FallbackMailSender.mailgunUrl = url
        // codigos lives in a companion object and outlasts each test, so it is emptied here,
        // before every test.
        ShadowEnvioCorreo.codigos.clear()
    }

    /**
     * Stops the server at once; this frees its port and thread for the next test.
     */
    @After
    fun despues() = servidor.stop(0)

    private fun abrirRestablecer(modo: String): RestablecerContrasena {
        // Pattern mode is set up by storing a lock pattern and two settings, which must lead the
        // lock screen to open the reset with accion "patron"; the check below confirms which mode
        // was reached.
        if (modo == "patron") {
            App.lockPattern = "0126"
            App.saveSetting("pBaFcCbsns2VveQ", "v3IShKVmaW4e887")
            App.saveSetting("mPaymIeF6OD8uo0", "mPpC9Wq98nwcSdQ")
        }
        // With lanzarActualizacionCuenta set to false, the lock screen is opened only to follow
        // its recover-account link.
        val seguridad = iniciar(Seguridad::class.java, Intent(app, Seguridad::class.java).putExtra("lanzarActualizacionCuenta", false))
        seguridad.vista<View>(ViewIds.segTvRecuperarCuenta).performClick()
        val restablecer = siguiente(seguridad) as RestablecerContrasena
        assertEquals(modo, restablecer.intent.getStringExtra("accion"))
        return restablecer
    }

    private fun pedirCodigo(restablecer: RestablecerContrasena, correo: String) {
        restablecer.vista<EditText>(R.id.recEtCorreo).setText(correo)
        restablecer.vista<View>(R.id.recBtContinuarInicial).performClick()
    }

    private fun escribirCodigo(restablecer: RestablecerContrasena, codigo: String) {
        restablecer.vista<EditText>(R.id.recEtCodigo).setText(codigo)
        restablecer.vista<View>(R.id.recBtContinuarCodigo).performClick()
    }

    @Test
    fun soloElCorreoRegistradoPideElCodigoYSinCredencialSeMuestraElErrorDelServidor() {
        val restablecer = abrirRestablecer("contrasena")
        pedirCodigo(restablecer, "otra@correo.example")
        // An address other than the registered one must be refused on the field itself, and no
        // dialog may appear.
        assertEquals(app.getString(R.string.correo_electronico_no_encontrado), restablecer.vista<TextInputLayout>(R.id.recTILCorreo).error.toString())
        assertEquals(null, ShadowDialog.getLatestDialog())

        pedirCodigo(restablecer, "ana@correo.example")
        // The API credential is a hidden value that cannot be decrypted here: the code's error path runs
        esperar(15000) { restablecer.vista<View>(R.id.recBtContinuarInicial).isEnabled }
        // After the failed send, the code section stays hidden and the local server has had no
        // request.
        assertEquals(app.getString(R.string.error_envio_codigo_servidor), mensajeDialogo())
        assertEquals(View.GONE, restablecer.vista<View>(R.id.recLLCodigo).visibility)
        assertEquals(0, peticiones.get())
    }

    @Test
    @Config(shadows = [ShadowEnvioCorreo::class], instrumentedPackages = ["com.cytabex.securenotes.mail"])
    fun codigoCorrectoLlevaAUnaNuevaContrasena() {
        val restablecer = abrirRestablecer("contrasena")
        pedirCodigo(restablecer, "ana@correo.example")
        // single() also checks that exactly one code was generated for the one request.
        val codigo = ShadowEnvioCorreo.codigos.single()
        // The generated code must be seven characters, each an upper-case letter or a digit.
        assertTrue(codigo.matches(Regex("[A-Z0-9]{7}")))
        esperar { restablecer.vista<View>(R.id.recLLCodigo).visibility == View.VISIBLE }

        escribirCodigo(restablecer, codigo)
        // A correct code closes the reset screen and, in password mode, opens the account form
        // with accion "modoRecuperacion".
        assertTrue(restablecer.isFinishing)
        val cuenta = siguiente(restablecer) as RegistroActualizacion
        assertEquals("modoRecuperacion", cuenta.intent.getStringExtra("accion"))
        cuenta.vista<EditText>(R.id.araEtContrasena).setText("Nueva#2024")
        cuenta.vista<EditText>(R.id.araEtContrasena2).setText("Nueva#2024")
        cuenta.vista<View>(R.id.araBtContinuar).performClick()
        // Saving a new password asks for confirmation before the notes are re-encrypted; the new
        // password is only held once that is accepted, hence the wait.
        assertEquals(app.getString(R.string.restablecer_contrasena_reencriptar_notas), mensajeDialogo())
        pulsarDialogo()
        esperar { App.contrasenaUsuario == "Nueva#2024" }
        assertEquals("ana@correo.example", App.userId)
    }

    @Test
    @Config(shadows = [ShadowEnvioCorreo::class], instrumentedPackages = ["com.cytabex.securenotes.mail"])
    fun diezCodigosErroneosTerminanElRestablecimiento() {
        val restablecer = abrirRestablecer("patron")
        pedirCodigo(restablecer, "ana@correo.example")
        esperar { restablecer.vista<View>(R.id.recLLCodigo).visibility == View.VISIBLE }
        val error = { restablecer.vista<TextInputLayout>(R.id.recTILCodigo).error?.toString() }

        (1..9).forEach { escribirCodigo(restablecer, "ZZZZZZ$it") }
        // The ninth wrong code is sent again. Because the tenth distinct code below is the one
        // that ends the reset, the test expects a repeated code not to count as a new attempt.
        escribirCodigo(restablecer, "ZZZZZZ9")
        assertEquals(app.getString(R.string.codigo_incorrecto), error())
        // Up to this point only the field error may show; any dialog still showing would be a
        // failure.
        assertEquals(null, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })

        escribirCodigo(restablecer, "ZZZZZYY")
        assertEquals(app.getString(R.string.supero_intentos_ingreso_codigo), mensajeDialogo())
        pulsarDialogo()
        assertTrue(restablecer.isFinishing)
    }

    /** The countdowns tick once a second on java.util.Timer: skip to their last second. */
    private fun RestablecerContrasena.quedan(contador: String, segundos: Int) =
            RestablecerContrasena::class.java.getDeclaredField(contador).apply { isAccessible = true }.setInt(this, segundos)

    @Test
    @Config(shadows = [ShadowEnvioCorreo::class], instrumentedPackages = ["com.cytabex.securenotes.mail"])
    fun tras60SegundosSePideOtroCodigoQueLlevaAlPatron() {
        val restablecer = abrirRestablecer("patron")
        pedirCodigo(restablecer, "ana@correo.example")
        val reenvio = restablecer.vista<TextView>(R.id.recTvMensajeReenvioCodigo)
        // Any "resend in N" text with N from 50 to 59 shows that the resend countdown has started
        // and is ticking.
        esperar { reenvio.text.toString() in (50..59).map { app.getString(R.string.reenviar_codigo, it) } }

        // With one second left, the next timer tick should offer a new code, which is why three
        // seconds are enough to wait.
        restablecer.quedan("resendSeconds", 1)
        esperar(3000) { reenvio.text.toString() == app.getString(R.string.solicitar_nuevo_codigo) }
        reenvio.performClick()
        // Tapping the offer generates and sends a second code, and it is the last one that must be
        // accepted.
        assertEquals(2, ShadowEnvioCorreo.codigos.size)
        escribirCodigo(restablecer, ShadowEnvioCorreo.codigos.last())
        // In pattern mode a correct code leads to the pattern screen with accion "recuperacion"
        // instead of the account form.
        val patron = siguiente(restablecer) as RegistroPatronBloqueo
        assertEquals("recuperacion", patron.intent.getStringExtra("accion"))
    }

    @Test
    @Config(shadows = [ShadowEnvioCorreo::class], instrumentedPackages = ["com.cytabex.securenotes.mail"])
    fun elCodigoVenceTras600Segundos() {
        val restablecer = abrirRestablecer("contrasena")
        pedirCodigo(restablecer, "ana@correo.example")
        // A minutes-and-seconds display in the 09:5x range shows that the code's ten-minute
        // countdown is running.
        esperar { restablecer.vista<TextView>(R.id.recTvMensajeVencerCodigo).text.contains(Regex("09:5[0-9]")) }

        restablecer.quedan("expirySeconds", 1)
        // On expiry the code field is filled with dashes; the dialog that follows ends the reset
        // once it is accepted.
        esperar(3000) { restablecer.vista<EditText>(R.id.recEtCodigo).text.toString() == "-----" }
        assertEquals(app.getString(R.string.codigo_expirado), mensajeDialogo())
        pulsarDialogo()
        assertTrue(restablecer.isFinishing)
    }

    @Test
    @Config(shadows = [ShadowEnvioCorreo::class], instrumentedPackages = ["com.cytabex.securenotes.mail"])
    fun alDestruirseLaPantallaTerminanSusCuentasAtras() {
        val seguridad = iniciar(Seguridad::class.java, Intent(app, Seguridad::class.java).putExtra("lanzarActualizacionCuenta", false))
        seguridad.vista<View>(ViewIds.segTvRecuperarCuenta).performClick()
        // Built with a controller of its own so the screen can be taken through pause, stop and
        // destroy.
        val controlador = Robolectric.buildActivity(RestablecerContrasena::class.java, shadowOf(seguridad).nextStartedActivity).setup()
        // The countdown threads are found by their name prefix; only those still alive count.
        val cuentas = { Thread.getAllStackTraces().keys.filter { it.name.startsWith("rcTemporizador") && it.isAlive } }
        val antes = cuentas()
        pedirCodigo(controlador.get(), "ana@correo.example")
        esperar { controlador.get().vista<View>(R.id.recLLCodigo).visibility == View.VISIBLE }
        // Threads that existed before the code was requested are removed, which leaves only the
        // ones this screen started.
        val nuevas = cuentas() - antes
        assertEquals(2, nuevas.size)

        // A rotation destroys the screen: its countdowns must not go on holding it.
        controlador.pause().stop().destroy()
        // Waits up to three seconds for each thread, since a timer may be in the middle of a tick
        // when it is cancelled.
        nuevas.forEach { it.join(3000) }
        assertEquals(emptyList<Thread>(), nuevas.filter { it.isAlive })
    }

    /** Stands in for the mail transport only: it hands the generated code back as sent. */
    @Implements(RecoveryMailSender::class)
    class ShadowEnvioCorreo {
        @Implementation
        fun sendRecoveryEmail(codigoRecuperacion: String, callback: ResultCallback, modoTrabajo: String) {
            // Records the code for the test to type in, and sends nothing.
            codigos.add(codigoRecuperacion)
            // Reports result 1 with the code; the tests show that this makes the screen reveal the
            // code section as if the mail had gone out.
            callback.onResult(1, codigoRecuperacion)
        }

        companion object {
            val codigos = mutableListOf<String>()
        }
    }
}
