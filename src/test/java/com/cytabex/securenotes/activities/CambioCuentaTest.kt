/*
 * Runs the account screens through real activities. First Seguridad is unlocked with the password,
 * which leads to RegistroActualizacion, and from there to RegistroPatronBloqueo. Each test starts
 * from a reset App state with one registered, unlocked user whose password is Secreto#1. The first
 * test stores encrypted notes and categories, changes the password, and checks that everything
 * still decrypts under the new one. The second draws patterns until two matching drawings of at
 * least four points are saved. Database work runs through enSegundoPlano, and asynchronous results
 * are awaited with esperar.
 */
package com.cytabex.securenotes.activities

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import com.andrognito.patternlockview.PatternLockView
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds.ViewIds
import com.cytabex.securenotes.activities.CuentaTestUtil.dibujar
import com.cytabex.securenotes.activities.CuentaTestUtil.enSegundoPlano
import com.cytabex.securenotes.activities.CuentaTestUtil.esperar
import com.cytabex.securenotes.activities.CuentaTestUtil.iniciar
import com.cytabex.securenotes.activities.CuentaTestUtil.mensajeDialogo
import com.cytabex.securenotes.activities.CuentaTestUtil.pulsarDialogo
import com.cytabex.securenotes.activities.CuentaTestUtil.siguiente
import com.cytabex.securenotes.activities.CuentaTestUtil.vista
import com.cytabex.securenotes.basedatos.modelos.Categoria
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CambioCuentaTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun antes() {
        CuentaTestUtil.reiniciarEstado()
        CuentaTestUtil.registrar("ana@correo.example", "Secreto#1")
    }

    /**
     * A note whose content is its name in bold and whose category is the one given; callers
     * encrypt it before inserting.
     */
    private fun nota(nombre: String, categoria: String) = Nota(null, nombre, "<b>$nombre</b>", Date(), Date(), Date(), null,
            categoria, Color.WHITE, 18, "v3IShKVmaW4e887", "fT7I5pNgFwQEcEC")

    /** Unlocks the screen that Principal's account entry opens and returns the account screen it leads to. */
    private fun abrirCuenta(): RegistroActualizacion {
        val seguridad = iniciar(Seguridad::class.java, Intent(app, Seguridad::class.java).putExtra("lanzarActualizacionCuenta", true))
        seguridad.vista<EditText>(ViewIds.segEtContrasenaAcceso).setText("Secreto#1")
        seguridad.vista<View>(ViewIds.segBtAcceder).performClick()
        return siguiente(seguridad) as RegistroActualizacion
    }

    @Test
    fun nuevaContrasenaReencriptaTodasLasNotas() {
        // Rows are stored already encrypted, before the account screen opens.
        enSegundoPlano {
            App.baseDatos.getNotaDao().insertNota(nota("Compras", "Casa").encriptar())
            App.baseDatos.getNotaDao().insertNota(nota("Claves", "Trabajo").encriptar())
            listOf("Casa", "Trabajo").forEach { App.baseDatos.getCategoriaDao().insertEntry(Categoria(it).encryptData()) }
        }
        val cuenta = abrirCuenta()
        // The account screen is filled from the stored user, password included.
        assertEquals("ana@correo.example", cuenta.vista<EditText>(R.id.araEtCorreo).text.toString())
        assertEquals("Secreto#1", cuenta.vista<EditText>(R.id.araEtContrasena).text.toString())

        cuenta.vista<EditText>(R.id.araEtContrasena).setText("Nueva#2024")
        cuenta.vista<EditText>(R.id.araEtContrasena2).setText("Nueva#2024")
        // Continue first asks for confirmation to re-encrypt the notes; the positive button starts
        // the work.
        cuenta.vista<View>(R.id.araBtContinuar).performClick()
        assertEquals(app.getString(R.string.cambiar_contrasena_reencriptar_notas), mensajeDialogo())
        pulsarDialogo()

        // The screen finishing marks the end of the re-encryption.
        esperar { cuenta.isFinishing }
        assertEquals("Nueva#2024", App.contrasenaUsuario)
        // Both the in-memory password and the stored user row must now hold the new password.
        assertEquals("Nueva#2024", enSegundoPlano { App.baseDatos.getConfigDao().getConfig()!!.decryptData().contrasena })
        // Name, content and category must all decrypt to their original values after the change;
        // any field left under the old password would not.
        val notas = enSegundoPlano { App.baseDatos.getNotaDao().getAllNotas() }.map { it.desencriptar() }
        assertEquals(setOf("Compras", "Claves"), notas.map { it.nombre }.toSet())
        assertEquals(setOf("<b>Compras</b>", "<b>Claves</b>"), notas.map { it.contenido }.toSet())
        assertEquals(setOf("Casa", "Trabajo"), notas.map { it.categoria }.toSet())
        // Category names are re-encrypted too.
        val categorias = enSegundoPlano { App.baseDatos.getCategoriaDao().getAllEntries() }.map { it.decryptData().nombre }
        assertEquals(setOf("Casa", "Trabajo"), categorias.toSet())
    }

    @Test
    fun patronDibujadoDosVecesSeGuardaDesdeLaCuenta() {
        App.saveSetting("pBaFcCbsns2VveQ", "v3IShKVmaW4e887")
        val cuenta = abrirCuenta()
        assertEquals(View.VISIBLE, cuenta.vista<View>(R.id.araLlPatron).visibility)
        cuenta.vista<View>(R.id.araLlPatron).performClick()
        val patron = siguiente(cuenta) as RegistroPatronBloqueo
        val vista = patron.vista<PatternLockView>(R.id.patronPLVista)

        // Cells 0, 1 and 2 are the first three of the top row; three points are too few.
        dibujar(vista, 0, 1, 2)
        assertEquals(app.getString(R.string.patron_dibujar_minimo_4_puntos), patron.vista<android.widget.TextView>(R.id.patronTvMensaje).text.toString())
        // Cell 6 is row 1, column 2, so on the 400-pixel view its centre is at (250, 150). The
        // next drawing ends on cell 7 instead, so the pair does not match.
        dibujar(vista, 0, 1, 2, 6)
        dibujar(vista, 0, 1, 2, 7)
        assertEquals(app.getString(R.string.patron_no_coincide), patron.vista<android.widget.TextView>(R.id.patronTvMensaje).text.toString())
        // After a mismatch the pattern must be drawn twice again; two equal drawings save it.
        dibujar(vista, 0, 1, 2, 6)
        dibujar(vista, 0, 1, 2, 6)

        esperar { patron.vista<View>(R.id.patronlClMensajeFinal).visibility == View.VISIBLE }
        // The saved value is 4 long, matching the four cells drawn, and equals the pattern App
        // holds in memory.
        val guardado = App.loadSetting("pB0sPVxWyLotBg7")
        assertEquals(4, guardado.length)
        assertEquals(guardado, App.lockPattern)
        assertEquals("mPpC9Wq98nwcSdQ", App.loadSetting("mPaymIeF6OD8uo0"))
        // Finalizar closes the pattern screen.
        patron.vista<View>(R.id.patronBtFinalizar).performClick()
        assertTrue(patron.isFinishing)
    }
}
