/*
 * Runs a note export from the main list to Google Drive end to end, with DriveTestUtil started
 * before and stopped after each test. Setup registers a user, turns premium on through a purchase
 * of the subscription product and saves one note. The test then walks the note's menu, the storage
 * permission answer, the destination dialog and the account choice. Last, it lists and downloads
 * the uploaded file through DriveTestUtil's client.
 */
package com.cytabex.securenotes.serviciosgoogle

import android.Manifest
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds.ViewIds
import com.cytabex.securenotes.activities.CuentaTestUtil.sinPremium
import com.cytabex.securenotes.activities.CuentaTestUtil.esperar
import com.cytabex.securenotes.activities.CuentaTestUtil.pulsarDialogo
import com.cytabex.securenotes.activities.principal.NotasTestUtil.abrir
import com.cytabex.securenotes.activities.principal.NotasTestUtil.buscar
import com.cytabex.securenotes.activities.principal.NotasTestUtil.fila
import com.cytabex.securenotes.activities.principal.NotasTestUtil.nota
import com.cytabex.securenotes.activities.principal.NotasTestUtil.pulsarTexto
import com.cytabex.securenotes.activities.principal.NotasTestUtil.ultimaVentana
import com.cytabex.securenotes.activities.principal.NotasTestUtil.usuarioRegistrado
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.backup.DriveTestUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** A premium user exports a note to Google Drive, signing in on the way. */
@RunWith(RobolectricTestRunner::class)
class ExportarDriveTest {

    @Before
    fun antes() {
        DriveTestUtil.iniciar()
        usuarioRegistrado()
        BillingClient.purchases.clear()
        // Clearing first leaves the subscription as the only purchase, so the query turns premium
        // on.
        BillingClient.purchases.add(Purchase("actualizacion_premium.2", "GPA.0001", 0L))
        App.billing.checkPremiumSubscription()
        nota("Compra", "Casa", creada = 1, modificada = 2, accedida = 3)
    }

    @After
    fun despues() {
        sinPremium()
        DriveTestUtil.detener()
    }

    /**
     * Finds a TextView with exactly this text in the newest dialog's window; gives null when no
     * dialog has been shown.
     */
    private fun vista(texto: String) = ShadowDialog.getLatestDialog()?.window?.decorView?.let { raiz ->
        buscar(raiz, TextView::class.java) { it.text.toString() == texto }
    }

    @Test
    fun exportaLaNotaEnHtmlALaRaizDeDrive() {
        val principal = abrir(Principal::class.java).get()
        val lista = principal.findViewById<RecyclerView>(R.id.conRVLista)
        // The row lookup throws until the note is in the list, so it is wrapped in runCatching and
        // polled.
        esperar { runCatching { fila(lista, ViewIds.elnTvNombreNota, "Compra") }.isSuccess }
        fila(lista, ViewIds.elnTvNombreNota, "Compra").findViewById<View>(ViewIds.elnBtMas).performClick()
        pulsarTexto(ultimaVentana(), principal.getString(R.string.exportar))
        // The storage permission request is answered directly with code 2 and a granted result.
        principal.onRequestPermissionsResult(2, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        esperar { vista(principal.getString(R.string.google_drive)) != null }
        (vista(principal.getString(R.string.google_drive)) as RadioButton).performClick()
        pulsarDialogo()

        DriveTestUtil.elegirCuenta(principal)
        // The test waits for the share-file text in a dialog before querying Drive.
        esperar { vista(principal.getString(R.string.compartir_archivo)) != null }

        // single() fails unless exactly one file name contains Compra. That file must be HTML
        // named after the note and placed in the root folder.
        val archivo = DriveTestUtil.cliente().files().list().setQ("name contains 'Compra'").setFields("files(id, name, parents, mimeType)").execute().files.single()
        assertEquals("Compra.html", archivo.name)
        assertEquals(listOf("root"), archivo.parents)
        assertEquals("text/html", archivo.mimeType)
        // The downloaded body must carry the note name as its HTML title.
        val html = DriveTestUtil.cliente().files().get(archivo.id).executeMediaAsInputStream().reader().readText()
        assertTrue(html.contains("<title>Compra</title>"))
    }
}
