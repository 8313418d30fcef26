/*
 * Shows the recycle bin. Notes are loaded from the database on a background thread, decrypted,
 * sorted with the most recently deleted first and listed through a TrashNotesAdapter. The user can
 * search them by name, category or deletion date. A selection mode lets the user restore or
 * permanently delete chosen notes, and a menu action empties the whole bin. The in-memory notes
 * list feeds the adapter, the search filter and the empty-state views. restoreOrDeleteNotes
 * changes that list on the UI thread first and then writes the database in the background.
 * Restored notes are handed to PrincipalState.restoredNotes, while the selected ids and the
 * selection flag live in the companion object.
 */
package com.cytabex.securenotes.activities.papelerareciclaje

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.activities.principal.PrincipalState
import com.cytabex.securenotes.adapter.TrashNotesAdapter
import com.cytabex.securenotes.basedatos.modelos.NotaLista
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils
import com.cytabex.securenotes.util2.DateFormatter
import kotlinx.android.synthetic.main.activity_papelera_reciclaje.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync

class PapeleraReciclaje : SecureActivity(), RecycleBinCallback {
    private lateinit var context: Context
    private lateinit var topMenu: Menu
    /**
     * Replaced as a whole by loadNotes on a background thread; after that it is changed only on
     * the UI thread, by removals in restoreOrDeleteNotes and removeNoteById.
     */
    private var notes: MutableList<NotaLista> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_papelera_reciclaje)

        AppLog.info("JSN_PapeleraReciclaje", "Inicio")
        // Kept so the lambdas below can build adapters and read dialog button labels from the
        // activity.
        context = this

        setSupportActionBar(papeleraToolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)

        // true puts the screen in its loading state, with the spinner and loading message showing,
        // until loadNotes finishes.
        updateViewState(true)

        papeleraBtAtras.setOnClickListener {
            App.internalNavigation = true
            finish()
        }

        // Cleared before anything can be restored here, so restoredNotes only collects the notes
        // restored during this visit to the bin.
        PrincipalState.clearRestoredNotes()
        setupSelectionControls()
        loadNotes()

    }

    private fun loadNotes() {
        doAsync {
            // Runs off the UI thread; the views are only touched later, inside runOnUiThread.
            notes = App.baseDatos.getNotaDao().listaNotasRecyclerView("fT7I5pNgFwQEcEC").toMutableList()

            // Decrypted in place before sorting and searching, because the search filter compares
            // nombre and categoria as plain text.
            for (nota in notes) nota.decryptData()

            // Newest deletion first: notes deleted at times 100 and 300 are listed as 300, then
            // 100.
            notes = notes.sortedByDescending({
                it.fechaEliminacion
            }).toMutableList()

            runOnUiThread {
                // Called without an argument, so state is false and the notes that were loaded
                // decide between the empty view and the list.
                updateViewState()

                papeleraRVLista.adapter =
                    TrashNotesAdapter(notes, context)

                Crashlytics.setInt("Total de Notas en Papelera de Reciclaje", notes.size)
            }

        }

    }

    // Restore or delete notes
    private fun restoreOrDeleteNotes(accion: Int, mensaje: String) {
        // Positions in notes of the selected notes, in ascending order.
        val indices = notes.indices.filter { selectedIds.contains(notes[it].id) }

        // The pairs are captured before any removal, so the database loop below still has every
        // note and the UI loop knows each note's original position.
        val notas = indices.map { Pair(it, notes[it]) }

        notas.forEachIndexed { i, (indice, nota) ->
            selectedIds.remove(nota.id)

            if (0 == accion)
                PrincipalState.restoredNotes.add(nota)

            // Remove them from the application list
            notes.remove(nota)

            // Each earlier removal shifts later rows up by one, so the adapter position is the
            // original index minus the number already removed: with selected indices 2 and 5, the
            // adapter is told about removals at 2 and then 4.
            papeleraRVLista.adapter!!.notifyItemRemoved(indice - i)

        }

        // Rebuilds the filtered adapter from the reduced notes list when a search query is active.
        reapplySearchQuery()
        updateViewState(false)
        selectedIds = mutableListOf()
        papeleraSelTvInfo.text = getString(R.string.notas_seleccionadas, selectedIds.size)

        // Update the database in the background
        doAsync {
            // accion 0 reactivates each note; any other value deletes it by id.
            for ((_, nota) in notas)
                if (accion == 0)
                    App.baseDatos.getNotaDao().reactivarNota(nota.id)
                else
                // Eliminar permanentemente
                    App.baseDatos.getNotaDao().deleteNotaById(nota.id)

            runOnUiThread {
                // Shown only after every database write in the loop has finished.
                ToastUtils.showText(mensaje, Toast.LENGTH_LONG)

                // Turn SelectionMode off
                if (notes.isEmpty() && PapeleraReciclaje.selectionMode) flipSelectionMode()

                // Only after a permanent deletion
                if (accion == 1)
                    App.removeUnusedCategories()

            }

        }

    }

    private fun setupSelectionControls() {
        // The companion state outlives this activity instance, so it is reset on every onCreate.
        selectionMode = false
        selectedIds = mutableListOf()

        papeleraCLSeleccion.visibility = View.GONE

        papeleraSelBtCancelar.setOnClickListener {
            flipSelectionMode()
        }

        // A long press on either button shows its label as a toast.
        papeleraSelBtRestaurar.setOnLongClickListener {
            ToastUtils.showRes(R.string.restaurar, Toast.LENGTH_SHORT)
            true
        }

        papeleraSelBtEliminar.setOnLongClickListener {
            ToastUtils.showRes(R.string.eliminar_permanentemente, Toast.LENGTH_SHORT)
            true
        }

        papeleraSelBtRestaurar.setOnClickListener {
            if (selectedIds.isEmpty()) {
                ToastUtils.showRes(R.string.no_hay_notas_seleccionadas, Toast.LENGTH_SHORT)
                return@setOnClickListener
            }

            // The singular or plural message is picked from the count now, because
            // restoreOrDeleteNotes empties the selection.
            val mensaje = if (selectedIds.size == 1)
                getString(R.string.nota_restaurada)
            else
                getString(R.string.notas_restauradas)

            restoreOrDeleteNotes(0, mensaje)

        }

        papeleraSelBtEliminar.setOnClickListener {
            if (selectedIds.isEmpty()) {
                ToastUtils.showRes(R.string.no_hay_notas_seleccionadas, Toast.LENGTH_SHORT)
                return@setOnClickListener
            }

            val mensaje = if (selectedIds.size == 1)
                getString(R.string.nota_eliminada_permanentemente)
            else
                getString(R.string.notas_eliminadas_permanentemente)

            // Permanent deletion needs confirmation. Only the "si" button acts; the cancel and
            // "no" buttons close the dialog without doing anything.
            alert {
                message = if (selectedIds.size == 1)
                    getString(R.string.msg_seleccion_eliminar_nota_permanente)
                else
                    getString(R.string.msg_seleccion_eliminar_notas_permanente, selectedIds.size)

                neutralPressed(context.getString(R.string.cancelar)) {}
                negativeButton(context.getString(R.string.no)) {}
                positiveButton(context.getString(R.string.si)) {
                    restoreOrDeleteNotes(1, mensaje)
                }

            }.show()

        }

    }

    /**
     * setQuery with submit set to true makes the SearchView call onQueryTextSubmit, which
     * refilters the current notes. An empty query leaves the adapter unchanged. This needs
     * topMenu, which is only set in onCreateOptionsMenu.
     */
    private fun reapplySearchQuery() {
        topMenu.findItem(R.id.accionBuscar).actionView
            .let { it as SearchView }
            .apply {
                if (query.isNotEmpty())
                    setQuery(query, true)
            }
    }

    // Flip SelectionMode
    // on or off
    private fun flipSelectionMode() {
        selectionMode = !selectionMode

        // Redraws every row so the items reflect the new mode.
        papeleraRVLista.adapter!!.notifyDataSetChanged()

        if (selectionMode)
            papeleraCLSeleccion.visibility = View.VISIBLE
        else {
            // Turning the mode off drops the whole selection and resets the counter to 0.
            selectedIds = mutableListOf()
            papeleraSelTvInfo.text = getString(R.string.notas_seleccionadas, selectedIds.size)
            papeleraCLSeleccion.visibility = View.GONE
        }

    }

    /**
     * Adapter callback: refreshes the selected-count label from the shared selectedIds.
     */
    override fun notifySelectionChanged() {
        papeleraSelTvInfo.text = getString(R.string.notas_seleccionadas, selectedIds.size)
    }

    /**
     * Removes the note at the position it holds in notes and tells the adapter about that same
     * position. first throws NoSuchElementException if no note has that id.
     */
    override fun removeNoteById(idNota: Long) {
        AppLog.info("JSN_PapeleraReciclaje", "Nota eliminada o restaurada")

        // Elimina la nota y recarga
        // la lista de notas

        val (index) = notes.withIndex().first { (_, nota) ->
            nota.id == idNota
        }

        notes.removeAt(index)
        papeleraRVLista.adapter!!.notifyItemRemoved(index)

        reapplySearchQuery()
        updateViewState()

    }

    /**
     * This only flips the mode, so it turns selection on only when it is currently off.
     */
    override fun startSelection() {
        flipSelectionMode()
    }

    // Search menu items
    private fun setupSearch(menu: Menu) {
        // The "accionBuscar" menu item holds the SearchView
        val searchView = (menu.findItem(R.id.accionBuscar)
            .actionView) as SearchView

        searchView
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(consulta: String): Boolean {

                    // While the loading spinner is showing, the query is not applied and a wait
                    // message appears instead.
                    if (papeleraPBCargando.visibility == View.VISIBLE)
                        ToastUtils.showRes(R.string.esperar_carga_notas, Toast.LENGTH_SHORT)
                    else
                        filtrarNotas(consulta)

                    // Returning false leaves the SearchView's default handling in place.
                    return false
                }

                override fun onQueryTextChange(consulta: String): Boolean {
                    // When papeleraPBCargando is visible, don't allow filtering
                    // while the notes are loading
                    if (papeleraPBCargando.visibility == View.VISIBLE)
                        ToastUtils.showRes(R.string.esperar_carga_notas, Toast.LENGTH_SHORT)
                    else
                        filtrarNotas(consulta)

                    return false
                }

                // Filter through all notes. If no note matches
                // papeleraTvSinResultados will be shown
                private fun filtrarNotas(consulta: String) {
                    // A blank or whitespace-only query brings back the full list and hides the
                    // no-results text.
                    if (consulta.trim().isEmpty()) {

                        papeleraTvSinResultados.visibility = View.GONE

                        // Actualizar notas en el Adaptador
                        TrashNotesAdapter(
                            notes,
                            context
                        ).let {
                            papeleraRVLista.adapter = it
                        }
                        papeleraRVLista.invalidate()

                    } else {
                        // The query is trimmed and lowercased, so "  Work " becomes "work".
                        val consulta_sin_espacios = consulta.trim().toLowerCase()
                        val notasFiltradas = mutableListOf<NotaLista>()

                        // Buscar coincidencias
                        notes.forEach { nota ->

                            val titulo = nota.nombre.trim().toLowerCase()
                            val categoria = nota.categoria.trim().toLowerCase()

                            // A note matches when the query is a case-insensitive substring of its
                            // name, its category or its formatted deletion date. The !! throws if
                            // a note has no deletion date.
                            if (titulo.contains(consulta_sin_espacios) ||
                                categoria.contains(consulta_sin_espacios) ||
                                DateFormatter.formatLongDateTime(nota.fechaEliminacion!!).trim()
                                    .toLowerCase().contains(consulta_sin_espacios)
                            )
                                notasFiltradas.add(nota)

                        }

                        // Actualizar notas en el Adaptador
                        TrashNotesAdapter(
                            notasFiltradas,
                            context,
                            consulta
                        ).let {
                            papeleraRVLista.adapter = it
                        }
                        papeleraRVLista.invalidate()

                        // No hay notas con esta busqueda
                        if (notasFiltradas.isNotEmpty())
                            papeleraTvSinResultados.visibility = View.GONE
                        else
                            papeleraTvSinResultados.visibility = View.VISIBLE
                    }

                }
            })

    }

    /**
     * true means the loading state; false picks the empty-bin view or the list, depending on
     * whether notes is empty.
     */
    private fun updateViewState(state: Boolean = false) {
        // Shows or hides views
        if (state) { // state = true
            papeleraToolbarTvTitulo.text = getString(R.string.menu_papelera_reciclaje)
            papeleraTvSinResultados.visibility = View.GONE

            papeleraIvVacia.visibility = View.GONE
            papeleraPBCargando.visibility = View.VISIBLE
            papeleraTvMensajeCargando.visibility = View.VISIBLE
            papeleraTvMensajeSinNotas.visibility = View.GONE
            papeleraCLSeleccion.visibility = View.GONE
        } else { // state = false
            // With no notes, the empty image and the no-notes message replace the list.
            if (notes.isEmpty()) {
                papeleraIvVacia.visibility = View.VISIBLE
                papeleraPBCargando.visibility = View.GONE
                papeleraTvMensajeCargando.visibility = View.GONE
                papeleraTvMensajeSinNotas.visibility = View.VISIBLE
                papeleraRVLista.visibility = View.GONE

            } else {
                papeleraIvVacia.visibility = View.GONE
                papeleraPBCargando.visibility = View.GONE
                papeleraTvMensajeCargando.visibility = View.GONE
                papeleraTvMensajeSinNotas.visibility = View.GONE
                papeleraRVLista.visibility = View.VISIBLE

                // Undoes the alpha of 0 that onPause may have set.
                papeleraRVLista!!.alpha = 1.0f

            }

        }

    }

    /**
     * The menu is stored in topMenu here, so reapplySearchQuery only works after this has run.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_papelera_reciclaje, menu)

        // The "accionBuscar" menu item holds the SearchView
        val searchView = menu.findItem(R.id.accionBuscar)
            .actionView as SearchView

        searchView.queryHint = getString(R.string.buscar)
        // Activates item search
        topMenu = menu
        setupSearch(menu)

        return true

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // Emptying the bin selects every note's id and then reuses the permanent-delete path.
            R.id.accionVaciarPapelera -> {
                if (notes.isEmpty())
                    ToastUtils.showRes(R.string.papalera_vacia, Toast.LENGTH_SHORT)
                else alert {
                    title = getString(R.string.vaciar_papelera)
                    message = if (notes.size == 1)
                        getString(R.string.vaciar_papelera_mensaje_nota)
                    else
                        getString(R.string.vaciar_papelera_mensaje_notas, notes.size)

                    neutralPressed(context.getString(R.string.cancelar)) {}
                    negativeButton(context.getString(R.string.no)) {}
                    positiveButton(context.getString(R.string.si)) {
                        // The current selection is replaced by the ids of all notes.
                        selectedIds = mutableListOf()
                        for (nota in notes)
                            selectedIds.add(nota.id)

                        val mensaje = if (notes.size == 1)
                            getString(R.string.nota_eliminada_permanentemente)
                        else
                            getString(R.string.notas_eliminadas_permanentemente)

                        restoreOrDeleteNotes(1, mensaje)
                    }

                }.show()
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }

        }

        // Returns true so the handled item is consumed.
        return true
    }

    override fun onBackPressed() {
        // In selection mode, Back only leaves the mode and keeps the activity open.
        if (selectionMode) // Exit selection mode
            flipSelectionMode()
        else
            super.onBackPressed()

    }

    override fun onPause() {
        super.onPause()
        var isInMultiwindowMode = false
        // isInMultiWindowMode is only read on API 24 (N) and later; on older versions it stays
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            isInMultiwindowMode = isInMultiWindowMode

        // The list is made invisible through its alpha only when every one of these conditions
        // holds, including not being in multi-window mode.
        if (App.userRegistered &&
            App.sessionUnlocked.not() &&
            App.alwaysAskPassword &&
            App.screenCapturesAllowed.not() &&
            isInMultiwindowMode.not()
        ) {
            // Hide the list
            papeleraRVLista!!.alpha = 0.0f
        }

    }

    override fun onResume() {
        super.onResume()
        // Makes the list fully visible again every time the activity resumes.
        papeleraRVLista!!.alpha = 1.0f
    }

    companion object {
        /**
         * Public and shared through the companion object. The adapter side reads and updates it,
         * and this activity replaces it with a new empty list when selection ends.
         */
        var selectedIds = mutableListOf<Long>()
        /**
         * The setter is private, so only this class can change the mode, through
         * setupSelectionControls and flipSelectionMode.
         */
        var selectionMode = false
            private set

    }

}
