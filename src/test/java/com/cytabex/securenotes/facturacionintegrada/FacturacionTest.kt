/*
 * Drives the billing code under Robolectric through the main list's drawer entries, the purchase
 * screen's pages and buttons, the order screen, and App.billing's answers to purchase queries and
 * purchase updates. Each test starts with an empty BillingClient.purchases and premium off.
 * Purchases added to that list are what checkPremiumSubscription then reports. Every activity a
 * test opens is recorded, so the teardown can destroy it before sinPremium resets premium.
 */
package com.cytabex.securenotes.facturacionintegrada

import android.app.Activity
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.Purchase
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds.ViewIds
import com.cytabex.securenotes.activities.CuentaTestUtil.sinPremium
import com.cytabex.securenotes.activities.principal.NotasTestUtil.NO
import com.cytabex.securenotes.activities.principal.NotasTestUtil.SI
import com.cytabex.securenotes.activities.principal.NotasTestUtil.abrir
import com.cytabex.securenotes.activities.principal.NotasTestUtil.usuarioRegistrado
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.facturacionintegrada.activities.AdministrarPremium
import com.cytabex.securenotes.facturacionintegrada.activities.ComprarSuscripcion
import com.cytabex.securenotes.util2.DateFormatter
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** Purchase screen, premium state and the billing answers, over the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner::class)
class FacturacionTest {

    /**
     * Product id that checkPremiumSubscription treats as the subscription; a purchase under any
     * other id gives no answer, as the query test shows.
     */
    private val sku = "actualizacion_premium.2"
    /**
     * Controllers of every activity opened here, paused, stopped and destroyed after each test.
     */
    private val abiertas = mutableListOf<ActivityController<*>>()

    @Before
    fun antes() {
        // These lists and flags are static and outlive a test in the same process, so they are
        // reset before each one.
        BillingClient.purchases.clear()
        App.premiumUser = false
        Principal.premiumCargado = false
    }

    @After
    fun despues() {
        // Destroying ComprarSuscripcion stops its carousel's timer.
        abiertas.forEach { it.pause().stop().destroy() }
        sinPremium()
    }

    /**
     * Each call opens a new Principal and records it for teardown; the first test's second call
     * uses this to read a fresh drawer.
     */
    private fun principal(): Principal = abrir(Principal::class.java).also { abiertas.add(it) }.get()

    private fun cajon(principal: Principal) = principal.findViewById<NavigationView>(R.id.prinNavHeaderMenu)

    /** Follows the drawer item and starts the screen it opened. */
    private fun <T : Activity> elegir(principal: Principal, item: Int, clase: Class<T>): T {
        cajon(principal).menu.performIdentifierAction(item, 0)
        // Idling the main looper runs any work the menu action queued before the started intents
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        var intent = shadowOf(principal).nextStartedActivity
        // Intents are drained until one targets the wanted class, so starts of other activities
        // are skipped. If none matches, the test fails naming the class.
        while (intent != null && intent.component?.className != clase.name) intent = shadowOf(principal).nextStartedActivity
        // setup() creates, starts and resumes the screen with the intent the drawer built, so it
        // sees the same extras.
        val controlador = Robolectric.buildActivity(clase, intent ?: throw AssertionError("${clase.simpleName} not started")).setup()
        abiertas.add(controlador)
        shadowOf(Looper.getMainLooper()).idle()
        return controlador.get()
    }

    @Test
    fun desdeElCajonLaCompraTerminaSinPagoYPremiumSigueApagado() {
        usuarioRegistrado()
        val principal = principal()
        assertTrue(cajon(principal).menu.findItem(R.id.menPremium).isVisible)
        val compra = elegir(principal, R.id.menPremium, ComprarSuscripcion::class.java)

        val paginas = compra.findViewById<ViewPager>(R.id.suscripcionViewPager)
        // The carousel has three pages. Page 1, the second, is built directly through the adapter
        // and must show the note-export feature text.
        assertEquals(3, paginas.adapter!!.count)
        val pagina = paginas.adapter!!.instantiateItem(paginas, 1) as View
        assertEquals(compra.getString(R.string.premium_caracteristica_exportar_notas),
                pagina.findViewById<TextView>(R.id.ecsTvDescripcion).text.toString())
        compra.findViewById<Button>(R.id.suscripcionBtComprar).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The flow was started (purchase in progress) and ended without a purchase.
        assertTrue(App.purchaseFlowOpen)
        assertFalse(compra.isFinishing)
        assertFalse(App.premiumUser)
        // The stored setting that the billing code writes SI or NO into must still read NO.
        assertEquals(NO, App.loadSetting("uPzib34h0Nvioix"))
        // Only the cancel text finishes the screen; the purchase click alone left it open.
        compra.findViewById<TextView>(R.id.suscripcionTvCancelar).performClick()
        assertTrue(compra.isFinishing)
        // Back on the list, the drawer still offers the purchase.
        principal().let {
            assertTrue(cajon(it).menu.findItem(R.id.menPremium).isVisible)
            assertFalse(cajon(it).menu.findItem(R.id.menAdministrarPremium).isVisible)
        }
    }

    @Test
    fun conPremiumElCajonLoMuestraYAdministrarPremiumEnseñaElPedido() {
        usuarioRegistrado()
        // A fixed epoch-millisecond value, so the expected date text can be formatted from the
        // same number.
        val desde = 1_500_000_000_000L
        BillingClient.purchases.add(Purchase(sku, "GPA.1234-5678", desde))
        // The query runs before Principal opens, so the drawer is built with premium on. The
        // purchase entry is hidden, the manage entry is shown, and the header has the premium
        // title and icon.
        App.billing.checkPremiumSubscription()
        val principal = principal()
        val cabecera = cajon(principal).getHeaderView(0)
        assertFalse(cajon(principal).menu.findItem(R.id.menPremium).isVisible)
        assertTrue(cajon(principal).menu.findItem(R.id.menAdministrarPremium).isVisible)
        assertEquals(principal.getString(R.string.secure_notes_premium), cabecera.findViewById<TextView>(R.id.nhpTvTitulo).text.toString())
        assertEquals(View.VISIBLE, cabecera.findViewById<ImageView>(R.id.nhpIvPremium).visibility)

        val admin = elegir(principal, R.id.menAdministrarPremium, AdministrarPremium::class.java)
        // The order id and start time of the Purchase reach the screen; startsWith allows more
        // text after the formatted date.
        assertEquals("GPA.1234-5678", admin.findViewById<TextView>(ViewIds.adminPremiumTvNumeroPedido).text.toString())
        assertTrue(admin.findViewById<TextView>(ViewIds.adminPremiumTvSuscriptorDesde).text.startsWith(DateFormatter.formatLongDateTime(Date(desde))))
    }

    @Test
    fun laConsultaDeComprasDaPremiumSoloConLaSuscripcion() {
        BillingClient.purchases.add(Purchase(sku, "GPA.1", 1L))
        // The answer is a nullable Boolean. It is true with the subscription, false with an empty
        // list, and null when only another product is owned. The first two also store SI or NO,
        // and premiumPurchase keeps the matching purchase.
        assertEquals(true, App.billing.checkPremiumSubscription())
        assertTrue(App.premiumUser)
        assertEquals(SI, App.loadSetting("uPzib34h0Nvioix"))
        assertEquals("GPA.1", App.billing.premiumPurchase!!.orderId)

        BillingClient.purchases.clear()
        assertEquals(false, App.billing.checkPremiumSubscription())
        assertFalse(App.premiumUser)
        assertEquals(NO, App.loadSetting("uPzib34h0Nvioix"))

        // Another product is no answer about the subscription.
        BillingClient.purchases.add(Purchase("otro_producto", "GPA.2", 1L))
        assertNull(App.billing.checkPremiumSubscription())
        assertFalse(App.premiumUser)
    }

    @Test
    fun unaCompraCanceladaNoDaPremiumYUnaCompletadaSi() {
        // A cancelled result with a null list leaves premium off without throwing. An OK result
        // holding the subscription turns premium on, stores SI and shows the thanks toast.
        App.billing.onPurchasesUpdated(BillingResponse.USER_CANCELED, null)
        assertFalse(App.premiumUser)

        App.billing.onPurchasesUpdated(BillingResponse.OK, listOf(Purchase(sku, "GPA.3", 1L)))
        assertTrue(App.premiumUser)
        assertEquals(SI, App.loadSetting("uPzib34h0Nvioix"))
        assertEquals(App.instancia.getString(R.string.mensaje_gracias_comprar), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sinConexionNoHayRespuestaNiCompraYSeReconecta() {
        // A separate Facturacion, not App.billing; its first query right after initBillingClient
        // gives null.
        val facturacion = Facturacion()
        facturacion.initBillingClient(App.instancia)
        assertNull(facturacion.checkPremiumSubscription())

        // Launching the flow then shows the service-unavailable toast, and after that the same
        // query answers false instead of null.
        facturacion.launchPurchaseFlow(Robolectric.buildActivity(Activity::class.java).setup().get())
        assertEquals(App.instancia.getString(R.string.servicio_no_disponible), ShadowToast.getTextOfLatestToast())
        assertEquals(false, facturacion.checkPremiumSubscription())
    }
}
