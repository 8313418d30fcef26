/*
 * Robolectric tests of BackupManager's cloud section against the local Drive server that
 * DriveTestUtil runs. Each test seeds two notes with BackupManager.noteCount set to match, opens
 * the activity, and drives it by clicking views and dialog buttons. It then checks what reached
 * the server through cliente() and copias(), along with the settings and labels. Tests chain
 * iniciarSesion before subirCopia, and both wait on dialog messages, because sign-in and upload
 * finish asynchronously.
 */
package com.cytabex.securenotes.backup

import android.app.AlertDialog
import android.content.DialogInterface
import android.support.design.widget.TextInputEditText
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.activities.CuentaTestUtil.enSegundoPlano
import com.cytabex.securenotes.activities.CuentaTestUtil.esperar
import com.cytabex.securenotes.activities.CuentaTestUtil.mensajeDialogo
import com.cytabex.securenotes.activities.CuentaTestUtil.pulsarDialogo
import com.cytabex.securenotes.activities.principal.NotasTestUtil.abrir
import com.cytabex.securenotes.activities.principal.NotasTestUtil.buscar
import com.cytabex.securenotes.activities.principal.NotasTestUtil.nota
import com.cytabex.securenotes.activities.principal.NotasTestUtil.usuarioRegistrado
import com.cytabex.securenotes.backup.DriveTestUtil.CARPETA
import com.cytabex.securenotes.backup.DriveTestUtil.cliente
import com.cytabex.securenotes.backup.DriveTestUtil.copias
import com.cytabex.securenotes.backup.DriveTestUtil.dialogoVisible
import com.cytabex.securenotes.backup.DriveTestUtil.elegirCuenta
import com.cytabex.securenotes.backup.activities.BackupManager
import com.cytabex.securenotes.serviciosgoogle.AuxiliarGoogleSignIn
import com.cytabex.securenotes.util2.DateFormatter
import com.google.android.gms.auth.api.signin.SignInActivity
import com.google.api.client.http.ByteArrayContent
import com.google.api.services.drive.model.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** The backup manager's cloud part against the local Drive server: sign-in, upload, keep 6, restore, change account. */
@RunWith(RobolectricTestRunner::class)
class BackupManagerNubeTest {

    /**
     * Assigned in antes; all helpers read views and strings through it.
     */
    private lateinit var gestor: BackupManager

    private fun texto(id: Int, vararg args: Any) = gestor.getString(id, *args)
    private fun clic(id: Int) = gestor.findViewById<View>(id).performClick()
    /**
     * mensajeDialogo throws when no dialog message is showing; null lets esperar conditions keep
     * polling.
     */
    private fun mensaje() = runCatching { mensajeDialogo() }.getOrNull()
    /**
     * Formats sizes the way the detail lines expect: under 1024 as bytes, otherwise rounded KB.
     * For example, 1536 bytes is 1.5, which rounds to 2 KB, and 1 byte gives the bytes string for
     * "1".
     */
    private fun tamano(bytes: Long) = if (bytes < 1024) texto(R.string.bytes, bytes.toString()) else texto(R.string.KB, Math.round(bytes / 1024f).toString())
    /**
     * Reads the database off the main thread, decrypts each note, and sorts the names so the order
     * of storage does not matter.
     */
    private fun notas() = enSegundoPlano { App.baseDatos.getNotaDao().getAllNotas().map { it.desencriptar().nombre }.sorted() }

    @Before
    fun antes() {
        DriveTestUtil.iniciar()
        usuarioRegistrado()
        nota("Compra", "Casa", creada = 1, modificada = 2, accedida = 3)
        nota("Idea", "Trabajo", creada = 2, modificada = 3, accedida = 4)
        // Static and set to match the two seeded notes. The restore test raises it to 3 after
        // adding a third note.
        BackupManager.noteCount = 2
        gestor = abrir(BackupManager::class.java).get()
    }

    @After
    fun despues() = DriveTestUtil.detener()

    /** "Select account" and the account chosen on the sign-in screen. */
    private fun iniciarSesion() {
        clic(R.id.backmBtSeleccionarCuenta)
        elegirCuenta(gestor)
        // Ends when no dialog remains or when the message about looking for copies after sign-in
        // shows. Tests that pre-seed copies dismiss that message with the negative button.
        esperar { dialogoVisible() == null || mensaje() == texto(R.string.backup_mensaje_buscar_copia_despues_iniciar_sesion) }
    }

    /** "Upload a copy now", confirmed, until the result alert. */
    private fun subirCopia() {
        clic(R.id.backmTvSubirCopiaNube)
        // An upload always asks for confirmation first.
        assertEquals(texto(R.string.generar_backup_confirmar_subir_nube), mensaje())
        pulsarDialogo()
        // Waits for the success alert, then the next call dismisses it.
        esperar { mensaje() == texto(R.string.mensaje_generar_backup_correcto_nube) }
        pulsarDialogo()
    }

    @Test
    fun subeLaCopiaCifradaALaCarpetaDeLaAppConProgresoYFecha() {
        iniciarSesion()
        assertEquals(texto(R.string.cuenta_para_backup, DriveTestUtil.CUENTA), gestor.findViewById<TextView>(R.id.backmTvCuenta).text.toString())
        assertTrue(gestor.findViewById<RadioButton>(R.id.backmRadioBDiario).isChecked)
        // Signing in leaves the diario radio checked and stores the same frequency value that
        // AutoBackupControllerTest names diario.
        assertEquals("fDW1rXCNRtDaXzq", App.loadSetting("fCsAvtxN2tQvfFT"))

        subirCopia()

        // Exactly one folder named "Secure Notes" must exist, and the copy must sit inside it.
        val carpetas = cliente().files().list().setQ("mimeType='$CARPETA'").execute().files
        assertEquals(listOf("Secure Notes"), carpetas.map { it.name })
        val copia = copias().single()
        // The name template gets the note count 2 and the extension jsn.
        assertEquals(texto(R.string.plantilla_nombre_archivo_backup, "2", "jsn"), copia.name)
        assertEquals(listOf(carpetas[0].id), copia.parents)
        assertEquals(mapOf("datJSNGD" to "2"), copia.appProperties)
        assertEquals(texto(R.string.descripcion_archivo_backup), copia.description)
        val contenido = cliente().files().get(copia.id).executeMediaAsInputStream().reader().readText()
        // The content begins with a fixed header, and the plain note name "Compra" must not appear
        // in it.
        assertTrue(contenido.startsWith("JSN0000000002000000000002$"))
        assertTrue(!contenido.contains("Compra"))

        // The progress text is searched across every dialog shown. single() requires that just one
        // dialog showed it, and its final text reads 100%.
        val progreso = ShadowDialog.getShownDialogs().mapNotNull { d -> d.window?.decorView?.let { buscar(it, TextView::class.java) { v -> v.text.startsWith(texto(R.string.subiendo_archivo)) } } }
        assertEquals("${texto(R.string.subiendo_archivo)} (100%)", progreso.single().text.toString())
        assertEquals(copia.createdTime.value.toString(), App.loadSetting("fUcSnC8vNToGTNy"))
        // The last-copy label is checked only after the focus callback, which the test calls by
        // hand.
        gestor.onWindowFocusChanged(true)
        assertEquals(texto(R.string.backup_ultima_copia, DateFormatter.formatMediumDateTime(Date(copia.createdTime.value))),
                gestor.findViewById<TextView>(R.id.backmTvUltimaCopia).text.toString())
    }

    @Test
    fun soloSeConservanLasSeisCopiasMasRecientes() {
        val drive = cliente()
        // A folder with six old files is created before sign-in, so the upload makes seven.
        val carpeta = drive.files().create(File().setName("Secure Notes").setMimeType(CARPETA).setParents(listOf("root"))).execute()
        val antiguas = (1..6).map {
            drive.files().create(File().setName("antigua_$it.jsn").setParents(listOf(carpeta.id)), ByteArrayContent.fromString("text/plain", "x")).execute().id
        }
        iniciarSesion()
        pulsarDialogo(DialogInterface.BUTTON_NEGATIVE)

        subirCopia()

        // The wait ends when pruning brings the count back down to six.
        esperar { copias().size == 6 }
        val nombres = copias().map { it.name }
        // With copias() in the order this assertion expects, the first old file is gone and the
        // other five keep their order, with the new copy last.
        assertEquals(antiguas.drop(1), copias().take(5).map { it.id })
        assertEquals(texto(R.string.plantilla_nombre_archivo_backup, "2", "jsn"), nombres.last())
    }

    @Test
    fun restauraLaCopiaElegidaDeLaNubeConContrasenaYReemplazo() {
        iniciarSesion()
        subirCopia()
        // The second upload carries three notes, so the two copies differ in count.
        nota("Nueva", "Otra", creada = 5, modificada = 5, accedida = 5)
        BackupManager.noteCount = 3
        subirCopia()

        clic(R.id.backmTvDescagarCopiaNube)
        // Waits for the version dialog, recognised by its "select another version" link.
        esperar { dialogoVisible()?.let { d -> d.window?.decorView?.let { buscar(it, TextView::class.java) { v -> v.text == texto(R.string.seleccionar_otra_version) } } } != null }
        val (vieja, nueva) = copias()
        // Each detail line is built from the creation date, the note count and the size formatted
        // by tamano.
        val detalle = { f: File, n: Int -> texto(R.string.google_drive_detalles_archivo, DateFormatter.formatMediumDateTime(Date(f.createdTime.value)), n.toString(), tamano(f.getSize())) }
        val versiones = dialogoVisible()!!
        // The dialog first offers the newest copy, with 3 notes.
        assertTrue(buscar(versiones.window!!.decorView, TextView::class.java) { it.text.toString() == detalle(nueva, 3) } != null)
        buscar(versiones.window!!.decorView, TextView::class.java) { it.text == texto(R.string.seleccionar_otra_version) }!!.performClick()
        val lista = ShadowDialog.getLatestDialog() as AlertDialog
        // The full list shows the older copy first, then the newer.
        assertEquals(listOf(detalle(vieja, 2), detalle(nueva, 3)), (0 until lista.listView.adapter.count).map { lista.listView.adapter.getItem(it).toString() })
        // Choosing item 0 restores the older, two-note copy.
        shadowOf(lista).clickOnItem(0)

        esperar { (dialogoVisible() as? AlertDialog)?.let { buscar(it.window!!.decorView, TextInputEditText::class.java) } != null }
        val clave = dialogoVisible() as AlertDialog
        buscar(clave.window!!.decorView, TextInputEditText::class.java)!!.setText("Secreto#1")
        clave.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The replace option is found by its content description, since the test uses no label
        // text for it.
        esperar { dialogoVisible()?.window?.decorView?.let { buscar(it, RadioButton::class.java) { b -> b.contentDescription == "rbRemplazar" } } != null }
        buscar(dialogoVisible()!!.window!!.decorView, RadioButton::class.java) { it.contentDescription == "rbRemplazar" }!!.performClick()
        pulsarDialogo()
        esperar { ShadowToast.getTextOfLatestToast() == texto(R.string.restauracion_exitosa) }

        // Replacing with the older copy leaves only the two original notes, so "Nueva" is gone.
        assertEquals(listOf("Compra", "Idea"), notas())
    }

    @Test
    fun conMasCopiasQueUnaPaginaLaVersionPorDefectoEsLaMasReciente() {
        val drive = cliente()
        val carpeta = drive.files().create(File().setName("Secure Notes").setMimeType(CARPETA).setParents(listOf("root"))).execute()
        (1..101).forEach {
            drive.files().create(File().setName("copia_$it.jsn").setParents(listOf(carpeta.id)).setAppProperties(mapOf("datJSNGD" to "$it")),
                    ByteArrayContent.fromString("text/plain", "x")).execute()
        }
        iniciarSesion()
        pulsarDialogo(DialogInterface.BUTTON_NEGATIVE)

        clic(R.id.backmTvDescagarCopiaNube)
        esperar { dialogoVisible()?.let { d -> d.window?.decorView?.let { buscar(it, TextView::class.java) { v -> v.text == texto(R.string.seleccionar_otra_version) } } } != null }
        // Reads back the server's creation time for the newest copy to build the expected detail.
        val ultima = cliente().files().list().setQ("name = 'copia_101.jsn'").setFields("files(createdTime)").execute().files.single()
        // Expects count 101 and a size of 1 byte, the single "x" written.
        val detalle = texto(R.string.google_drive_detalles_archivo, DateFormatter.formatMediumDateTime(Date(ultima.createdTime.value)), "101", tamano(1L))
        // The newest copy is offered by default even though it lies beyond the first page.
        assertTrue(buscar(dialogoVisible()!!.window!!.decorView, TextView::class.java) { it.text.toString() == detalle } != null)
    }

    /** Rotating the sign-in screen recreates AuxiliarGoogleSignIn: the chosen account still arrives. */
    @Test
    fun girarElInicioDeSesionNoPierdeLaCuentaElegida() {
        clic(R.id.backmBtSeleccionarCuenta)
        // The helper is built from the intent that BackupManager started.
        val auxiliar = Robolectric.buildActivity(AuxiliarGoogleSignIn::class.java, shadowOf(gestor).nextStartedActivity).setup()
        // The sign-in request the helper started for a result.
        val pedido = shadowOf(auxiliar.get()).nextStartedActivityForResult
        auxiliar.recreate()
        // After recreation, the helper must not start that request a second time. The sequence
        // drains the queue until it is empty.
        assertTrue(generateSequence { shadowOf(auxiliar.get()).nextStartedActivityForResult }.none { it.intent.component == pedido.intent.component })

        val pantalla = Robolectric.buildActivity(SignInActivity::class.java, pedido.intent).setup().get()
        // The sign-in screen's result is delivered to the recreated helper, not the original one.
        shadowOf(auxiliar.get()).receiveResult(pedido.intent, shadowOf(pantalla).resultCode, shadowOf(pantalla).resultIntent)
        // The account label must still update from that result.
        esperar { gestor.findViewById<TextView>(R.id.backmTvCuenta).text.toString() == texto(R.string.cuenta_para_backup, DriveTestUtil.CUENTA) }
    }

    @Test
    fun nuncaPideConfirmarYCambiarCuentaCierraLaSesion() {
        iniciarSesion()
        subirCopia()

        // Choosing never asks for confirmation; the negative button keeps daily checked and its
        // stored value.
        clic(R.id.backmRadioBNunca)
        assertEquals(texto(R.string.mensaje_confirmacion_desactivar_backup_auto), mensaje())
        pulsarDialogo(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(gestor.findViewById<RadioButton>(R.id.backmRadioBDiario).isChecked)
        assertEquals("fDW1rXCNRtDaXzq", App.loadSetting("fCsAvtxN2tQvfFT"))
        clic(R.id.backmRadioBNunca)
        pulsarDialogo()
        // Confirming stores the value that AutoBackupControllerTest's first rule case finds never
        // due.
        assertEquals("fN4K7hnZjBAB5MP", App.loadSetting("fCsAvtxN2tQvfFT"))

        clic(R.id.backmTvCambiarCuenta)
        assertEquals(texto(R.string.backup_confirmar_cerrar_sesion), mensaje())
        pulsarDialogo()
        // After sign-out the configuration layout is gone.
        assertEquals(View.GONE, gestor.findViewById<View>(R.id.backmLayoutNubeConfiguracion).visibility)
        // The last-copy setting goes back to the same value that copia() resets it to, and the
        // label shows "not available".
        assertEquals("dEo4eiITQ448RMZ", App.loadSetting("fUcSnC8vNToGTNy"))
        assertEquals(texto(R.string.backup_ultima_copia, texto(R.string.no_disponible_abreviado)), gestor.findViewById<TextView>(R.id.backmTvUltimaCopia).text.toString())
        // Changing account starts AuxiliarGoogleSignIn again. peek leaves that intent queued for
        // elegirCuenta.
        assertEquals(AuxiliarGoogleSignIn::class.java.name, shadowOf(gestor).peekNextStartedActivity().component!!.className)
        // With this property cleared, elegirCuenta ends without an account: the select button
        // shows again and the snackbar asks for one.
        System.clearProperty(com.google.android.gms.auth.api.signin.GoogleSignIn.ACCOUNT_PROPERTY)
        elegirCuenta(gestor)
        assertEquals(View.VISIBLE, gestor.findViewById<Button>(R.id.backmBtSeleccionarCuenta).visibility)
        assertEquals(texto(R.string.backup_mensaje_cuenta_requerida), gestor.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString())
    }
}
