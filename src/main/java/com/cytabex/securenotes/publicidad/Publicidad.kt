/*
 * Loads and shows an AdMob interstitial ad for non-premium users. Showing is gated by a launch
 * counter and a frequency counter that live in the companion object. cargarAnuncio creates the ad
 * with a listener that reloads after the ad closes and retries two minutes after a failed load.
 * mostrarAnuncio shows the ad only after at least 8 recorded launches, and then only on every
 * third eligible call. incrementarInicios reads the launch count from App settings, increments it
 * and persists it back.
 */
package com.cytabex.securenotes.publicidad

import android.content.Context
import android.os.Handler
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.util.AppLog

/**
 * Clase encargada de gestionar la publicidad y el número de veces que se ha ingresado a la
 * aplicación.
 */
class Publicidad(private val contexto: Context) {

    /**
     * Null until cargarAnuncio runs for a non-premium user; each reload replaces it with a new
     * instance.
     */
    private var anuncio: InterstitialAd? = null

    /**
     * Returns before creating anything for premium users, so mostrarAnuncio then finds no ad and
     * only logs.
     */
    fun cargarAnuncio() {
        if (App.premiumUser) return


        AppLog.info("JSN_interRegresoEditor", "Se procede a instanciar el anuncio", true)

        anuncio = InterstitialAd(contexto).apply {
            adUnitId = "YOUR_AD_UNIT_ID"
            loadAd(AdRequest.Builder().build())
            adListener = object : AdListener() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    AppLog.info("JSN_interRegresoEditor", "Clic en el anuncio", true)
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    AppLog.info("JSN_interRegresoEditor", "Anuncio cerrado", true)
                    // Reloads so the next show has a fresh ad, then clears the two flags that
                    // mostrarAnuncio set just before showing.
                    cargarAnuncio()
                    App.internalNavigation = false
                    App.externalScreenOpen = false

                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    AppLog.info("JSN_interRegresoEditor", "Ad Failed To Load ${errorCode}", true)
                    // Retries after 120000 ms on the looper of the thread that runs this callback.
                    Handler().postDelayed({ cargarAnuncio() }, 120_000)
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    AppLog.info("JSN_interRegresoEditor", "Ad Impression", true)
                }

                override fun onAdLeftApplication() {
                    super.onAdLeftApplication()
                    AppLog.info("JSN_interRegresoEditor", "Ad Left Application", true)
                    App.externalScreenOpen = false
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    AppLog.info("JSN_interRegresoEditor", "Anuncio cargado", true)
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    AppLog.info("JSN_interRegresoEditor", "Anuncio abierto", true)
                    AnalyticsEvents.logEditorReturnInterstitialShown()
                }
            }
        }
    }

    /**
     * Each failed gate only records a reason, and the reason is logged at the end. Because
     * frecuencia starts at 2, the first eligible call raises it to 3 and shows the ad; the count
     * then resets to 0, so calls two and three log 1/3 and 2/3 and the following call shows again.
     * The return inside the inline run exits mostrarAnuncio entirely, which skips the final log.
     */
    fun mostrarAnuncio() {
        if (App.premiumUser) return

        var mensajeRegistro = ""

        anuncio?.run {
            if (this.isLoaded) {
                if (inicios >= 8) {
                    frecuencia++
                    if (frecuencia == 3) {
                        // Set before show(); onAdClosed resets both of them.
                        App.internalNavigation = true
                        App.externalScreenOpen = true
                        AppLog.info(
                            "JSN_interRegresoEditor",
                            "El anuncio esta cargado, y listo para mostrarse",
                            true
                        )
                        this.show()
                        frecuencia = 0
                        return
                    }

                    mensajeRegistro = "No se debe mostrar el anuncio, frecuencia $frecuencia/3"

                } else mensajeRegistro = "Se requieren más inicios para comenzar a mostrar publicidad, $inicios/8"

            } else mensajeRegistro = "El anuncio no se ha cargado, no se puede mostrar"

        } ?: run {
            mensajeRegistro = "Aún no se instancia el anuncio"
        }

        AppLog.info("JSN_interRegresoEditor", mensajeRegistro, true)

    }

    companion object {
        /**
         * Shared across all Publicidad instances for the life of the process; inicios mirrors the
         * persisted count, and frecuencia starts at 2 again on each process start.
         */
        private var inicios: Long = 0L
        private var frecuencia: Int = 2

        fun getInicios(): Long = inicios
        fun setInicios(numInicios: Long) {
            inicios = numInicios
        }

        fun inicializarAds(contexto: Context) {
            MobileAds.initialize(contexto, "YOUR_ADMOB_APP_ID")
        }

        fun incrementarInicios() {
            // When the stored value differs from the comparison constant, it is parsed as a Long
            // (toLong throws on non-numeric text), incremented, and both cached and saved; for
            // example, a stored 7 becomes 8. Otherwise the count restarts at 1.
            if (App.loadSetting("iA6xsod9veCa4p9") != "dEo4eiITQ448RMZ") {
                val numIni = App.loadSetting("iA6xsod9veCa4p9").toLong() + 1
                setInicios(numIni)
                App.saveSetting("iA6xsod9veCa4p9", numIni.toString())
            } else {
                App.saveSetting("iA6xsod9veCa4p9", 1.toString())
                setInicios(1L)
            }
        }
    }
}
