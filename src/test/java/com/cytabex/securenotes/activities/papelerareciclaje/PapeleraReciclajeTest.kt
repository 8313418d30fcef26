/*
 * Tests the recycle bin screen as reached from the main screen's drawer: its order, search, single
 * and multiple restore, delete-forever, and emptying the bin. Notes are stored encrypted through
 * NotasTestUtil with deletion dates, and the list is read by laying out the RecyclerView and
 * collecting name texts. Changes are checked both on screen and in the database, which is read off
 * the main thread and decrypted; restored notes are also checked in the main screen's list and in
 * PrincipalState.
 */
package com.cytabex.securenotes.activities.papelerareciclaje

import android.content.DialogInterface
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds.ViewIds
import com.cytabex.securenotes.activities.CuentaTestUtil.enSegundoPlano
import com.cytabex.securenotes.activities.CuentaTestUtil.esperar
import com.cytabex.securenotes.activities.CuentaTestUtil.pulsarDialogo
import com.cytabex.securenotes.activities.principal.NotasTestUtil.abrir
import com.cytabex.securenotes.activities.principal.NotasTestUtil.fila
import com.cytabex.securenotes.activities.principal.NotasTestUtil.nota
import com.cytabex.securenotes.activities.principal.NotasTestUtil.notasEnPapelera
import com.cytabex.securenotes.activities.principal.NotasTestUtil.textos
import com.cytabex.securenotes.activities.principal.NotasTestUtil.usuarioRegistrado
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.activities.principal.PrincipalState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class PapeleraReciclajeTest {

    /**
     * The main screen's controller is kept so the test can pause and resume it after the bin
     * closes.
     */
    private lateinit var principal: ActivityController<Principal>
    private lateinit var papelera: PapeleraReciclaje
    private val lista get() = papelera.findViewById<RecyclerView>(R.id.papeleraRVLista)
    private fun nombres() = textos(lista, ViewIds.elpTvNombreNota)
    private fun boton(nombre: String, id: Int) = fila(lista, ViewIds.elpTvNombreNota, nombre).findViewById<View>(id)
    /**
     * Names of every stored note, in the bin or not, decrypted and sorted so that comparisons do
     * not depend on order.
     */
    private fun todas() = enSegundoPlano { App.baseDatos.getNotaDao().getAllNotas().map { it.desencriptar().nombre }.sorted() }

    /** Opens the bin from the main screen's drawer, as the user does. */
    private fun abrirPapelera() {
        principal = abrir(Principal::class.java)
        val main = principal.get()
        // The drawer action is only tried after the main screen has finished loading.
        esperar { main.findViewById<View>(R.id.conPBCargando).visibility == View.GONE }
        main.findViewById<NavigationView>(R.id.prinNavHeaderMenu).menu.performIdentifierAction(R.id.menPapelera, 0)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PapeleraReciclaje::class.java.name, intent.component!!.className)
        papelera = Robolectric.buildActivity(PapeleraReciclaje::class.java, intent).setup().get()
        esperar { papelera.findViewById<View>(R.id.papeleraPBCargando).visibility == View.GONE }
    }

    @Test
    fun listaLasMasRecientesPrimeroBuscaRestauraUnaYEliminaOtraParaSiempre() {
        usuarioRegistrado()
        nota("Activa", "", 1, 1, 1)
        nota("Recibo", "Casa", 1, 1, 1, eliminada = 1)
        nota("Carta", "", 1, 1, 1, eliminada = 3)
        nota("Lista", "Compras", 1, 1, 1, eliminada = 2)
        abrirPapelera()
        // Ordered by deletion day, newest first: Carta (3), Lista (2), Recibo (1). Activa has no
        // deletion date and is not shown.
        assertEquals(listOf("Carta", "Lista", "Recibo"), nombres())

        val busqueda = papelera.findViewById<Toolbar>(R.id.papeleraToolbar).menu.findItem(R.id.accionBuscar).actionView as SearchView
        // "COMPRAS" must match the category "Compras", so the search ignores case and looks at the
        // category as well as the name.
        busqueda.setQuery("COMPRAS", false)
        assertEquals(listOf("Lista"), nombres())
        busqueda.setQuery("", false)

        boton("Carta", ViewIds.elpBtRestaurar).performClick()
        esperar { nombres() == listOf("Lista", "Recibo") }
        // The database agrees with the screen once Carta has been restored.
        assertEquals(listOf("Lista", "Recibo"), notasEnPapelera().sorted())
        papelera.finish()
        // Pausing and resuming makes the main screen reload, and Carta now appears next to Activa.
        principal.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Activa", "Carta"), textos(principal.get().findViewById(R.id.conRVLista), ViewIds.elnTvNombreNota))

        abrirPapelera()
        boton("Recibo", ViewIds.elpBtEliminar).performClick()
        // Deleting forever needs confirmation in a dialog; afterwards Recibo is gone from the
        // whole database, not only from the bin.
        pulsarDialogo(DialogInterface.BUTTON_POSITIVE)
        esperar { nombres() == listOf("Lista") }
        assertEquals(listOf("Activa", "Carta", "Lista"), todas())
    }

    @Test
    fun seleccionMultipleRestauraYEliminaYVaciarLaPapeleraLaDejaVacia() {
        usuarioRegistrado()
        // Deletion days 1 to 5 make E the newest deleted note and A the oldest.
        for ((i, nombre) in listOf("A", "B", "C", "D", "E").withIndex()) nota(nombre, "", 1, 1, 1, eliminada = i + 1)
        abrirPapelera()
        assertEquals(listOf("E", "D", "C", "B", "A"), nombres())

        // A long press starts selection with E; a plain tap on D then adds it, which gives the
        // count of 2.
        fila(lista, ViewIds.elpTvNombreNota, "E").performLongClick()
        assertEquals(View.VISIBLE, papelera.findViewById<View>(R.id.papeleraCLSeleccion).visibility)
        fila(lista, ViewIds.elpTvNombreNota, "D").performClick()
        assertEquals(papelera.getString(R.string.notas_seleccionadas, 2), papelera.findViewById<TextView>(R.id.papeleraSelTvInfo).text.toString())
        papelera.findViewById<View>(R.id.papeleraSelBtRestaurar).performClick()
        // The list changes at once, while the database write is waited for separately.
        assertEquals(listOf("C", "B", "A"), nombres())
        esperar { notasEnPapelera().size == 3 }
        // Notes restored from the bin are also recorded in PrincipalState for the main screen.
        assertEquals(listOf("D", "E"), PrincipalState.restoredNotes.map { it.nombre }.sorted())

        fila(lista, ViewIds.elpTvNombreNota, "C").performClick()
        fila(lista, ViewIds.elpTvNombreNota, "B").performClick()
        papelera.findViewById<View>(R.id.papeleraSelBtEliminar).performClick()
        pulsarDialogo(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("A"), nombres())
        // Only A is still in the bin after C and B are deleted forever; D and E are active again.
        esperar { todas() == listOf("A", "D", "E") }

        papelera.findViewById<Toolbar>(R.id.papeleraToolbar).menu.performIdentifierAction(R.id.accionVaciarPapelera, 0)
        pulsarDialogo(DialogInterface.BUTTON_POSITIVE)
        // Emptying the bin deletes A and keeps the two restored notes, and the empty-list message
        // appears.
        esperar { todas() == listOf("D", "E") }
        assertEquals(View.VISIBLE, papelera.findViewById<View>(R.id.papeleraTvMensajeSinNotas).visibility)
        assertTrue(notasEnPapelera().isEmpty())
    }
}
