/*
 * Runs the backup reminder check against the local Drive server that DriveTestUtil starts before
 * each test and stops after it. Each check only counts as new once two private static flags have
 * been reset by reflection, and instalada writes the install time and launch count settings that
 * the check reads. One test goes from the main screen through sign-in to a weekly frequency.
 * Another walks through launches that should and should not open the reminder. The third shows
 * that a sign-in ending without an account keeps the first step.
 */
package com.cytabex.securenotes.backup

import android.app.Activity
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.activities.principal.NotasTestUtil.abrir
import com.cytabex.securenotes.activities.principal.NotasTestUtil.usuarioRegistrado
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.backup.activities.RecordatorioBackup
import com.cytabex.securenotes.publicidad.RatingPromptManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** The backup reminder: after 3 days and 11 launches without automatic backup, it offers sign-in and a frequency. */
@RunWith(RobolectricTestRunner::class)
class RecordatorioBackupTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val dia = 86_400_000L

    @Before
    fun antes() {
        DriveTestUtil.iniciar()
        usuarioRegistrado()
        // Runs after the Drive server, the account property and the user are in place, so the
        // first check in a test is never skipped because another test in the same JVM already ran
        // one.
        nuevoInicio()
    }

    /** The check runs once per process, and not when the rating prompt was shown in it: each check is a new start. */
    private fun nuevoInicio() {
        // setBoolean with a null receiver writes a static field, so the reset reaches the shared
        // state that every later check reads.
        BackupReminderController::class.java.getDeclaredField("validado").apply { isAccessible = true }.setBoolean(null, false)
        RatingPromptManager::class.java.getDeclaredField("promptShown").apply { isAccessible = true }.setBoolean(null, false)
    }

    @After
    fun despues() = DriveTestUtil.detener()

    private fun instalada(dias: Int, inicios: Int) {
        // dias is an Int multiplied by a Long, so the product is a Long: 3 days gives now minus
        // 259,200,000 ms. Both values are stored as text.
        App.saveSetting("uFmRbRZj1wDsXWx", (Date().time - dias * dia).toString())
        App.saveSetting("cIaRbQIy6VSIp0d", inicios.toString())
    }

    @Test
    fun alTercerDiaYUndecimoInicioOfreceCuentaYFrecuencia() {
        // Ten launches are stored, and opening Principal below is the eleventh.
        instalada(dias = 3, inicios = 10)
        App.sessionUnlocked = true
        val principal = abrir(Principal::class.java).get()

        var intent = shadowOf(principal).nextStartedActivity
        // Principal can start other activities before the reminder, so started intents are drained
        // until the reminder's class shows up.
        while (intent != null && intent.component?.className != RecordatorioBackup::class.java.name) intent = shadowOf(principal).nextStartedActivity
        val recordatorio = Robolectric.buildActivity(RecordatorioBackup::class.java, intent).setup().get()
        // Opening the reminder resets the launch counter to zero.
        assertEquals("0", App.loadSetting("cIaRbQIy6VSIp0d"))

        recordatorio.findViewById<View>(R.id.recbBtSeleccionarCuenta).performClick()
        // Runs the sign-in screen that the button started and hands its result back to the
        // reminder.
        DriveTestUtil.elegirCuenta(recordatorio)

        assertEquals(View.VISIBLE, recordatorio.findViewById<View>(R.id.recbLayoutParte2).visibility)
        assertEquals(recordatorio.getString(R.string.cuenta_para_backup, DriveTestUtil.CUENTA), recordatorio.findViewById<TextView>(R.id.recbTvCuenta).text.toString())
        // A successful sign-in changes this setting, resets a second one to "0" and stamps a third
        // with the current time, which must fall within the last minute.
        assertEquals("fDW1rXCNRtDaXzq", App.loadSetting("fCsAvtxN2tQvfFT"))
        assertEquals("0", App.loadSetting("cEbA701KPSRPMGE"))
        assertTrue(Date().time - App.loadSetting("fCcSnA3fwzCTd1b").toLong() < 60_000)
        recordatorio.findViewById<RadioButton>(R.id.recbRadioBSemanal).performClick()
        // The weekly radio button rewrites the same setting at once, before Finalizar is pressed.
        assertEquals("fSD6xbgri4aoR2U", App.loadSetting("fCsAvtxN2tQvfFT"))
        recordatorio.findViewById<View>(R.id.recbBtFinalizar).performClick()
        assertTrue(recordatorio.isFinishing)
    }

    /** One launch's check; true when it opened the reminder. */
    private fun inicio(): Boolean {
        // Resetting here lets repeated calls within one test act as separate launches.
        nuevoInicio()
        // A bare Activity hosts the controller, so the only activity it can start is the reminder.
        val actividad = Robolectric.buildActivity(Activity::class.java).setup().get()
        BackupReminderController(actividad).checkReminder()
        return shadowOf(actividad).nextStartedActivity?.component?.className == RecordatorioBackup::class.java.name
    }

    @Test
    fun reglasDelRecordatorio() {
        assertEquals(false, inicio())
        // The first check on a fresh user leaves the counter at "1", which shows that each check
        // increments it.
        assertEquals("1", App.loadSetting("cIaRbQIy6VSIp0d"))
        instalada(dias = 2, inicios = 30)
        // Two days is under the three-day minimum, so 30 launches are not enough.
        assertEquals(false, inicio())
        instalada(dias = 10, inicios = 9)
        // Stored 9 becomes 10 on this check, one short of 11. The next call reaches 11 and opens
        // the reminder.
        assertEquals(false, inicio())
        assertEquals(true, inicio())
        instalada(dias = 10, inicios = 30)
        // Stores the value that a successful sign-in writes. With it in place, the check no longer
        // opens the reminder even at 10 days and 30 launches.
        App.saveSetting("fCsAvtxN2tQvfFT", "fDW1rXCNRtDaXzq")
        assertEquals(false, inicio())
        // The counter reads "1" here rather than 31.
        assertEquals("1", App.loadSetting("cIaRbQIy6VSIp0d"))
    }

    @Test
    fun sinCuentaSigueEnElPrimerPaso() {
        // Removes the account that DriveTestUtil.iniciar set, so sign-in ends without one.
        System.clearProperty(com.google.android.gms.auth.api.signin.GoogleSignIn.ACCOUNT_PROPERTY)
        // Opened directly, with no controller check in between.
        val recordatorio = Robolectric.buildActivity(RecordatorioBackup::class.java).setup().get()
        recordatorio.findViewById<View>(R.id.recbBtSeleccionarCuenta).performClick()
        DriveTestUtil.elegirCuenta(recordatorio)
        assertEquals(View.VISIBLE, recordatorio.findViewById<View>(R.id.recbLayoutParte1).visibility)
        assertEquals(recordatorio.getString(R.string.recordatorio_backup_cuenta_requerida), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // The setting that a successful sign-in changes keeps a different value here.
        assertEquals("dEo4eiITQ448RMZ", App.loadSetting("fCsAvtxN2tQvfFT"))
    }
}
