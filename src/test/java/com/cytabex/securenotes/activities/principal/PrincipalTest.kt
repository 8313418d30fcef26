/*
 * Robolectric tests that drive the Principal note list from start to finish. Each test seeds a
 * registered user and notes through NotasTestUtil, opens the activity, then acts through rows, the
 * toolbar search, the side menu, popups, dialogs and snackbars. It asserts on the note names read
 * back from the RecyclerView. All helpers read the lateinit principal field, so iniciar (or an
 * explicit abrir) must run before any of them. Editor launches are checked by draining the
 * shadow's started-activity queue and reading the static fields on PrincipalState and EditorNotas.
 */
package com.cytabex.securenotes.activities.principal

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds.ViewIds
import com.cytabex.securenotes.activities.CuentaTestUtil.esperar
import com.cytabex.securenotes.activities.CuentaTestUtil.pulsarDialogo
import com.cytabex.securenotes.activities.EditorNotas
import com.cytabex.securenotes.activities.principal.NotasTestUtil.abrir
import com.cytabex.securenotes.activities.principal.NotasTestUtil.buscar
import com.cytabex.securenotes.activities.principal.NotasTestUtil.fila
import com.cytabex.securenotes.activities.principal.NotasTestUtil.nota
import com.cytabex.securenotes.activities.principal.NotasTestUtil.notasEnPapelera
import com.cytabex.securenotes.activities.principal.NotasTestUtil.pulsarTexto
import com.cytabex.securenotes.activities.principal.NotasTestUtil.snackbar
import com.cytabex.securenotes.activities.principal.NotasTestUtil.textos
import com.cytabex.securenotes.activities.principal.NotasTestUtil.ultimaVentana
import com.cytabex.securenotes.activities.principal.NotasTestUtil.usuarioRegistrado
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PrincipalTest {

    /**
     * Reassigned by every call to iniciar, so a test that opens the screen twice works on the
     * newest activity. Reading it before the first assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var principal: Principal
    /**
     * A getter rather than a stored value, so each access looks the view up in whichever activity
     * principal holds at that moment.
     */
    private val lista get() = principal.findViewById<RecyclerView>(R.id.conRVLista)
    /**
     * Names in adapter order, which is the order the sorting and filtering assertions compare. An
     * empty list means no rows are bound.
     */
    private fun nombres() = textos(lista, ViewIds.elnTvNombreNota)
    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
     */
    private fun visible(id: Int) = principal.findViewById<View>(id).visibility == View.VISIBLE

    private fun iniciar() {
        // abrir returns a controller and get() takes its activity. The notes load asynchronously,
        // so the next line waits for them.
        principal = abrir(Principal::class.java).get()
        // The progress bar hiding marks the end of loading. Without this wait, nombres() could
        // read an empty list.
        esperar { !visible(R.id.conPBCargando) }
    }

    /** Alfa, Beta and Gama: each criterion gives them another order. */
    private fun tresNotas(): List<Long> = listOf(
            nota("Alfa", "c", creada = 3, modificada = 1, accedida = 2),
            nota("Beta", "b", creada = 1, modificada = 3, accedida = 1),
            nota("Gama", "a", creada = 2, modificada = 2, accedida = 3))

    private fun menuLateral(id: Int) {
        // performIdentifierAction runs the item's handler as if tapped, without opening the
        // drawer. Idling the main looper then runs whatever the handler posted, such as showing a
        // dialog.
        principal.findViewById<NavigationView>(R.id.prinNavHeaderMenu).menu.performIdentifierAction(id, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun ultimoEditor(): Boolean {
        // nextStartedActivity removes the intent it returns, so the loop empties the queue and
        // reports only whether the last launch targeted EditorNotas. Because the queue ends up
        // empty, the next call sees only new launches. If nothing was started, the result is
        // false.
        var intent = shadowOf(principal).nextStartedActivity
        var editor = false
        while (intent != null) {
            editor = intent.component?.className == EditorNotas::class.java.name
            intent = shadowOf(principal).nextStartedActivity
        }
        return editor
    }

    @Test
    fun listaLasNotasActivasDescifradasEnElOrdenGuardado() {
        // The expected Gama, Beta, Alfa differs from the default Alfa, Beta, Gama, which shows
        // that the order saved for this user is read and applied on load.
        usuarioRegistrado(criterio = "mOneie9Iw21JTm4l", modo = "mDwt92MFmECdqPu")
        tresNotas()
        // The note with eliminada = 1 must not appear, so only three names are listed.
        nota("Borrada", "x", 1, 1, 1, eliminada = 1)
        iniciar()
        assertEquals(listOf("Gama", "Beta", "Alfa"), nombres())
        // The category is shown decrypted, "a" for Gama.
        assertEquals("a", fila(lista, ViewIds.elnTvNombreNota, "Gama").findViewById<TextView>(ViewIds.elnTvCategoria).text.toString())
        assertFalse(visible(R.id.conTvMensajeSinNotas))
    }

    @Test
    fun ordenarPorElDialogoGuardaYAplicaCadaCriterioEnLaDireccionElegida() {
        usuarioRegistrado()
        tresNotas()
        iniciar()
        // With no order chosen, the names are ascending.
        assertEquals(listOf("Alfa", "Beta", "Gama"), nombres())
        // Traced from tresNotas: creada Alfa 3, Gama 2, Beta 1 gives newest first Alfa, Gama,
        // Beta; modificada gives Beta, Gama, Alfa; accedida gives Gama, Alfa, Beta. Category
        // ascending a, b, c gives Gama, Beta, Alfa. The last case returns to name ascending, and
        // it decides the settings asserted after the loop.
        val casos = listOf(
                Triple(R.string.nombre, R.string.descendente, listOf("Gama", "Beta", "Alfa")),
                Triple(R.string.categoria, R.string.ascendente, listOf("Gama", "Beta", "Alfa")),
                Triple(R.string.fecha_creacion, R.string.recientes_a_antiguas, listOf("Alfa", "Gama", "Beta")),
                Triple(R.string.fecha_creacion, R.string.atiguas_a_recientes, listOf("Beta", "Gama", "Alfa")),
                Triple(R.string.fecha_modificacion, R.string.recientes_a_antiguas, listOf("Beta", "Gama", "Alfa")),
                Triple(R.string.fecha_ultimo_acceso, R.string.recientes_a_antiguas, listOf("Gama", "Alfa", "Beta")),
                Triple(R.string.nombre, R.string.ascendente, listOf("Alfa", "Beta", "Gama")))
        // The positive button closes the dialog, so every case reopens it from the menu.
        for ((criterio, direccion, esperado) in casos) {
            menuLateral(R.id.menOrdenarPor)
            // The latest dialog is the one the menu action just showed, and its decorView is the
            // root that buscar searches.
            val dialogo = ShadowDialog.getLatestDialog().window!!.decorView
            // buscar returns null when no radio button has that label, so !! fails the test right
            // here.
            buscar(dialogo, RadioButton::class.java) { it.text == principal.getString(criterio) }!!.performClick()
            buscar(dialogo, RadioButton::class.java) { it.text == principal.getString(direccion) }!!.performClick()
            pulsarDialogo(DialogInterface.BUTTON_POSITIVE)
            // The message names the criterion and direction, so a failure points to its case.
            assertEquals("${principal.getString(criterio)} ${principal.getString(direccion)}", esperado, nombres())
        }
        // After the final name-ascending choice, both settings must hold these values. The values
        // written by earlier cases are not checked.
        assertEquals("mOneie9Iw21JTm4l", App.loadSetting("mOSo3a9vGIll5tl"))
        assertEquals("mAlHimhU46FAG5c", App.loadSetting("tOV0qtkjh6k3CAV"))
    }

    @Test
    fun buscarFiltraPorNombreOCategoriaSinMayusculasResaltaYAvisaSinResultados() {
        usuarioRegistrado()
        // "TRAB" matches "Trabajo pendiente" by name and "Viaje" by its category "trabajo". It
        // matches nothing in Compras or Casa.
        nota("Compras", "Casa", 1, 1, 1)
        nota("Trabajo pendiente", "Oficina", 2, 2, 2)
        nota("Viaje", "trabajo", 3, 3, 3)
        iniciar()
        val busqueda = principal.findViewById<Toolbar>(R.id.abpToolbar).menu.findItem(R.id.accionBuscar).actionView as SearchView

        // The spaces and capitals in the query must not prevent matches. submit = false only
        // changes the text, which is enough to filter.
        busqueda.setQuery(" TRAB ", false)
        // The filter's results are posted, so the looper must run before reading rows.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Trabajo pendiente", "Viaje"), nombres())
        val nombre = fila(lista, ViewIds.elnTvNombreNota, "Trabajo pendiente").findViewById<TextView>(ViewIds.elnTvNombreNota).text as Spanned
        val resaltado = nombre.getSpans(0, nombre.length, BackgroundColorSpan::class.java).single()
        // The highlight spans 0 to 4, exactly "Trab": the trimmed four-letter query, without its
        // spaces. single() also fails if more than one span is set.
        assertEquals(0 to 4, nombre.getSpanStart(resaltado) to nombre.getSpanEnd(resaltado))
        val categoria = fila(lista, ViewIds.elnTvNombreNota, "Viaje").findViewById<TextView>(ViewIds.elnTvCategoria).text
        // Viaje matches by category, so the highlight must fall within the first four characters
        // of its category text.
        assertTrue(categoria is Spanned && categoria.getSpans(0, 4, BackgroundColorSpan::class.java).isNotEmpty())
        assertFalse(visible(R.id.conTvSinResultados))

        busqueda.setQuery("zzz", false)
        shadowOf(Looper.getMainLooper()).idle()
        // No match shows the no-results view and empties the list.
        assertTrue(visible(R.id.conTvSinResultados))
        assertEquals(emptyList<String>(), nombres())

        // An empty query brings back every note in the default name order.
        busqueda.setQuery("", false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Compras", "Trabajo pendiente", "Viaje"), nombres())
    }

    @Test
    fun crearYAbrirNotasLanzanElEditorEnSuModo() {
        usuarioRegistrado()
        // tresNotas returns ids in creation order; the first two are Alfa's and Beta's.
        val (alfa, beta) = tresNotas()
        iniciar()

        principal.findViewById<View>(R.id.abpBtNuevaNota).performClick()
        assertTrue(ultimoEditor())
        // Principal sets these static fields before starting the editor, so the test reads them
        // afterwards. The numbers are the exact values pinned for the new-note path.
        assertEquals(2, PrincipalState.pendingAction)
        assertEquals(0, EditorNotas.mode)
        assertEquals(3, EditorNotas.editMode)

        // The side menu entry must start the editor in the same mode as the button.
        menuLateral(R.id.menNuevaNota)
        assertTrue(ultimoEditor())
        assertEquals(0, EditorNotas.mode)

        // A plain tap opens that row's note, so noteId must equal Alfa's id.
        fila(lista, ViewIds.elnTvNombreNota, "Alfa").performClick()
        assertTrue(ultimoEditor())
        assertEquals(0, PrincipalState.pendingAction)
        assertEquals(alfa, PrincipalState.noteId)
        assertEquals(1, EditorNotas.mode)
        assertEquals(2, EditorNotas.editMode)

        // The row's extra button opens a popup. Choosing "editar" there expects editMode 3, while
        // a plain tap gives 2.
        fila(lista, ViewIds.elnTvNombreNota, "Beta").findViewById<View>(ViewIds.elnBtMas).performClick()
        pulsarTexto(ultimaVentana(), principal.getString(R.string.editar))
        assertTrue(ultimoEditor())
        assertEquals(1, PrincipalState.pendingAction)
        assertEquals(beta, PrincipalState.noteId)
        assertEquals(3, EditorNotas.editMode)
    }

    @Test
    fun eliminarUnaNotaALaPapeleraConDeshacer() {
        usuarioRegistrado()
        tresNotas()
        iniciar()

        // Deleting from the popup removes the row at once.
        fila(lista, ViewIds.elnTvNombreNota, "Beta").findViewById<View>(ViewIds.elnBtMas).performClick()
        pulsarTexto(ultimaVentana(), principal.getString(R.string.eliminar))
        assertEquals(listOf("Alfa", "Gama"), nombres())
        // Undo restores the row, and the trash stays empty. So the note reaches the trash only
        // when the snackbar ends without undo.
        snackbar(principal.findViewById(R.id.abpCLPrincipal), deshacer = true)
        // The restored list appears asynchronously, hence the wait.
        esperar { nombres() == listOf("Alfa", "Beta", "Gama") }
        assertEquals(emptyList<String>(), notasEnPapelera())

        fila(lista, ViewIds.elnTvNombreNota, "Beta").findViewById<View>(ViewIds.elnBtMas).performClick()
        pulsarTexto(ultimaVentana(), principal.getString(R.string.eliminar))
        // Letting the snackbar go without undo is what moves Beta to the trash.
        snackbar(principal.findViewById(R.id.abpCLPrincipal), deshacer = false)
        esperar { notasEnPapelera() == listOf("Beta") }
        assertEquals(listOf("Alfa", "Gama"), nombres())
    }

    @Test
    fun seleccionMultipleEliminaVariasNotasConDeshacer() {
        usuarioRegistrado()
        tresNotas()
        iniciar()

        // A long click enters selection mode with Alfa selected. The later plain tap on Gama adds
        // it, giving a count of 2.
        fila(lista, ViewIds.elnTvNombreNota, "Alfa").performLongClick()
        assertTrue(visible(R.id.conCLSeleccion))
        fila(lista, ViewIds.elnTvNombreNota, "Gama").performClick()
        assertEquals(principal.getString(R.string.notas_seleccionadas, 2), principal.findViewById<TextView>(R.id.conSelTvInfo).text.toString())
        principal.findViewById<View>(R.id.conSelBtEliminar).performClick()
        // The positive button confirms the delete dialog.
        pulsarDialogo(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("Beta"), nombres())
        // The selection bar hides once the deletion is done.
        assertFalse(visible(R.id.conCLSeleccion))
        snackbar(principal.findViewById(R.id.abpCLPrincipal), deshacer = true)
        assertEquals(listOf("Alfa", "Beta", "Gama"), nombres())
        assertEquals(emptyList<String>(), notasEnPapelera())

        // The menu entry enters selection mode with nothing selected, so the three taps select all
        // three notes.
        menuLateral(R.id.menSeleccionMultiple)
        for (nombre in listOf("Alfa", "Beta", "Gama")) fila(lista, ViewIds.elnTvNombreNota, nombre).performClick()
        principal.findViewById<View>(R.id.conSelBtEliminar).performClick()
        pulsarDialogo(DialogInterface.BUTTON_POSITIVE)
        snackbar(principal.findViewById(R.id.abpCLPrincipal), deshacer = false)
        // All three reach the trash only after the snackbar ends without undo.
        esperar { notasEnPapelera().size == 3 }
        // With no notes left, both the empty-state message and its image show.
        assertTrue(visible(R.id.conTvMensajeSinNotas))
        assertTrue(visible(R.id.conIvNota))
    }

    @Test
    fun sinInternetEsperaLaConexionSoloMientrasExisteLaPantalla() {
        usuarioRegistrado()
        tresNotas()
        val conectividad = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        // A null active network makes the shadow report no connection.
        conectividad.setActiveNetworkInfo(null)
        val controlador = abrir(Principal::class.java)
        principal = controlador.get()
        esperar { !visible(R.id.conPBCargando) }
        // Exactly one network callback is registered while the screen lives offline.
        assertEquals(1, conectividad.networkCallbacks.size)

        // Driving the lifecycle to destroy must unregister that callback, leaving none.
        controlador.pause().stop().destroy()
        assertEquals(0, conectividad.networkCallbacks.size)
    }

    @Test
    fun recuperarLaNotaPerdidaCuandoSusAjustesLoPiden() {
        usuarioRegistrado()
        // A temporary note with id -1 is what a recovery offer must name.
        nota("Borrador", "", 1, 1, 1, id = -1L, temporal = NotasTestUtil.SI)
        // Both settings are SI here. The test then flips only the second one to NO, and only that
        // run shows the dialog.
        App.saveSetting("eNDUKrss9CKKYow", NotasTestUtil.SI)
        App.saveSetting("gNaNt663HvqMoSn", NotasTestUtil.SI)
        iniciar()
        // getLatestDialog is null, so no dialog was shown in this test at all.
        assertEquals(null, ShadowDialog.getLatestDialog())

        App.saveSetting("gNaNt663HvqMoSn", NotasTestUtil.NO)
        // A second activity is opened under the changed setting, and principal now points to it.
        iniciar()
        esperar { ShadowDialog.getLatestDialog() != null }
        val texto = buscar(ShadowDialog.getLatestDialog().window!!.decorView, TextView::class.java) { it.text.contains("Borrador") }
        assertTrue(texto != null)
        // The dialog cannot be cancelled, so one of its buttons must be chosen.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
        pulsarDialogo(DialogInterface.BUTTON_POSITIVE)
        // Accepting opens the editor on the note with id -1, with these pinned values.
        assertTrue(ultimoEditor())
        assertEquals(1, PrincipalState.pendingAction)
        assertEquals(-1L, PrincipalState.noteId)
        assertEquals(1, EditorNotas.mode)
        assertEquals(3, EditorNotas.editMode)
    }
}
