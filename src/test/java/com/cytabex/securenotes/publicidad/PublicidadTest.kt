/*
 * Checks, from the main list Principal, the launch counter, interstitial ad requests, the premium
 * reminder and the rating prompt. All of these read and write counts and timestamps through App
 * settings. Each test starts as a registered user and ends with the session locked and premium
 * removed. The helpers preset settings so a reminder or prompt is one step from due. Robolectric's
 * looper clock is then advanced so delayed ad requests run.
 */
package com.cytabex.securenotes.publicidad

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.activities.CuentaTestUtil.esperar
import com.cytabex.securenotes.activities.CuentaTestUtil.sinPremium
import com.cytabex.securenotes.activities.principal.NotasTestUtil.SI
import com.cytabex.securenotes.activities.principal.NotasTestUtil.abrir
import com.cytabex.securenotes.activities.principal.NotasTestUtil.usuarioRegistrado
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.activities.principal.PrincipalState
import com.cytabex.securenotes.facturacionintegrada.activities.ComprarSuscripcion
import com.google.android.gms.ads.InterstitialAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.Date

/** From the main list: launch counting, the interstitial request, the premium reminder and the rating prompt. */
@RunWith(RobolectricTestRunner::class)
class PublicidadTest {

    /**
     * One day in milliseconds, used to back-date the saved timestamps.
     */
    private val dia = 86_400_000L

    @Before
    fun antes() = usuarioRegistrado()

    @After
    fun despues() {
        // The unlock flag is static; clearing it keeps the rating test's unlocked session from
        // reaching the next test.
        App.sessionUnlocked = false
        sinPremium()
    }

    /** Opens the main list and waits until its notes are loaded. */
    private fun principal(): ActivityController<Principal> = abrir(Principal::class.java).also { c ->
        esperar { c.get().findViewById<RecyclerView>(R.id.conRVLista).adapter != null }
    }

    /**
     * Drains the activity's started intents until one targets the class. It returns null when none
     * does, which the rating test turns into a failure through !!.
     */
    private fun iniciada(desde: Activity, clase: Class<*>): Intent? {
        var intent = shadowOf(desde).nextStartedActivity
        while (intent != null && intent.component?.className != clase.name) intent = shadowOf(desde).nextStartedActivity
        return intent
    }

    /** The premium reminder's last start was 4 days ago, with 14 launches since. */
    private fun recordatorioCasiPendiente() {
        // Timestamps are saved as decimal text of epoch milliseconds, and counts as decimal text.
        App.saveSetting("uFmRpQKihyyG59a", (Date().time - 4 * dia).toString())
        App.saveSetting("cIaRptO1QY50uvc", "14")
    }

    @Test
    fun laListaPideUnAnuncioQueSeReintentaYElRecordatorioAbreLaCompraCuandoToca() {
        // The app's start counted this launch.
        assertEquals(1L, Publicidad.getInicios())
        // Publicidad reads the launch count as a Long; it is stored as the text 1.
        assertEquals("1", App.loadSetting("iA6xsod9veCa4p9"))
        recordatorioCasiPendiente()
        val antes = InterstitialAd.requests
        // Opening the list raises the reminder's launch count from 14 to 15. After one second of
        // looper time, it has made exactly one ad request.
        val controlador = principal()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(antes + 1, InterstitialAd.requests)
        assertEquals("15", App.loadSetting("cIaRptO1QY50uvc"))

        // Back from editing a note, the due reminder opens the purchase screen and starts over.
        PrincipalState.pendingAction = 1
        // This static state is set before pause and resume so onResume acts on it. With the preset
        // 4 days and 15 launches, the reminder opens ComprarSuscripcion and resets its count to 0,
        // and isReminderDue then answers false.
        PrincipalState.noteId = -1L
        controlador.pause().resume()
        assertEquals(ComprarSuscripcion::class.java.name, iniciada(controlador.get(), ComprarSuscripcion::class.java)?.component?.className)
        assertFalse(PremiumReminder.isReminderDue())
        assertEquals("0", App.loadSetting("cIaRptO1QY50uvc"))

        // No ad to give: it asks again two minutes later (the list is closed first, so that it draws no frames meanwhile).
        controlador.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        // The retry is the second request counted since the snapshot taken before the list opened.
        assertEquals(antes + 2, InterstitialAd.requests)
    }

    @Test
    fun conPremiumNoSePideAnuncioNiSeCuentaElRecordatorio() {
        // Premium is turned on before the list opens, so neither an ad request nor a reminder
        // count happens; both stay at their preset values.
        BillingClient.purchases.add(Purchase("actualizacion_premium.2", "GPA.1", 0L))
        App.billing.checkPremiumSubscription()
        recordatorioCasiPendiente()
        val antes = InterstitialAd.requests
        principal()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(antes, InterstitialAd.requests)
        assertEquals("14", App.loadSetting("cIaRptO1QY50uvc"))
    }

    /** The rating prompt's period started 3 days ago, with 9 launches since. */
    private fun calificacionPendiente() {
        App.saveSetting("mMN2zSrFqG4cP4U", SI)
        App.saveSetting("uFmMoKhZVdTtdNW", (Date().time - 3 * dia).toString())
        App.saveSetting("cIaFtVumIuts6Tq", "9")
    }

    @Test
    fun laCalificacionSeOfreceCuandoTocaYAbreLaTiendaOLaWeb() {
        calificacionPendiente()
        // Unlocked in this session.
        App.sessionUnlocked = true
        // With these settings and an unlocked session, opening the list starts
        // ActividadCalificarApp; !! fails the test if nothing started it.
        val intent = iniciada(principal().get(), ActividadCalificarApp::class.java)!!

        val calificar = Robolectric.buildActivity(ActividadCalificarApp::class.java, intent).setup().get()
        calificar.findViewById<Button>(R.id.calificarBtAPlayStore).performClick()
        // The store button opens a market-scheme link for the app's package and finishes the
        // screen.
        assertEquals(Uri.parse("market://details?id=com.cytabex.securenotes"), shadowOf(calificar).nextStartedActivity!!.data)
        assertTrue(calificar.isFinishing)

        // Without a store app, the web page opens instead.
        val web = Uri.parse("http://play.google.com/store/apps/details?id=com.cytabex.securenotes")
        // With checkActivities(true), Robolectric makes startActivity throw for an intent no
        // activity resolves. Only the registered browser entry can take the web view intent, so
        // App.rateApp must fall back to it.
        shadowOf(App.instancia).checkActivities(true)
        shadowOf(App.instancia.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, web),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "navegador"; name = "Navegador" } })
        App.rateApp(calificar)
        assertEquals(web, shadowOf(calificar).nextStartedActivity!!.data)
    }

    @Test
    fun noGraciasDejaDeOfrecerLaCalificacion() {
        calificacionPendiente()
        val calificar = Robolectric.buildActivity(ActividadCalificarApp::class.java).setup().get()
        // Refusing finishes the screen and turns the prompt off. A later check on a plain activity
        // starts nothing and leaves the launch count at 9.
        calificar.findViewById<TextView>(R.id.calificarTvNo).performClick()
        assertTrue(calificar.isFinishing)

        val actividad = Robolectric.buildActivity(Activity::class.java).setup().get()
        RatingPromptManager(actividad).checkPrompt()
        assertNull(shadowOf(actividad).nextStartedActivity)
        assertEquals("9", App.loadSetting("cIaFtVumIuts6Tq"))
    }
}
