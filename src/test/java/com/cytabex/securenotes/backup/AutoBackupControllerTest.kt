/*
 * Robolectric tests of automatic backup against the local Drive server that DriveTestUtil starts
 * before each test and stops after it. Each test begins with a registered user and two notes. One
 * test opens Principal and lets its scheduled check run. The other calls
 * AutoBackupController.checkAndRun directly and reads the static Principal.copiaPendiente to learn
 * whether a copy started. Both read and write the backup settings through App.loadSetting and
 * App.saveSetting, which the controller also uses.
 */
package com.cytabex.securenotes.backup

import android.os.Looper
import android.support.design.widget.NavigationView
import android.widget.TextView
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.activities.CuentaTestUtil.esperar
import com.cytabex.securenotes.activities.principal.NotasTestUtil.abrir
import com.cytabex.securenotes.activities.principal.NotasTestUtil.nota
import com.cytabex.securenotes.activities.principal.NotasTestUtil.usuarioRegistrado
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.backup.DriveTestUtil.copias
import com.cytabex.securenotes.backup.activities.BackupManager
import com.google.android.gms.auth.api.signin.SignInActivity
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
import java.time.Duration
import java.util.Date

/** Automatic backup: Principal uploads silently when due; failures count up and show in its header from five. */
@RunWith(RobolectricTestRunner::class)
class AutoBackupControllerTest {
    /**
     * Frequency values passed as frecuencia. The rules test shows diario becomes due after 24
     * hours and semanal after 7 days.
     */
    private val diario = "fDW1rXCNRtDaXzq"
    private val semanal = "fSD6xbgri4aoR2U"
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private val hora = 3_600_000L

    @Before
    fun antes() {
        DriveTestUtil.iniciar()
        usuarioRegistrado()
        nota("Compra", "Casa", creada = 1, modificada = 2, accedida = 3)
        nota("Idea", "Trabajo", creada = 2, modificada = 3, accedida = 4)
        // autoBackupError is static, so each test starts with it set to false.
        BackupManager.autoBackupError = false
    }

    @After
    fun despues() = DriveTestUtil.detener()

    /**
     * A null value writes nothing, leaving whatever the key already held. Any other value is
     * stored as its decimal string.
     */
    private fun guardar(clave: String, valor: Long?) = if (valor == null) Unit else App.saveSetting(clave, valor.toString())

    /** Principal opened with the frequency, configuration date and last copy given; waits past its 3 s delay. */
    private fun abrirPrincipal(): org.robolectric.android.controller.ActivityController<Principal> {
        val principal = abrir(Principal::class.java)
        // Four seconds of looper time clears the 3 s delay with a second of margin, so the
        // scheduled check has run when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        return principal
    }

    @Test
    fun principalSubeLaCopiaCuandoTocaYLosFallosSeMuestranDesdeCinco() {
        // Running SignInActivity once signs an account in, and the first upload needs it. Clearing
        // the google_signin preferences later undoes this.
        Robolectric.buildActivity(SignInActivity::class.java).setup()
        App.saveSetting("fCsAvtxN2tQvfFT", diario)
        // Configured 48 hours ago with the daily frequency, so a copy is due.
        guardar("fCcSnA3fwzCTd1b", Date().time - 48 * hora)
        // The counter starts at 3; a successful upload must reset it to "0".
        App.saveSetting("cEbA701KPSRPMGE", "3")

        abrirPrincipal()
        // The upload goes over HTTP to the local server, so the wait allows 10 s. It ends once the
        // last-copy setting no longer holds the reset value.
        esperar(10000) { App.loadSetting("fUcSnC8vNToGTNy") != "dEo4eiITQ448RMZ" }
        val copia = copias().single()
        // The property holds 2, as many as the notes seeded in antes.
        assertEquals(mapOf("datJSNGD" to "2"), copia.appProperties)
        // The last-copy setting stores the file's Drive createdTime in milliseconds.
        assertEquals(copia.createdTime.value.toString(), App.loadSetting("fUcSnC8vNToGTNy"))
        assertEquals("0", App.loadSetting("cEbA701KPSRPMGE"))

        // Signed out, the next due copies fail: at the fifth failure the header shows the error.
        RuntimeEnvironment.getApplication().getSharedPreferences("google_signin", 0).edit().clear().commit()
        // Back to 3, so the two failing runs must count it to 4 and then 5.
        App.saveSetting("cEbA701KPSRPMGE", "3")
        for (fallos in listOf("4", "5")) {
            // A last copy 25 hours old makes the daily copy due again on each run.
            App.saveSetting("fUcSnC8vNToGTNy", (Date().time - 25 * hora).toString())
            val principal = abrirPrincipal()
            esperar { App.loadSetting("cEbA701KPSRPMGE") == fallos }
            // Pausing and resuming makes the header show the updated counter.
            principal.pause().resume()
            val cabecera = principal.get().findViewById<NavigationView>(R.id.prinNavHeaderMenu).getHeaderView(0)
            val texto = cabecera.findViewById<TextView>(R.id.nhpTvUltimaFechaCorrecta).text.toString()
            val error = principal.get().getString(R.string.backup_auto_error_cuenta_google)
            // The header shows the error text only once the count reaches 5; at 4 it does not.
            assertEquals(fallos == "5", texto == error)
        }
        // The failed runs add no files; only the first upload's copy remains.
        assertEquals(1, copias().size)
    }

    /** Runs the controller with the given settings; true when it started a copy (which then fails: nobody is signed in). */
    private fun copia(frecuencia: String?, configurada: Long?, ultima: Long?): Boolean {
        val ahora = Date().time
        // All three keys are reset first, so a null argument leaves the reset value rather than
        // one left by the previous call.
        listOf("fCsAvtxN2tQvfFT", "fCcSnA3fwzCTd1b", "fUcSnC8vNToGTNy").forEach { App.saveSetting(it, "dEo4eiITQ448RMZ") }
        if (frecuencia != null) App.saveSetting("fCsAvtxN2tQvfFT", frecuencia)
        guardar("fCcSnA3fwzCTd1b", configurada?.let { ahora + it })
        guardar("fUcSnC8vNToGTNy", ultima?.let { ahora + it })
        App.saveSetting("cEbA701KPSRPMGE", "0")
        Principal.copiaPendiente = false
        AutoBackupController(RuntimeEnvironment.getApplication(), 2).checkAndRun()
        // A started copy fails because nobody is signed in, and the counter goes to 1. Waiting for
        // that keeps the failure from landing during the next call's setup.
        if (Principal.copiaPendiente) esperar { App.loadSetting("cEbA701KPSRPMGE") == "1" }
        return Principal.copiaPendiente
    }

    @Test
    fun reglasDeCuandoTocaLaCopia() {
        val dia = 24 * hora
        // The first frequency value is never due, and no frequency is never due, even 2 days after
        // configuration.
        assertEquals(false, copia("fN4K7hnZjBAB5MP", -2 * dia, null))
        assertEquals(false, copia(null, -2 * dia, null))
        // Daily configured 23 hours ago is not due yet; configured 2 days ago it is.
        assertEquals(false, copia(diario, -23 * hora, null))
        // A configuration date one day ahead is not due. The next assertion shows the controller
        // rewrote that setting to a time no later than now.
        assertEquals(false, copia(diario, dia, null))
        assertTrue(App.loadSetting("fCcSnA3fwzCTd1b").toLong() <= Date().time)
        assertEquals(true, copia(diario, -2 * dia, null))
        // With no configuration date, a last copy 25 hours old is enough to make the copy due.
        assertEquals(true, copia(diario, null, -25 * hora))
        // A last copy 23 hours old blocks the daily copy even when it was configured long ago.
        assertEquals(false, copia(diario, -2 * dia, -23 * hora))
        // A last copy an hour in the future still counts as due.
        assertEquals(true, copia(diario, -2 * dia, hora))
        // Weekly: a copy 6 days old is not due, while one 8 days old is.
        assertEquals(false, copia(semanal, -9 * dia, -6 * dia))
        assertEquals(true, copia(semanal, -9 * dia, -8 * dia))
    }
}
