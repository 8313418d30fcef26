/*
 * Opens Principal as a registered user and picks its drawer and toolbar entries, checking the
 * intent each one starts or the dialog it shows. Several screens are then built from those intents
 * to check what they show and how they close. The help screen is stepped through by reporting each
 * WebView load as finished, since the page navigation waits on those reports. One test reads the
 * help pages from the assets under several default locales. Another drives the problem-report
 * dialog and reads the Crashlytics log and exception lists.
 */
package com.cytabex.securenotes.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import com.cytabex.richeditor.RichEditorFragment
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds.ViewIds
import com.cytabex.securenotes.activities.CuentaTestUtil.esperar
import com.cytabex.securenotes.activities.CuentaTestUtil.iniciar
import com.cytabex.securenotes.activities.CuentaTestUtil.mensajeDialogo
import com.cytabex.securenotes.activities.principal.NotasTestUtil.abrir
import com.cytabex.securenotes.activities.principal.NotasTestUtil.buscar
import com.cytabex.securenotes.activities.principal.NotasTestUtil.usuarioRegistrado
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.b.HelpLinks
import info.jeovani.viewpagerindicator.ViewPagerIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

/** The drawer's entries besides notes, sorting, the bin, settings and backups. */
@RunWith(RobolectricTestRunner::class)
class PantallasCajonTest {

    /**
     * Set by abrirPrincipal; every test that reads it calls that first.
     */
    private lateinit var principal: Principal

    private fun abrirPrincipal() {
        usuarioRegistrado()
        principal = abrir(Principal::class.java).get()
        // The loading spinner hides once the notes have loaded, so entries are not picked while
        // the list is still loading.
        esperar { principal.findViewById<View>(R.id.conPBCargando).visibility == View.GONE }
    }

    /** Picks the drawer entry and returns the intent it started. */
    private fun entrada(id: Int): Intent? {
        principal.findViewById<NavigationView>(R.id.prinNavHeaderMenu).menu.performIdentifierAction(id, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the next started intent off the queue; null when the entry started nothing and
        // showed a dialog or message instead.
        return shadowOf(principal).nextStartedActivity
    }

    private fun desdeElCajon(id: Int): Intent? {
        abrirPrincipal()
        return entrada(id)
    }

    @Test
    fun cuentaComentariosCompartirCalificarYSitioWebDesdeElCajon() {
        abrirPrincipal()
        val cabecera = principal.findViewById<NavigationView>(R.id.prinNavHeaderMenu).getHeaderView(0)
        // The header shows the email of the user set up by usuarioRegistrado.
        assertEquals("ana@correo.example", cabecera.findViewById<TextView>(R.id.nhpTvCorreo).text.toString())
        val cuenta = entrada(R.id.menCuenta)!!
        assertEquals(Seguridad::class.java.name, cuenta.component!!.className)
        assertTrue(cuenta.getBooleanExtra("lanzarActualizacionCuenta", false))

        // Without a mail app the address is shown; with one, a chooser for a mailto: message opens.
        assertEquals(null, entrada(R.id.menEnviarComentarios))
        assertEquals(principal.getString(R.string.comentarios_toast, "comentarios@correo.example"), mensajeDialogo())
        // After a handler for a mailto: SENDTO is registered, the same entry starts a chooser for
        // a mail to that address.
        shadowOf(principal.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "correo"; name = "Correo" } })
        val selector = entrada(R.id.menEnviarComentarios)!!
        assertEquals(Intent.ACTION_CHOOSER, selector.action)
        val correo = selector.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:", correo.dataString)
        assertEquals(listOf("comentarios@correo.example"), correo.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())

        val compartir = entrada(R.id.menCompartirApp)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, compartir.action)
        // Sharing the app sends text ending in the store details link for the app's package.
        assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.cytabex.securenotes"))
        assertEquals("market://details?id=com.cytabex.securenotes", entrada(R.id.menCalificarApp)!!.dataString)
        val web = entrada(R.id.menSitioWeb)!!
        assertEquals(Intent.ACTION_VIEW to "http://sitio.example/", web.action to web.dataString)
    }

    @Test
    fun ayudaRecorreLasPaginasConAnteriorSiguienteEIndicador() {
        val intent = desdeElCajon(R.id.menuAyuda)!!
        val ayuda = iniciar(AyudaGeneral::class.java, intent)
        // Advances the main looper 200 ms so delayed work posted while the screen was created can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val editor = { (ayuda.supportFragmentManager.findFragmentByTag("editor") as RichEditorFragment?)?.editor }
        esperar { editor()?.let { shadowOf(it).lastLoadedUrl } == HelpLinks.getMainTopic1Url() }
        val web: WebView = editor()!!
        val anterior = ayuda.findViewById<ImageButton>(R.id.ayudaBtAnterior)
        val siguiente = ayuda.findViewById<ImageButton>(R.id.ayudaBtSiguiente)
        val pagina = ayuda.findViewById<TextView>(R.id.ayudaTvInfoPagina)
        val indicador = ayuda.findViewById<ViewPagerIndicator>(R.id.ayudaIndicadorPagina)
        // The WebView is the platform's: each finished load is reported as it would report it.
        fun cargada() = shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)

        assertEquals(ayuda.getString(R.string.ayuda_general), ayuda.findViewById<TextView>(R.id.ayudaTvTitulo).text.toString())
        // The screen opens on page 1 of 3, and "next" stays disabled until the first page reports
        // it has finished loading.
        assertEquals(ayuda.getString(R.string.paginas_ayuda, 1, 3), pagina.text.toString())
        assertEquals(3, indicador.itemsCount)
        assertFalse(siguiente.isEnabled)
        cargada()
        assertEquals(View.GONE, ayuda.findViewById<View>(R.id.ayudaPbCargando).visibility)
        // On the first page "previous" is disabled once the load has finished.
        assertFalse(anterior.isEnabled)
        assertTrue(siguiente.isEnabled)

        val paginas = listOf(HelpLinks.getMainTopic1Url(), HelpLinks.getMainTopic2Url(), HelpLinks.getEditorTopic1Url())
        // Each "next" first loads about:blank; when that finishes the target page loads, and only
        // after that second finish do the label and indicator move. For example i = 1 gives the
        // second topic, the label "2 of 3" and indicator index 1.
        for (i in 1..2) {
            siguiente.performClick()
            assertEquals("about:blank", shadowOf(web).lastLoadedUrl)
            cargada()
            assertEquals(paginas[i], shadowOf(web).lastLoadedUrl)
            cargada()
            assertEquals(ayuda.getString(R.string.paginas_ayuda, i + 1, 3), pagina.text.toString())
            assertEquals(i, indicador.itemSelected)
        }
        // On the last page "next" is disabled and "previous" enabled.
        assertFalse(siguiente.isEnabled)
        assertTrue(anterior.isEnabled)
        // "previous" from the third page goes back to the second topic, index 1, with both buttons
        // enabled.
        anterior.performClick()
        cargada()
        assertEquals(paginas[1], shadowOf(web).lastLoadedUrl)
        cargada()
        assertEquals(1, indicador.itemSelected)
        assertTrue(siguiente.isEnabled && anterior.isEnabled)

        ayuda.findViewById<View>(R.id.ayudaBtSalir).performClick()
        assertTrue(ayuda.isFinishing)
    }

    @Test
    fun lasPaginasDeAyudaExistenEnCadaIdioma() {
        val assets = RuntimeEnvironment.getApplication().assets
        // The default locale is JVM-wide, so it is restored in finally for later tests.
        val original = Locale.getDefault()
        try {
            for (idioma in listOf("es", "en", "fr")) {
                Locale.setDefault(Locale(idioma))
                // The URLs are read after each locale change, so each language's pages are
                // checked; the page must hold an h2 and lang "es" for Spanish, or "en" for English
                // and French.
                for (url in listOf(HelpLinks.getMainTopic1Url(), HelpLinks.getMainTopic2Url(), HelpLinks.getEditorTopic1Url())) {
                    val html = assets.open(url.removePrefix("file:///android_asset/")).bufferedReader().readText()
                    assertTrue(url, html.contains("<h2>") && html.contains("lang=\"${if (idioma == "es") "es" else "en"}\""))
                }
            }
        } finally {
            Locale.setDefault(original)
        }
    }

    @Test
    fun acercaDeMuestraNombreYVersionYAbreElSitioWeb() {
        val intent = desdeElCajon(R.id.menAcercade)!!
        assertEquals(Acercade::class.java.name, intent.component!!.className)
        val acercade = iniciar(Acercade::class.java, intent)
        assertEquals(acercade.getString(R.string.app_name), acercade.findViewById<TextView>(ViewIds.acercadeNombreApp).text.toString())
        // The version text is the acercade_version string filled with "1.0.0".
        assertEquals(acercade.getString(R.string.acercade_version, "1.0.0"), acercade.findViewById<TextView>(ViewIds.acercadeVersion).text.toString())
        acercade.findViewById<View>(ViewIds.acercadeSitoWeb).performClick()
        val web = shadowOf(acercade).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("http://developer.example/", web.dataString)
        acercade.findViewById<View>(ViewIds.acercadeBtAtras).performClick()
        assertTrue(acercade.isFinishing)
    }

    @Test
    fun informacionDeSeguridadDesdeLaBarraSeCierraConOk() {
        abrirPrincipal()
        // The toolbar item accionAcercade opens InformacionSeguridad, whose OK button closes it.
        principal.onOptionsItemSelected(principal.findViewById<Toolbar>(R.id.abpToolbar).menu.findItem(R.id.accionAcercade))
        val intent = shadowOf(principal).nextStartedActivity
        assertEquals(InformacionSeguridad::class.java.name, intent.component!!.className)
        val info = iniciar(InformacionSeguridad::class.java, intent)
        info.findViewById<View>(R.id.infoSegBtOk).performClick()
        assertTrue(info.isFinishing)
    }

    @Test
    fun reporteDeProblemaExigeDescripcionYLlegaAlRegistroDeFallos() {
        // The log and exception lists can hold entries from earlier tests, so they are emptied
        // before the counts below.
        Crashlytics.logs.clear()
        Crashlytics.exceptions.clear()
        assertEquals(null, desdeElCajon(R.id.menReportarProblema))
        val dialogo = ShadowDialog.getLatestDialog() as AlertDialog
        // The report dialog cannot be cancelled, so it is left only by sending or by its other
        // buttons.
        assertFalse(shadowOf(dialogo).isCancelable)
        val raiz = dialogo.window!!.decorView
        fun campo(nombre: String) = buscar(raiz, TextInputEditText::class.java) { it.contentDescription == nombre }!!
        val enviar = dialogo.getButton(DialogInterface.BUTTON_POSITIVE)

        // A message of only spaces counts as empty: sending sets the required-description error,
        // keeps the dialog open and records nothing.
        campo("etMensaje").setText("   ")
        enviar.performClick()
        assertEquals(principal.getString(R.string.descripcion_requerida), buscar(raiz, TextInputLayout::class.java) { it.error != null }!!.error.toString())
        assertTrue(dialogo.isShowing)
        assertTrue(Crashlytics.exceptions.none { it.message == "JSN Reporte de Usuario" })

        // The email field is filled in with the registered user's address.
        assertEquals("ana@correo.example", campo("etCorreo").text.toString())
        campo("etMensaje").setText("La lista no carga")
        enviar.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val etiqueta = "JSN Reporte de Usuario"
        // A valid report logs three tagged lines (the email, the premium line, then the message)
        // and records one exception whose message is the tag, shows a toast and closes the dialog.
        assertEquals(listOf("$etiqueta: ana@correo.example", "$etiqueta: No hay datos de Premium", "$etiqueta: : La lista no carga"),
                Crashlytics.logs.filter { it.startsWith(etiqueta) })
        assertEquals(1, Crashlytics.exceptions.count { it.message == etiqueta })
        assertEquals(principal.getString(R.string.reporte_enviado), ShadowToast.getTextOfLatestToast())
        assertFalse(dialogo.isShowing)
    }
}
