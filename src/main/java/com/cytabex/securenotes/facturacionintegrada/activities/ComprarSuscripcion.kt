/*
 * Shows a subscription purchase screen: a pager of three feature cards that moves on by itself, a
 * price label, and controls to buy or cancel. onCreate sets the layout and calls emptyBin, which
 * builds the pager, starts the auto-scroll timer and installs touch tracking; onCreate then wires
 * the buttons. The timer runs on a background thread and posts page changes to the UI thread,
 * reading the tocando and ultimoToque fields that the touch listener writes. onResume closes the
 * screen once billing reports an active premium subscription, and onDestroy cancels the timer.
 */
package com.cytabex.securenotes.facturacionintegrada.activities

import android.content.Context
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.activities.principal.Principal
import info.jeovani.viewpagerindicator.ViewPagerIndicator
import java.util.ArrayList
import java.util.Timer
import kotlin.concurrent.timer

class ComprarSuscripcion : SecureActivity() {

    companion object

    //Temporizador de autodesplazamiento para las caracteristicas de la versión pro.
    private lateinit var temporizadorAutoDesplazamiento: Timer

    /**
     * One pager page: a drawable resource id and its caption text.
     */
    data class Modelo(val imagenId: Int, val descripcion: String)

    private lateinit var listaFunciones: ArrayList<Modelo>

    /**
     * True from ACTION_DOWN until ACTION_UP on the pager; while true, the timer skips advancing.
     */
    private var tocando = false
    /**
     * Wall-clock milliseconds of the last finger release, used by the timer's idle check.
     */
    private var ultimoToque: Long = 0

    /**
     * Inflates one page per Modelo and returns the inflated View itself as the page key, so
     * isViewFromObject only needs to compare the view with that key.
     */
    class FuncionesAdapter(
            private val contexto: Context, private val listaElementos: ArrayList<Modelo>
    ) : PagerAdapter() {

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        override fun getCount(): Int = listaElementos.size

        /**
         * Inflated with attachToRoot false and then added explicitly, so the view is attached
         * exactly once and is the same object destroyItem later removes.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val vista =
                    LayoutInflater.from(contexto).inflate(
                            R.layout.elemento_comprar_suscripcion, container, false
                        )

            vista.findViewById<ImageView>(R.id.ecsIvImagen).setImageResource(listaElementos[position].imagenId)
            vista.findViewById<TextView>(R.id.ecsTvDescripcion).text = listaElementos[position].descripcion

            container.addView(vista)
            return vista
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }
    }

    /**
     * Must run after setContentView, since every view lookup here depends on the inflated layout.
     */
    private fun emptyBin() {

        listaFunciones = arrayListOf(
                Modelo(
                        imagenId = R.drawable.ic_sin_publicidad,
                                descripcion = getString(R.string.premium_caracteristica_sin_publicidad)
                        ), Modelo(
                        imagenId = R.drawable.ic_exportar_notas,
                                descripcion = getString(R.string.premium_caracteristica_exportar_notas)
                        ), Modelo(
                        imagenId = R.drawable.ic_funcion_buscar_texto,
                                descripcion = getString(R.string.premium_caracteristica_buscar_texto_notas)
                        )
            )

        findViewById<ViewPager>(R.id.suscripcionViewPager).adapter =
                FuncionesAdapter(this, listaFunciones)
        findViewById<ViewPagerIndicator>(R.id.suscripcionIndicadorPagina).apply {
            setItemsCount(listaFunciones.size)
            iniciarDesplazamientoAutomatico()
        }

        // Seeds the idle clock at screen creation, so the first timer tick compares against this
        // moment rather than zero.
        ultimoToque = System.currentTimeMillis()

        // Returns false so the ViewPager still receives and handles the swipe; the listener only
        // records touch state.
        findViewById<ViewPager>(R.id.suscripcionViewPager).setOnTouchListener { _, evento ->
            when (evento.action) {
                MotionEvent.ACTION_DOWN -> tocando = true
                MotionEvent.ACTION_UP -> {
                    tocando = false
                    ultimoToque = System.currentTimeMillis()
                }
            }
            false
        }

        // With SKU details available, the price is formatted into the label; otherwise the label
        // is hidden and a details query is started.
        if (App.billing.skuAvailable) {
            findViewById<TextView>(R.id.suscripcionTvPrecio).text = getString(R.string.precio_premium, App.billing.price)
        }
        else {
            findViewById<TextView>(R.id.suscripcionTvPrecio).visibility = View.GONE
            App.billing.querySkuDetails()
        }

    }

    /**
     * Ticks every 3500 ms after an initial 3500 ms delay. On each tick it advances one page,
     * wrapping from the last index (2) back to 0, but only when no finger is down and more than
     * 3500 ms have passed since the last release. For example, with a release at t=10000, a tick
     * at 12000 is skipped (2000 ms idle) and a tick at 15500 advances (5500 ms idle).
     */
    private fun iniciarDesplazamientoAutomatico() {
        temporizadorAutoDesplazamiento = timer(
                name = "csTemporizadorAutoDesplazamiento", initialDelay = 3500, period = 3500
        ) {
            runOnUiThread {
                if (!tocando) {
                    if ((System.currentTimeMillis() - ultimoToque) > 3500) {
                        findViewById<ViewPager>(R.id.suscripcionViewPager).setCurrentItem(
                                if (findViewById<ViewPager>(R.id.suscripcionViewPager).currentItem ==
                                        listaFunciones.size -  1
                                )
                                    0
                                else findViewById<ViewPager>(R.id.suscripcionViewPager).currentItem + 1, true
                            )
                    }

                }

            }
        }

    }

    /**
     * Replaces the default closing transition with the fade animations.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comprar_suscripcion)

        emptyBin()

        // Only starts the flow; the outcome is picked up later when onResume re-checks the
        // subscription.
        findViewById<Button>(R.id.suscripcionBtComprar).setOnClickListener {

            App.billing.launchPurchaseFlow(this@ComprarSuscripcion)

        }

        findViewById<TextView>(R.id.suscripcionTvCancelar).setOnClickListener {
            App.internalNavigation = true
            finish()
        }

        // Resets this flag on Principal every time the screen is created.
        Principal.premiumCargado = false

    }

    override fun onDestroy() {
        super.onDestroy()

        // All exceptions are swallowed, including the one raised when the lateinit timer was never
        // assigned.
        try {
            temporizadorAutoDesplazamiento.cancel()
            temporizadorAutoDesplazamiento.purge()
        } catch (e: Exception) {
        }

    }

    override fun onResume() {
        super.onResume()

        // Comparing with true means any result other than true keeps the screen open.
        if (App.billing.checkPremiumSubscription() == true) {
            App.internalNavigation = true
            finish()
        }


    }

    /**
     * Records this screen as pending through SecureActivity before stopping, but only while a
     * purchase flow is open.
     */
    override fun onStop() {
        if (App.purchaseFlowOpen)
            setPendingScreen("comprarSuscripcion")
        super.onStop()
    }
}
