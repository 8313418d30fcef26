/*
 * Exports a note from the main list's row menu. Before each test there is a registered user with
 * no purchases and no premium, and one encrypted note Compra whose content has a checked and an
 * unchecked checkbox image. premium adds a purchase and runs the app's subscription query.
 * exportar opens the list, taps Exportar in the row menu and grants the storage permission.
 * guardarComo picks the format, accepts the picker's proposed name and waits for the result
 * dialog. Without premium, export leads to the purchase screen; with it, the html and txt files
 * and the share intent are checked.
 */
package com.cytabex.securenotes.dialogos

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioButton
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.cytabex.filepicker.dialog.FilePickerDialog
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds.ViewIds
import com.cytabex.securenotes.activities.CuentaTestUtil.sinPremium
import com.cytabex.securenotes.activities.CuentaTestUtil.enSegundoPlano
import com.cytabex.securenotes.activities.CuentaTestUtil.esperar
import com.cytabex.securenotes.activities.CuentaTestUtil.pulsarDialogo
import com.cytabex.securenotes.activities.principal.NotasTestUtil.abrir
import com.cytabex.securenotes.activities.principal.NotasTestUtil.buscar
import com.cytabex.securenotes.activities.principal.NotasTestUtil.fila
import com.cytabex.securenotes.activities.principal.NotasTestUtil.pulsarTexto
import com.cytabex.securenotes.activities.principal.NotasTestUtil.ultimaVentana
import com.cytabex.securenotes.activities.principal.NotasTestUtil.usuarioRegistrado
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import com.cytabex.securenotes.facturacionintegrada.activities.ComprarSuscripcion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Date

/** Export of a note from the main list's per-note menu: premium only, html or txt, then share. */
@RunWith(RobolectricTestRunner::class)
class NoteExporterTest {

    /**
     * Finishes each checkbox img tag; the text right after it is that item's label.
     */
    private val casilla = "onclick=\"changeCheckboxState(this)\" class=\"customCheckbox\" style=\"width: 24px; height: 24px;\">"
    private val contenido = "<p>Lista</p><img src=\"Images/checkbox_check.png\" $casilla" + "pan" +
            "<img src=\"Images/checkbox_uncheck.png\" $casilla" + "leche"
    private lateinit var principal: Principal

    @Before
    fun antes() {
        usuarioRegistrado()
        // Purchases are cleared first, so a purchase from an earlier test cannot turn premium on.
        BillingClient.purchases.clear()
        App.premiumUser = false
        enSegundoPlano {
            App.baseDatos.getNotaDao().insertNota(Nota(null, "Compra", contenido, Date(), Date(), Date(), null, "Casa",
                    Color.WHITE, 18, "v3IShKVmaW4e887", "fT7I5pNgFwQEcEC").encriptar())
        }
    }

    @After
    fun despues() {
        sinPremium()
    }

    /** The billing stand-in reports the subscription, and the app's own query reads it. */
    private fun premium() {
        // The purchase goes in first, then the app's own query has to pick it up and set premium.
        BillingClient.purchases.add(Purchase("actualizacion_premium.2", "GPA.0001", 0L))
        App.billing.checkPremiumSubscription()
    }

    /** Opens the main list and asks for the note's export, granting the storage permission. */
    private fun exportar() {
        principal = abrir(Principal::class.java).get()
        val lista = principal.findViewById<RecyclerView>(R.id.conRVLista)
        // fila throws until the row has loaded, so its success is what gets polled.
        esperar { runCatching { fila(lista, ViewIds.elnTvNombreNota, "Compra") }.isSuccess }
        fila(lista, ViewIds.elnTvNombreNota, "Compra").findViewById<View>(ViewIds.elnBtMas).performClick()
        pulsarTexto(ultimaVentana(), principal.getString(R.string.exportar))
        // Request code 2 is the export path.
        principal.onRequestPermissionsResult(2, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
    }

    private fun opcion(nombre: String): RadioButton? = ShadowDialog.getLatestDialog()?.window?.decorView?.let { raiz ->
        buscar(raiz, RadioButton::class.java) { it.contentDescription == nombre }
    }

    /** Chooses the format in the options dialog and accepts the picker's proposed name. */
    private fun guardarComo(formato: String): File {
        esperar { opcion(formato) != null }
        opcion(formato)!!.performClick()
        pulsarDialogo()
        val selector = ShadowDialog.getLatestDialog() as FilePickerDialog
        // Accepts the proposed name, which is the note's name, as the returned path assumes.
        selector.findViewById<View>(R.id.fpselBtAceptar).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        esperar { resultado() != null }
        // The file is the note name plus html or txt, in the external storage root.
        return File(Environment.getExternalStorageDirectory(), "Compra." + (if (formato == "rbHtml") "html" else "txt"))
    }

    /** The result dialog's share label, once the export has finished. */
    private fun resultado(): View? = ShadowDialog.getLatestDialog()?.window?.decorView?.let { raiz ->
        buscar(raiz, android.widget.TextView::class.java) { it.text.toString() == principal.getString(R.string.compartir_archivo) }
    }

    @Test
    fun sinPremiumLlevaALaPantallaDeCompraYNoExporta() {
        exportar()
        esperar { ShadowToast.getTextOfLatestToast() == principal.getString(R.string.funcion_solo_para_premium) }
        var intent: Intent? = shadowOf(principal).nextStartedActivity
        // Drains started activities until the purchase screen turns up.
        while (intent != null && intent.component?.className != ComprarSuscripcion::class.java.name) intent = shadowOf(principal).nextStartedActivity
        assertEquals(ComprarSuscripcion::class.java.name, intent?.component?.className)
        // The format dialog never opens.
        assertEquals(null, opcion("rbHtml"))
    }

    @Test
    fun conPremiumExportaHtmlConCabeceraYCasillas() {
        premium()
        exportar()
        val html = guardarComo("rbHtml").readText()
        assertTrue(html.contains("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"))
        assertTrue(html.contains("<title>Compra</title>"))
        // The checked image becomes a checked input and the unchecked one a plain input, with the
        // labels kept.
        assertTrue(html.contains("<p>Lista</p><input type=\"checkbox\" checked>pan<input type=\"checkbox\">leche</body>"))
    }

    @Test
    fun conPremiumExportaTxtComoTextoPlano() {
        premium()
        exportar()
        // The paragraph becomes "Lista" followed by a blank line. The images are dropped, so "pan"
        // and "leche" run together.
        assertEquals("Lista\n\npanleche", guardarComo("rbTxt").readText())
    }

    @Test
    fun elResultadoComparteElArchivoPorElProveedor() {
        premium()
        exportar()
        val archivo = guardarComo("rbHtml")
        val dialogo = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(buscar(dialogo.window!!.decorView, android.widget.TextView::class.java) { it.text.toString() == principal.getString(R.string.exportar_correcto) } != null)
        resultado()!!.performClick()

        val selector = shadowOf(principal).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, selector.action)
        // The chooser wraps the actual send intent, which is read back out of its extra.
        val envio = selector.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/html", envio.type)
        val uri = envio.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file goes out as a content Uri under the app's provider authority, not as a file
        // path.
        assertEquals("com.cytabex.securenotes.provider", uri.authority)
        assertTrue(uri.path!!.endsWith(archivo.name))
        // Sharing closes the result dialog.
        assertFalse(dialogo.isShowing)
    }
}
