/*
 * Sets up a registered user and stored notes for screen tests, and reads rows back from lists and
 * windows. usuarioRegistrado clears account and shared main-screen state before it registers and
 * stores two settings; nota then writes encrypted notes through the note DAO off the main thread.
 * The view helpers lay out a RecyclerView at a fixed size so that its rows exist, search view
 * trees depth-first, and tap or wait by idling the main looper.
 */
package com.cytabex.securenotes.activities.principal

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.support.design.widget.Snackbar
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.cytabex.securenotes.App
import com.cytabex.securenotes.activities.CuentaTestUtil
import com.cytabex.securenotes.activities.CuentaTestUtil.enSegundoPlano
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.Date

/** A registered user with notes, stored through the app's own DAOs, and helpers to read the lists. */
object NotasTestUtil {
    /**
     * The two flag values the note model is given here: nota stores SI for notes without a
     * deletion date and NO for the others, and uses NO for temporal by default.
     */
    const val SI = "v3IShKVmaW4e887"
    const val NO = "fT7I5pNgFwQEcEC"
    /**
     * Milliseconds in a day (24 × 60 × 60 × 1000), so a day count of 2 becomes Date(172_800_000).
     */
    private const val DIA = 86_400_000L

    fun usuarioRegistrado(criterio: String = "mOneie9Iw21JTm4l", modo: String = "mAlHimhU46FAG5c") {
        CuentaTestUtil.reiniciarEstado()
        PrincipalState.reset()
        // These are static on Principal and would otherwise carry selections and a reload request
        // over from another test.
        Principal.notasSeleccionadas = ArrayList()
        Principal.recargarNotas = false
        CuentaTestUtil.registrar("ana@correo.example", "Secreto#1")
        App.saveSetting("mOSo3a9vGIll5tl", criterio)
        App.saveSetting("tOV0qtkjh6k3CAV", modo)
    }

    /** Stores an encrypted note; dates are given in days. Returns its id. */
    fun nota(nombre: String, categoria: String, creada: Int, modificada: Int, accedida: Int,
             eliminada: Int? = null, id: Long? = null, temporal: String = NO): Long = enSegundoPlano {
        // A note is given a deletion date and the NO flag only when eliminada is set; it is
        // encrypted before insert, and the id insertNota returns is the result.
        App.baseDatos.getNotaDao().insertNota(Nota(id, nombre, "<p>Texto de $nombre</p>", Date(creada * DIA),
                Date(modificada * DIA), Date(accedida * DIA), eliminada?.let { Date(it * DIA) }, categoria,
                Color.WHITE, 18, if (eliminada == null) SI else NO, temporal).encriptar())
    }

    fun notasEnPapelera(): List<String> = enSegundoPlano {
        // Notes with the NO flag are the ones in the bin; their names are decrypted for
        // comparison.
        App.baseDatos.getNotaDao().listaNotasRecyclerView(NO).map { it.decryptData().nombre }
    }

    fun <T : Activity> abrir(clase: Class<T>): ActivityController<T> {
        val controlador = Robolectric.buildActivity(clase, Intent(RuntimeEnvironment.getApplication(), clase)).setup()
        // Runs the tasks that setup posted to the main thread before the controller is handed
        // back.
        shadowOf(Looper.getMainLooper()).idle()
        return controlador
    }

    /** Lays the list out and returns its rows (without the ones still animating out). */
    fun filas(lista: RecyclerView): List<View> {
        // Exact sizes of 480 by 3000 make the list create rows without a real window; 3000 is tall
        // enough for all the rows these tests use.
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 480, 3000)
        // Ending the animations takes off rows that are being removed, so they are not counted.
        lista.itemAnimator?.endAnimations()
        return (0 until lista.childCount).map { lista.getChildAt(it) }
    }

    fun textos(lista: RecyclerView, idTexto: Int): List<String> =
            filas(lista).map { it.findViewById<TextView>(idTexto).text.toString() }

    fun fila(lista: RecyclerView, idTexto: Int, texto: String): View =
            filas(lista).first { it.findViewById<TextView>(idTexto).text.toString() == texto }

    fun <T : View> buscar(raiz: View, clase: Class<T>, condicion: (T) -> Boolean = { true }): T? {
        // Depth-first in pre-order: the root is checked before its children, and the first match
        // is returned.
        if (clase.isInstance(raiz) && condicion(clase.cast(raiz))) return clase.cast(raiz)
        if (raiz is ViewGroup) for (i in 0 until raiz.childCount) buscar(raiz.getChildAt(i), clase, condicion)?.let { return it }
        return null
    }

    /** The root view of the newest window (a popup menu or a dialog). */
    fun ultimaVentana(): View {
        val global = WindowManagerGlobal.getInstance()
        // The last root name is taken as the newest window.
        return global.getRootView(global.viewRootNames.last())
    }

    fun pulsarTexto(raiz: View, texto: String) {
        // Any list in the window is laid out first so that its row texts can be found.
        buscar(raiz, RecyclerView::class.java)?.let { filas(it) }
        val vista = buscar(raiz, TextView::class.java) { it.text.toString() == texto } ?: throw AssertionError("no $texto")
        var v: View = vista
        // Climbs to the nearest clickable ancestor, since the text is often inside a row that
        // handles the click.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the Snackbar's undo action, or lets the Snackbar time out when deshacer is false. */
    fun snackbar(raiz: View, deshacer: Boolean) {
        val barra = buscar(raiz, Snackbar.SnackbarLayout::class.java) ?: throw AssertionError("no snackbar")
        if (deshacer) barra.findViewById<View>(android.support.design.R.id.snackbar_action).performClick()
        // Five seconds of looper time are enough for the Snackbar to time out and for its
        // callbacks to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }
}
