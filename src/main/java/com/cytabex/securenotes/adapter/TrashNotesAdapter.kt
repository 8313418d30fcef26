/*
 * Shows the recycle bin's deleted notes as rows with name, category and deletion date, plus
 * buttons to restore a note or delete it for good. The adapter hands each row to
 * NoteViewHolder.bind. Bind reads and writes the selection state kept statically in
 * PapeleraReciclaje (selectionMode and selectedIds) and reports changes through the
 * RecycleBinCallback that the hosting context implements. Restore and delete run their database
 * call in doAsync, then update views and the callback back on the UI thread. A non-empty query
 * highlights the first case-insensitive match in each text field.
 */
package com.cytabex.securenotes.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds.ViewIds
import com.cytabex.securenotes.activities.papelerareciclaje.PapeleraReciclaje
import com.cytabex.securenotes.activities.papelerareciclaje.RecycleBinCallback
import com.cytabex.securenotes.activities.principal.PrincipalState
import com.cytabex.securenotes.basedatos.modelos.NotaLista
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils
import com.cytabex.securenotes.util2.DateFormatter
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.dip
import org.jetbrains.anko.runOnUiThread

/**
 * The notes and query are set only through the constructor and nothing in this class replaces them
 * later. The default empty query turns off highlighting in bind.
 */
class TrashNotesAdapter(private var notes: List<NotaLista>, private var context: Context, private val query: String = "")
    : RecyclerView.Adapter<TrashNotesAdapter.NoteViewHolder>() {

    /**
     * The cast is made once, at construction, so the context passed in must implement
     * RecycleBinCallback or creating the adapter throws ClassCastException; every holder then
     * shares this one instance.
     */
    private var callback = context as RecycleBinCallback

    /**
     * Inflates with attachToRoot false so RecyclerView attaches the row itself. The holder gets
     * the adapter's context for dialogs, colours and dip conversion.
     */
    override fun onCreateViewHolder(padre: ViewGroup, i: Int): NoteViewHolder {
        val vista = LayoutInflater.from(padre.context)
                .inflate(R.layout.elemento_lista_papelera, padre, false)
        return NoteViewHolder(vista, context)
    }

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        // isLast is true only for the final index, for example position 4 of 5 notes, and bind
        // uses it to give just that row a bottom margin.
        holder.bind(notes[position], callback, position == notes.size - 1, query)
    }

    override fun getItemCount() = notes.size

    /**
     * Rows are recycled, so bind must reset every visibility, check state, background, margin and
     * text on each call rather than rely on what an earlier note left behind.
     */
    class NoteViewHolder(private var view: View, private var context: Context)
        : RecyclerView.ViewHolder(view) {

        companion object

        /**
         * The listeners are set again on every bind, so each closure captures the current nota and
         * replaces the one left from the row's previous note.
         */
        fun bind(nota: NotaLista, callback: RecycleBinCallback, isLast: Boolean, query: String) {
            val isSelectionMode = PapeleraReciclaje.selectionMode

            // Modo selección
            if (isSelectionMode) {
                view.findViewById<CheckBox>(ViewIds.elpCBSeleccionar).visibility = View.VISIBLE
                view.findViewById<ImageButton>(ViewIds.elpBtRestaurar).visibility = View.GONE
                view.findViewById<ImageButton>(ViewIds.elpBtEliminar).visibility = View.GONE
                // Long click is turned off while selecting, and the long-click listener also
                // returns false in that mode.
                view.isLongClickable = false
                // The check state and background come from the shared selectedIds, so a row
                // scrolled back into view shows its earlier selection.
                if (PapeleraReciclaje.selectedIds.contains(nota.id)) {
                    view.findViewById<CheckBox>(ViewIds.elpCBSeleccionar).isChecked = true
                    view.findViewById<LinearLayout>(ViewIds.elpLayoutPrincipal).setBackgroundResource(R.drawable.fondo_elemento_lista_nota_seleccion)
                } else {
                    view.findViewById<CheckBox>(ViewIds.elpCBSeleccionar).isChecked = false
                    view.findViewById<LinearLayout>(ViewIds.elpLayoutPrincipal).setBackgroundResource(R.drawable.fondo_elemento_lista_nota)
                }
            } else {
                view.findViewById<CheckBox>(ViewIds.elpCBSeleccionar).visibility = View.GONE
                view.findViewById<ImageButton>(ViewIds.elpBtRestaurar).visibility = View.VISIBLE
                view.findViewById<ImageButton>(ViewIds.elpBtEliminar).visibility = View.VISIBLE
                view.isLongClickable = true
                view.findViewById<LinearLayout>(ViewIds.elpLayoutPrincipal).setBackgroundResource(R.drawable.fondo_elemento_lista_nota)
            }

            // An empty category hides the whole category block instead of showing a blank label.
            if (nota.categoria.isEmpty()) {
                view.findViewById<LinearLayout>(ViewIds.elpLLCategoria).visibility = View.GONE
            } else {
                view.findViewById<LinearLayout>(ViewIds.elpLLCategoria).visibility = View.VISIBLE
            }

            // Listeners
            view.setOnClickListener {
                // Reads the mode at click time, not the isSelectionMode captured during bind,
                // since the mode can change after the row was bound.
                if (PapeleraReciclaje.selectionMode) {
                    // Si ya estaba seleccionado lo deseleccionamos o viceversa
                    if (!view.findViewById<CheckBox>(ViewIds.elpCBSeleccionar).isChecked) {
                        // The check state before the click sets the direction: unchecked adds the
                        // id to selectedIds, checked removes it.
                        PapeleraReciclaje.selectedIds.add(nota.id)
                        view.findViewById<CheckBox>(ViewIds.elpCBSeleccionar).isChecked = true
                        view.findViewById<LinearLayout>(ViewIds.elpLayoutPrincipal).setBackgroundResource(R.drawable.fondo_elemento_lista_nota_seleccion)
                    } else {
                        PapeleraReciclaje.selectedIds.remove(nota.id)
                        view.findViewById<CheckBox>(ViewIds.elpCBSeleccionar).isChecked = false
                        view.findViewById<LinearLayout>(ViewIds.elpLayoutPrincipal).setBackgroundResource(R.drawable.fondo_elemento_lista_nota)
                    }

                } else {
                    // Outside selection mode a plain tap starts selection, with this note as the
                    // first selected item.
                    callback.startSelection()
                    PapeleraReciclaje.selectedIds.add(nota.id)
                    view.findViewById<CheckBox>(ViewIds.elpCBSeleccionar).isChecked = true
                    view.findViewById<LinearLayout>(ViewIds.elpLayoutPrincipal).setBackgroundResource(R.drawable.fondo_elemento_lista_nota_seleccion)
                }
                // Called after every branch so the host can refresh after any change to
                // selectedIds.
                callback.notifySelectionChanged()
            }

            view.setOnLongClickListener {
                // Returns true, consuming the event, only when it starts selection; in selection
                // mode it returns false and does nothing.
                if (!PapeleraReciclaje.selectionMode) {
                    callback.startSelection()
                    PapeleraReciclaje.selectedIds.add(nota.id)
                    view.findViewById<CheckBox>(ViewIds.elpCBSeleccionar).isChecked = true
                    view.findViewById<LinearLayout>(ViewIds.elpLayoutPrincipal).setBackgroundResource(R.drawable.fondo_elemento_lista_nota_seleccion)
                    callback.notifySelectionChanged()
                    true
                } else false
            }

            view.findViewById<CheckBox>(ViewIds.elpCBSeleccionar).setOnClickListener {
                // The CheckBox toggles itself before this listener runs, so isChecked already
                // holds the new state; the assignments below repeat it and bring the background in
                // line.
                if (view.findViewById<CheckBox>(ViewIds.elpCBSeleccionar).isChecked) {
                    PapeleraReciclaje.selectedIds.add(nota.id)
                    view.findViewById<CheckBox>(ViewIds.elpCBSeleccionar).isChecked = true
                    view.findViewById<LinearLayout>(ViewIds.elpLayoutPrincipal).setBackgroundResource(R.drawable.fondo_elemento_lista_nota_seleccion)
                } else {
                    PapeleraReciclaje.selectedIds.remove(nota.id)
                    view.findViewById<CheckBox>(ViewIds.elpCBSeleccionar).isChecked = false
                    view.findViewById<LinearLayout>(ViewIds.elpLayoutPrincipal).setBackgroundResource(R.drawable.fondo_elemento_lista_nota)
                }
                callback.notifySelectionChanged()
            }

            // Long presses on the two buttons only show a toast naming the action.
            view.findViewById<ImageButton>(ViewIds.elpBtRestaurar).setOnLongClickListener {
                ToastUtils.showRes(R.string.restaurar, 0)
                true
            }

            view.findViewById<ImageButton>(ViewIds.elpBtEliminar).setOnLongClickListener {
                ToastUtils.showRes(R.string.eliminar_permanentemente, 0)
                true
            }

            view.findViewById<ImageButton>(ViewIds.elpBtRestaurar).setOnClickListener {
                // reactivarNota runs on a background thread. Any exception is logged and reported,
                // and funciona carries the outcome over to the UI thread.
                doAsync {
                    val funciona = try {
                        App.baseDatos.getNotaDao().reactivarNota(nota.id)
                        true
                    } catch (ex: Exception) {
                        AppLog.error("JSN_AdapNotasPap", "Error al restaurar la nota")
                        Crashlytics.logException(ex)
                        false
                    }
                    context.runOnUiThread {
                        if (funciona) {
                            // The row is removed through the host, because the holder has no
                            // reference to the adapter's list.
                            callback.removeNoteById(nota.id)
                            // The restored note is added to the main screen's cache directly. The
                            // delete path calls App.removeUnusedCategories instead.
                            PrincipalState.restoredNotes.add(nota)
                            ToastUtils.showRes(R.string.nota_restaurada, 1)
                        } else {
                            ToastUtils.showRes(R.string.error_operacion, 3)
                        }
                    }
                }
            }

            // Permanent deletion asks first. Only the positive button deletes; the neutral and
            // negative buttons just close the dialog.
            view.findViewById<ImageButton>(ViewIds.elpBtEliminar).setOnClickListener {
                context.alert {
                    // The note's name is passed as the format argument of the confirmation text.
                    message = context.getString(R.string.msg_eliminar_nota_permanente, nota.nombre)
                    neutralPressed(context.getString(R.string.cancelar)) { _ -> }
                    negativeButton(context.getString(R.string.no)) { }

                    positiveButton(context.getString(R.string.si)) { _ ->
                        doAsync {
                            val funciona = try {
                                // Runs off the UI thread like restore does. On failure the note
                                // stays in the list and the error toast is shown.
                                App.baseDatos.getNotaDao().deleteNotaById(nota.id)
                                true
                            } catch (ex: Exception) {
                                AppLog.error("JSN_AdapNotasPap", "Error al eliminar la nota")
                                Crashlytics.logException(ex)
                                false
                            }
                            context.runOnUiThread {
                                if (funciona) {
                                    callback.removeNoteById(nota.id)
                                    ToastUtils.showRes(R.string.nota_eliminada_permanentemente, 1)
                                    // Called only after the database delete has succeeded and the
                                    // row is gone.
                                    App.removeUnusedCategories()
                                } else {
                                    ToastUtils.showRes(R.string.error_operacion, 3)
                                }
                            }
                        }
                    }
                }.show()
            }

            // El último elemento de la lista lleva un margen inferior.
            if (isLast) (view.layoutParams as RecyclerView.LayoutParams).bottomMargin = context.dip(5) else (view.layoutParams as RecyclerView.LayoutParams).bottomMargin = 0
            // fechaEliminacion must be non-null for every note in the bin, or bind throws. The
            // formatted text is also what the query is matched against below.
            val fechaEliminacion = DateFormatter.formatLongDateTime(nota.fechaEliminacion!!)
            // An empty query shows plain text in all three fields.
            if (query.isEmpty()) {
                view.findViewById<TextView>(ViewIds.elpTvNombreNota).text = nota.nombre
                view.findViewById<TextView>(ViewIds.elpTvCategoria).text = nota.categoria
                view.findViewById<TextView>(ViewIds.elpTvFechaEliminacion).text = fechaEliminacion
            } else {
                // The colour is resolved once and shared by the three possible spans.
                val color = ContextCompat.getColor(context, R.color.resaltadoBusqueda)
                // Buscamos el nombre de la nota mostrada en el TextView para ver si hay alguna coincidencia
                val resaltar = nota.nombre.indexOf(query, 0, true)
                // indexOf with ignoreCase true finds only the first match, so later occurrences
                // are not highlighted. For example, name "Lista compra" with query "COM" gives
                // resaltar 6 and fin 9, so characters 6 to 8, "com", get the span.
                if (resaltar != -1) {
                    // Resaltamos la palabra exacta que coincide
                    val fin = nota.nombre.indexOf(query, 0, true) + query.length
                    val spannableString = SpannableStringBuilder(nota.nombre)
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the match out
                    // of the highlight.
                    spannableString.setSpan(BackgroundColorSpan(color), resaltar, fin, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    view.findViewById<TextView>(ViewIds.elpTvNombreNota).text = spannableString
                } else {
                    // No hacemos el resaltado al valor del TextView
                    view.findViewById<TextView>(ViewIds.elpTvNombreNota).text = nota.nombre
                }
                // The category gets the same first-match highlight, using the same colour and span
                // flags as the name.
                val resaltarCategoria = nota.categoria.indexOf(query, 0, true)
                if (resaltarCategoria != -1) {
                    val spannableString = SpannableStringBuilder(nota.categoria)
                    val finCategoria = nota.categoria.indexOf(query, 0, true) + query.length
                    spannableString.setSpan(BackgroundColorSpan(color), resaltarCategoria, finCategoria, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    view.findViewById<TextView>(ViewIds.elpTvCategoria).text = spannableString
                } else {
                    view.findViewById<TextView>(ViewIds.elpTvCategoria).text = nota.categoria
                }
                // También buscamos coincidencias con la fecha de eliminación y ponemos el color de fondo
                val resaltarFecha = fechaEliminacion.indexOf(query, 0, true)
                // The query is matched against the displayed date text, not the stored timestamp,
                // so only what DateFormatter prints can be highlighted.
                if (resaltarFecha != -1) {
                    val fin = fechaEliminacion.indexOf(query, 0, true) + query.length
                    val spannableString = SpannableStringBuilder(fechaEliminacion)
                    spannableString.setSpan(BackgroundColorSpan(color), resaltarFecha, fin, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    view.findViewById<TextView>(ViewIds.elpTvFechaEliminacion).text = spannableString
                } else {
                    view.findViewById<TextView>(ViewIds.elpTvFechaEliminacion).text = fechaEliminacion
                }
            }
        }
    }
}
