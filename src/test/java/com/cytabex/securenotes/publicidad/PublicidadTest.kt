package com.cytabex.securenotes.publicidad

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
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
import java.time.Duration
import java.util.Date

/** Launch counting, the interstitial request, the premium reminder and the rating prompt. */
@RunWith(RobolectricTestRunner::class)
class PublicidadTest {

    private val dia = 86_400_000L
    private lateinit var actividad: Activity

    @Before
    fun antes() {
        App.premiumUser = false
        actividad = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun despues() {
        App.premiumUser = false
    }

    private fun siguiente(desde: Activity): Intent? = shadowOf(desde).nextStartedActivity

    @Test
    fun cuentaLosIniciosYPideUnAnuncioQueSeReintentaSalvoParaPremium() {
        // The app's start counted this launch.
        assertEquals(1L, Publicidad.getInicios())
        assertEquals("1", App.loadSetting("iA6xsod9veCa4p9"))

        val antes = InterstitialAd.requests
        Publicidad(actividad).cargarAnuncio()
        assertEquals(antes + 1, InterstitialAd.requests)
        // No ad to give: it asks again two minutes later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        assertEquals(antes + 2, InterstitialAd.requests)

        App.premiumUser = true
        Publicidad(actividad).cargarAnuncio()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(241))
        assertEquals(antes + 2, InterstitialAd.requests)
    }

    @Test
    fun elRecordatorioPremiumAbreLaCompraTrasCuatroDiasYQuinceInicios() {
        PremiumReminder().checkReminder()
        assertFalse(PremiumReminder.isReminderDue())
        App.saveSetting("uFmRpQKihyyG59a", (Date().time - 4 * dia).toString())
        App.saveSetting("cIaRptO1QY50uvc", "13")
        PremiumReminder().checkReminder()
        assertFalse(PremiumReminder.isReminderDue())
        PremiumReminder().checkReminder()
        assertTrue(PremiumReminder.isReminderDue())

        PremiumReminder().openPurchase(actividad)
        assertEquals(ComprarSuscripcion::class.java.name, siguiente(actividad)!!.component!!.className)
        assertFalse(PremiumReminder.isReminderDue())
        assertEquals("0", App.loadSetting("cIaRptO1QY50uvc"))

        // A premium user is neither counted nor sent to the purchase.
        App.premiumUser = true
        PremiumReminder().checkReminder()
        PremiumReminder().openPurchase(actividad)
        assertEquals("0", App.loadSetting("cIaRptO1QY50uvc"))
        assertNull(siguiente(actividad))
    }

    private fun calificacionPendiente() {
        RatingPromptManager(actividad).checkPrompt()
        App.saveSetting("uFmMoKhZVdTtdNW", (Date().time - 3 * dia).toString())
        App.saveSetting("cIaFtVumIuts6Tq", "9")
    }

    @Test
    fun laCalificacionSeOfreceCuandoTocaYAbreLaTiendaOLaWeb() {
        calificacionPendiente()
        RatingPromptManager(actividad).checkPrompt()
        val intent = siguiente(actividad)!!
        assertEquals(ActividadCalificarApp::class.java.name, intent.component!!.className)

        val calificar = Robolectric.buildActivity(ActividadCalificarApp::class.java, intent).setup().get()
        calificar.findViewById<Button>(R.id.calificarBtAPlayStore).performClick()
        assertEquals(Uri.parse("market://details?id=com.cytabex.securenotes"), siguiente(calificar)!!.data)
        assertTrue(calificar.isFinishing)

        // Without a store app, the web page opens instead.
        val web = Uri.parse("http://play.google.com/store/apps/details?id=com.cytabex.securenotes")
        shadowOf(App.instancia).checkActivities(true)
        shadowOf(App.instancia.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, web),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "navegador"; name = "Navegador" } })
        App.rateApp(calificar)
        assertEquals(web, siguiente(calificar)!!.data)
    }

    @Test
    fun noGraciasDejaDeOfrecerLaCalificacion() {
        calificacionPendiente()
        val calificar = Robolectric.buildActivity(ActividadCalificarApp::class.java).setup().get()
        calificar.findViewById<TextView>(R.id.calificarTvNo).performClick()
        assertTrue(calificar.isFinishing)

        RatingPromptManager(actividad).checkPrompt()
        assertNull(siguiente(actividad))
        assertEquals("9", App.loadSetting("cIaFtVumIuts6Tq"))
    }
}
