/*
 * Drives EditorNotas under Robolectric. Each test sets the editor's static mode fields, and
 * PrincipalState.noteId for an existing note, then builds the activity and waits for the
 * RichEditorFragment's WebView. It then plays the page through the bridge and clicks the editor's
 * views. Results are checked by reading the note table and decrypting each row, so the waits poll
 * storage rather than the screen. Static state that the editor shares with Principal and
 * RecepcionInformacion is reset before each test and read back afterwards as the editor's output.
 * The last tests start from Principal or a share intent and build the editor from the intent those
 * screens started.
 */
package com.cytabex.securenotes.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.cytabex.richeditor.RichEditor
import com.cytabex.richeditor.RichEditorFragment
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds.ViewIds
import com.cytabex.securenotes.activities.CuentaTestUtil.enSegundoPlano
import com.cytabex.securenotes.activities.CuentaTestUtil.esperar
import com.cytabex.securenotes.activities.CuentaTestUtil.esperarCargaDeUsuario
import com.cytabex.securenotes.activities.CuentaTestUtil.pulsarDialogo
import com.cytabex.securenotes.activities.CuentaTestUtil.sinPremium
import com.cytabex.securenotes.activities.principal.NotasTestUtil
import com.cytabex.securenotes.activities.principal.NotasTestUtil.SI
import com.cytabex.securenotes.activities.principal.NotasTestUtil.buscar
import com.cytabex.securenotes.activities.principal.NotasTestUtil.filas
import com.cytabex.securenotes.activities.principal.NotasTestUtil.nota
import com.cytabex.securenotes.activities.principal.NotasTestUtil.notasEnPapelera
import com.cytabex.securenotes.activities.principal.NotasTestUtil.pulsarTexto
import com.cytabex.securenotes.activities.principal.NotasTestUtil.textos
import com.cytabex.securenotes.activities.principal.NotasTestUtil.ultimaVentana
import com.cytabex.securenotes.activities.principal.NotasTestUtil.usuarioRegistrado
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.activities.principal.PrincipalState
import com.cytabex.securenotes.basedatos.modelos.Categoria
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import com.cytabex.securenotes.facturacionintegrada.activities.ComprarSuscripcion
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The note editor as Principal, NotesAdapter and a shared text open it; the page is played by its bridge. */
@RunWith(RobolectricTestRunner::class)
class EditorNotasTest {

    /**
     * Stays null in tests that never build an editor, such as the shared-HTML test, so cerrar
     * skips destroy for them.
     */
    private var controlador: ActivityController<EditorNotas>? = null
    private lateinit var editorNotas: EditorNotas
    /**
     * Looked up by the tag "editor" on every read; `as?` gives null until the fragment is
     * attached, which is what abrir waits on.
     */
    private val fragmento get() = editorNotas.supportFragmentManager.findFragmentByTag("editor") as? RichEditorFragment
    private val editor get() = fragmento!!.editor
    /**
     * The object the editor registered as the page's JavaScript interface; calling onChange,
     * onReady or onSearch on it stands in for events coming from the page.
     */
    private val puente get() = shadowOf(editor).getJavascriptInterface("RichEditorBridge") as RichEditor.Bridge
    /**
     * The last script the editor sent to the page, used to check the RE.* calls that searching
     * makes.
     */
    private val ultimoJs get() = shadowOf(editor).lastEvaluatedJavascript
    private val nombre get() = editorNotas.findViewById<EditText>(R.id.editorEtNombreNota)
    private val categoria get() = editorNotas.findViewById<AutoCompleteTextView>(R.id.editorEtCategoria)
    private fun <T : View> vista(id: Int): T = editorNotas.findViewById(id)

    @Before
    fun preparar() {
        // Static values survive from one test to the next, so the premium flag, the open-note ids
        // and any shared text are cleared here before each run.
        usuarioRegistrado()
        App.premiumUser = false
        EditorNotas.openIds.clear()
        RecepcionInformacion.pendingText = null
    }

    @After
    fun cerrar() {
        controlador?.destroy()
        sinPremium()
    }

    /**
     * The static modes must be set before buildActivity, because setup() runs onCreate right away.
     * mode 0 is a new note and 1 an existing one; editMode 2 opens in view mode and 3 in edit
     * mode.
     */
    private fun abrir(nueva: Boolean, enVista: Boolean = false, intent: Intent? = null) {
        EditorNotas.mode = if (nueva) 0 else 1
        EditorNotas.editMode = if (enVista) 2 else 3
        controlador = Robolectric.buildActivity(EditorNotas::class.java, intent).setup()
        editorNotas = controlador!!.get()
        // setup() returns before the fragment creates its WebView, so the tests wait for it before
        // touching the page.
        esperar { fragmento?.editor != null }
    }

    private fun pulsar(id: Int) {
        vista<View>(id).performClick()
        // Runs the work the click posted to the main looper, so asserts made right after the click
        // see its effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Opens the editor's menu button, then clicks the entry with that string in the most recently
     * shown window.
     */
    private fun menu(texto: Int) {
        pulsar(R.id.editorBtMenu)
        pulsarTexto(ultimaVentana(), editorNotas.getString(texto))
    }

    /**
     * Returns the rows as stored, still encrypted; the test at the new-note save relies on that to
     * show the content is not kept as plain text.
     */
    private fun notas(): List<Nota> = enSegundoPlano { App.baseDatos.getNotaDao().getAllNotas() }

    /**
     * Polls until some decrypted note satisfies the condition and returns that note; a temporary
     * copy is matched by id -1 and a saved note by its name or id.
     */
    private fun esperarNota(condicion: (Nota) -> Boolean): Nota {
        var encontrada: Nota? = null
        esperar { encontrada = notas().map { it.copy().desencriptar() }.firstOrNull(condicion); encontrada != null }
        return encontrada!!
    }

    @Test
    fun unaNotaNuevaSinNombreSeGuardaCifradaConElInicioDelTextoComoNombre() {
        abrir(nueva = true)
        val texto = "Comprar pan, leche y huevos. ".repeat(4)
        // The page reports its HTML through the bridge; the name field stays empty, so the name
        // comes from the text.
        puente.onChange("<p>$texto</p>")
        categoria.setText("  recetas ")
        pulsar(R.id.editorBtGuardarInfo)

        val guardada = esperarNota { it.id != -1L }
        // The text is 4 × 29 = 116 characters; trim drops the final space to leave 115, and the
        // name is the first 80 of those followed by "...". The category "  recetas " is stored
        // trimmed and capitalised as "Recetas".
        assertEquals(texto.trim().substring(0, 80) + "...", guardada.nombre)
        assertEquals("<p>$texto</p>", guardada.contenido)
        assertEquals("Recetas", guardada.categoria)
        // The raw row's content differs from the plain HTML, so the note was encrypted before it
        // was written.
        assertNotEquals("<p>$texto</p>", notas().single { it.id == guardada.id }.contenido)
        // Saving with a category also adds that category, once, to the category table.
        assertEquals(listOf("Recetas"), enSegundoPlano { App.baseDatos.getCategoriaDao().getAllEntries() }.map { it.decryptData().nombre })
        // What Principal reads to list the new note, and the list of notes open in an editor
        assertEquals(2, PrincipalState.pendingAction)
        assertEquals(guardada.id, PrincipalState.noteId)
        assertTrue(EditorNotas.getOpenNoteIds().contains(guardada.id))
    }

    @Test
    fun unaNotaGuardadaSeAbreEnVistaPasaAEdicionSeActualizaYAtrasPideGuardar() {
        // This setting is stored as SI before the editor opens.
        App.saveSetting("mBeV4bnPKUa2ScS", SI)
        // The helper stores the note with the content "<p>Texto de Lista</p>", which the waits
        // below expect; noteId tells the editor which note to load in mode 1.
        val id = nota("Lista", "Casa", 1, 1, 1)
        PrincipalState.noteId = id
        abrir(nueva = false, enVista = true)
        // In view mode the name field is disabled and loses its key listener, so it cannot be
        // typed into.
        esperar { editor.html == "<p>Texto de Lista</p>" && nombre.text.toString() == "Lista" && !nombre.isEnabled }
        assertNull(nombre.keyListener)
        assertEquals("Casa", categoria.text.toString())

        // The edit button enables the name field and then hides itself.
        pulsar(R.id.editorFabEditarNota)
        assertTrue(nombre.isEnabled)
        assertNotNull(nombre.keyListener)
        assertEquals(View.GONE, vista<FloatingActionButton>(R.id.editorFabEditarNota).visibility)
        nombre.setText("Lista 2")
        puente.onChange("<p>Pan</p>")
        pulsar(R.id.editorBtGuardarInfo)
        val guardada = esperarNota { it.nombre == "Lista 2" }
        assertEquals(id, guardada.id)
        assertEquals("<p>Pan</p>", guardada.contenido)
        // Saving an existing note updates its row under the same id and adds no second note.
        assertEquals(1, notas().size)
        assertEquals(1, PrincipalState.pendingAction)

        // Saved, the editor is back in view mode; a later change is not lost on Back
        esperar { !nombre.isEnabled }
        puente.onChange("<p>Pan y sal</p>")
        // A change not yet saved makes Back show a dialog instead of finishing.
        editorNotas.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(editorNotas.isFinishing)
        // The negative button closes the editor without saving, so the stored content stays the
        // earlier "<p>Pan</p>".
        pulsarDialogo(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(editorNotas.isFinishing)
        assertEquals("<p>Pan</p>", esperarNota { it.id == id }.contenido)
    }

    @Test
    fun alPausarQuedaUnaCopiaTemporalOSeGuardaLaNotaSiElAutoguardadoEstaActivo() {
        // The copy's 30 s period, made short so that it also writes while the editor is paused
        val periodo = EditorNotas::class.java.getDeclaredField("autoSaveTempValue").apply { isAccessible = true }
        // The field is static, so it is set with a null receiver. At 200 ms the copy is written
        // several times within the 600 ms sleep below, and the finally block puts back 30000.
        periodo.setLong(null, 200L)
        try {
            abrir(nueva = true)
            nombre.setText("Idea")
            categoria.setText("casa")
            puente.onChange("<p>Idea</p>")
            controlador!!.pause()
            // Paused, the fields are emptied for the recent-apps screen; the copy keeps what they held
            assertEquals("", nombre.text.toString())
            Thread.sleep(600)
            // The temporary copy is stored with id -1, unlike a saved note, and keeps the name,
            // the capitalised category and the content from before the pause.
            val copia = esperarNota { it.id == -1L }
            assertEquals(listOf("Idea", "Casa", "<p>Idea</p>"), listOf(copia.nombre, copia.categoria, copia.contenido))
            // The pause also leaves this setting at SI.
            assertEquals(SI, App.loadSetting("eNDUKrss9CKKYow"))
        } finally {
            periodo.setLong(null, 30000L)
        }
        // Destroyed here because cerrar only destroys the last controller, and abrir replaces it
        // next.
        controlador!!.destroy()

        // With this setting at SI, the pause writes a real note with its own id instead of a copy
        // with id -1.
        App.saveSetting("gNaNt663HvqMoSn", SI)
        abrir(nueva = true)
        nombre.setText("Borrador")
        puente.onChange("<p>Otra idea</p>")
        controlador!!.pause()
        val guardada = esperarNota { it.nombre == "Borrador" }
        assertNotEquals(-1L, guardada.id)
        assertEquals("<p>Otra idea</p>", guardada.contenido)
    }

    @Test
    fun laCategoriaSeEligeDeLasGuardadasOSeCreaYSeGuardaConLaNota() {
        // The categories are stored encrypted before the editor opens, so the field's suggestions
        // load them.
        enSegundoPlano { listOf("Casa", "Trabajo").forEach { App.baseDatos.getCategoriaDao().insertEntry(Categoria(it).encryptData()) } }
        abrir(nueva = true)
        esperar { categoria.adapter?.count == 2 }

        pulsar(R.id.editorBtSeleccionarCategoria)
        var dialogo = ShadowDialog.getLatestDialog()
        val lista = buscar(dialogo.window!!.decorView, RecyclerView::class.java)!!
        // The query "trab" leaves only "Trabajo" in the list, although it differs in case and
        // length.
        buscar(dialogo.window!!.decorView, SearchView::class.java)!!.setQuery("trab", false)
        val filas = filas(lista)
        assertEquals(listOf("Trabajo"), filas.map { it.findViewById<TextView>(R.id.elcTvCategoria).text.toString() })
        // Choosing a row fills the category field and closes the picker.
        filas[0].performClick()
        assertEquals("Trabajo", categoria.text.toString())
        assertFalse(dialogo.isShowing)

        pulsar(R.id.editorBtSeleccionarCategoria)
        dialogo = ShadowDialog.getLatestDialog()
        // The dialog's field for a new category starts with the current category, "Trabajo".
        val nueva = buscar(dialogo.window!!.decorView, EditText::class.java) { it.contentDescription == "etNuevaCategoria" }!!
        assertEquals("Trabajo", nueva.text.toString())
        nueva.setText("viajes")
        pulsarDialogo()
        // The field keeps the text as typed; it is only capitalised to "Viajes" when the note is
        // saved.
        assertEquals("viajes", categoria.text.toString())

        nombre.setText("Billetes")
        puente.onChange("<p>Tren</p>")
        pulsar(R.id.editorBtGuardarInfo)
        assertEquals("Viajes", esperarNota { it.nombre == "Billetes" }.categoria)
        esperar { enSegundoPlano { App.baseDatos.getCategoriaDao().getAllEntries() }.map { it.decryptData().nombre }.contains("Viajes") }
    }

    @Test
    fun laBusquedaEsSoloPremiumYMuestraLoQueLaPaginaEncuentra() {
        abrir(nueva = true)
        // The page reports it is ready before the search entry is used.
        puente.onReady()
        menu(R.string.buscar_texto)
        // Without premium, the search entry starts the purchase screen and leaves the search bar
        // hidden.
        assertEquals(ComprarSuscripcion::class.java.name, shadowOf(editorNotas).nextStartedActivity.component!!.className)
        assertEquals(View.GONE, vista<View>(R.id.editorBarraBusqueda).visibility)

        // Back from the purchase screen, now premium, this editor opens the search
        App.premiumUser = true
        // pause then resume mimics coming back from the purchase screen; with premiumUser now
        // true, resume opens the search bar.
        controlador!!.pause().resume()
        assertEquals(View.VISIBLE, vista<View>(R.id.editorBarraBusqueda).visibility)
        vista<EditText>(R.id.editorEtBusqueda).setText("pan")
        // Each change to the search text is sent to the page as RE.search with the text quoted.
        assertEquals("RE.search(\"pan\");", ultimoJs)
        // The page reports its result as "2/5"; the editor shows it and enables both navigation
        // buttons.
        puente.onSearch("2/5")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2/5", vista<TextView>(R.id.editorTvResultadosBusqueda).text.toString())
        assertTrue(vista<View>(R.id.editorBtResultadoAnterior).isEnabled && vista<View>(R.id.editorBtSiguienteResultado).isEnabled)
        pulsar(R.id.editorBtSiguienteResultado)
        assertEquals("RE.findNext();", ultimoJs)

        // With the search open, Back only closes it and tells the page to clear the search; the
        // editor stays open.
        editorNotas.onBackPressed()
        assertEquals(View.GONE, vista<View>(R.id.editorBarraBusqueda).visibility)
        assertEquals("RE.clearSearch();", ultimoJs)
        assertFalse(editorNotas.isFinishing)
    }

    @Test
    fun elMenuComparteMuestraLaInformacionAbreLaAyudaYEnviaLaNotaALaPapelera() {
        val id = nota("Lista", "Casa", 1, 1, 1)
        PrincipalState.noteId = id
        abrir(nueva = false)
        esperar { editor.html == "<p>Texto de Lista</p>" }

        menu(R.string.compartir)
        // The share intent may be started after posted work runs, so the test waits until one is
        // queued.
        esperar { shadowOf(editorNotas).peekNextStartedActivity() != null }
        // Sharing starts a chooser wrapping the send intent; its text is the name, a blank line,
        // then the content as plain text.
        val compartido = shadowOf(editorNotas).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Lista\n\nTexto de Lista", compartido.getStringExtra(Intent.EXTRA_TEXT)!!.trim())

        menu(R.string.informacion)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        menu(R.string.ayuda)
        val ayuda = shadowOf(editorNotas).nextStartedActivity
        assertEquals(AyudaGeneral::class.java.name, ayuda.component!!.className)
        // Help opens AyudaGeneral with an "ayudaBundle" extra.
        assertNotNull(ayuda.getBundleExtra("ayudaBundle"))

        menu(R.string.eliminar)
        // Confirming the delete finishes the editor, moves the note to the bin, and leaves
        // pendingAction 4 with the note's id in PrincipalState.
        pulsarDialogo()
        esperar { editorNotas.isFinishing }
        assertEquals(listOf("Lista"), notasEnPapelera())
        assertEquals(4, PrincipalState.pendingAction)
        assertEquals(id, PrincipalState.noteId)
    }

    @Test
    fun conAutoguardadoUnaNotaEliminadaDesdeElEditorQuedaEnLaPapelera() {
        App.saveSetting("gNaNt663HvqMoSn", SI)
        PrincipalState.noteId = nota("Lista", "Casa", 1, 1, 1)
        abrir(nueva = false)
        esperar { editor.html == "<p>Texto de Lista</p>" }
        menu(R.string.eliminar)
        pulsarDialogo()
        esperar { editorNotas.isFinishing }
        // The finishing editor pauses: no autosave brings the note back
        controlador!!.pause()
        assertEquals(4, PrincipalState.pendingAction)
        esperarCargaDeUsuario()
        assertEquals(listOf("Lista"), notasEnPapelera())
    }

    @Test
    fun enUnaNotaNuevaElNombreYGuardarRespondenAntesDeTocarElTexto() {
        abrir(nueva = true)
        esperar { nombre.isEnabled }
        assertTrue(vista<View>(R.id.editorBtAtras).isEnabled)
        nombre.setText("Fontanero")
        // checkedPerformClick fails unless the button is shown and enabled, so saving works before
        // the page reports any change; the saved content is "".
        shadowOf(vista<View>(R.id.editorBtGuardarInfo)).checkedPerformClick()
        assertEquals("", esperarNota { it.nombre == "Fontanero" }.contenido)
    }

    @Test
    fun unaNotaAbiertaTrasLaCompraDelCajonConPremiumSeAbreSinLaBusqueda() {
        nota("Lista", "Casa", 1, 1, 1)
        val lista = NotasTestUtil.abrir(Principal::class.java)
        val principal = lista.get()
        // The drawer's premium entry starts the purchase screen, which is then built from that
        // intent.
        principal.findViewById<NavigationView>(R.id.prinNavHeaderMenu).menu.performIdentifierAction(R.id.menPremium, 0)
        // The purchase is queued before the purchase screen is set up; after setup the user is
        // premium and that screen has finished.
        BillingClient.purchases.add(Purchase("actualizacion_premium.2", "GPA.1", 1L))
        // Principal is paused while the purchase screen is on top and resumed only after that
        // screen is destroyed.
        lista.pause()
        val compra = Robolectric.buildActivity(ComprarSuscripcion::class.java, shadowOf(principal).nextStartedActivity).setup()
        assertTrue(App.premiumUser && compra.get().isFinishing)
        compra.pause().stop().destroy()
        lista.resume()
        val filas = principal.findViewById<RecyclerView>(R.id.conRVLista)
        esperar { textos(filas, ViewIds.elnTvNombreNota) == listOf("Lista") }
        filas(filas)[0].performClick()
        // The editor is built from the intent that the row click started, not through abrir.
        controlador = Robolectric.buildActivity(EditorNotas::class.java, shadowOf(principal).nextStartedActivity).setup()
        editorNotas = controlador!!.get()
        esperar { fragmento?.editor?.html == "<p>Texto de Lista</p>" }
        // Even for a premium user, opening a note this way leaves the search bar hidden.
        assertEquals(View.GONE, vista<View>(R.id.editorBarraBusqueda).visibility)
    }

    @Test
    fun unTextoCompartidoAbreElEditorConEseTextoComoNotaNueva() {
        val recepcion = Robolectric.buildActivity(RecepcionInformacion::class.java,
                Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Pan\r\nLeche")).setup().get()
        assertTrue(recepcion.isFinishing)
        val intent = shadowOf(recepcion).nextStartedActivity
        assertEquals(EditorNotas::class.java.name, intent.component!!.className)
        assertEquals(0, EditorNotas.mode)
        assertEquals(3, EditorNotas.editMode)

        controlador = Robolectric.buildActivity(EditorNotas::class.java, intent).setup()
        editorNotas = controlador!!.get()
        // "\r\n" in the shared text becomes "<br>" in the page, and the editor takes the pending
        // text, leaving it null.
        esperar { fragmento?.editor?.html == "Pan<br>Leche" }
        assertNull(RecepcionInformacion.pendingText)
        assertTrue(Principal.recargarNotas)
        pulsar(R.id.editorBtGuardarInfo)
        // The name is taken from the text with the line break turned into a space: "Pan Leche".
        assertEquals("Pan<br>Leche", esperarNota { it.nombre == "Pan Leche" }.contenido)
    }

    @Test
    fun unHtmlCompartidoLlegaComoTextoYUnoVacioNoAbreElEditor() {
        val html = Robolectric.buildActivity(RecepcionInformacion::class.java,
                Intent(Intent.ACTION_SEND).setType("text/html").putExtra(Intent.EXTRA_TEXT, "<b>Hola</b> mundo")).setup().get()
        assertEquals(EditorNotas::class.java.name, shadowOf(html).nextStartedActivity.component!!.className)
        // Shared HTML is kept only as its text, so "<b>Hola</b> mundo" becomes "Hola mundo".
        assertEquals("Hola mundo", RecepcionInformacion.pendingText)

        // No editor was built to take the pending text, so it is cleared here before the next
        // share.
        RecepcionInformacion.pendingText = null
        val vacia = Robolectric.buildActivity(RecepcionInformacion::class.java,
                Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "  ")).setup().get()
        // Text that is only spaces finishes the screen without starting the editor or keeping any
        // text.
        assertTrue(vacia.isFinishing)
        assertNull(shadowOf(vacia).nextStartedActivity)
        assertNull(RecepcionInformacion.pendingText)
    }
}
