/*
 * Shows a list of encrypted notes as RecyclerView rows and turns row gestures into actions on the
 * main screen. The adapter builds one NoteViewHolder per row and passes it the same
 * PrincipalActions callback, taken by casting the context. Each bind reads the shared selection
 * state in Principal, shows either the menu button or a checkbox, and highlights the search query
 * in the name and category. Actions such as opening, exporting or deleting first write note
 * details into PrincipalState, EditorNotas or Principal, then start EditorNotas or call the
 * callback, so those fields must be set before that step.
 */
package com.cytabex.securenotes.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds.ViewIds
import com.cytabex.securenotes.activities.EditorNotas
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.activities.principal.PrincipalActions
import com.cytabex.securenotes.activities.principal.PrincipalState
import com.cytabex.securenotes.basedatos.modelos.NotaLista
import com.cytabex.securenotes.dialogos.NoteInfoDialog
import com.cytabex.securenotes.model.MenuItem
import com.cytabex.securenotes.util.ToastUtils
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.dip
import org.jetbrains.anko.runOnUiThread

/**
 * The list is not copied or watched, so a caller that changes the notes must build a new adapter
 * or notify it. query defaults to empty, which turns highlighting off.
 */
class NotesAdapter(
    private val notes: List<NotaLista>,
    private val context: Context,
    private val query: String = ""
) : RecyclerView.Adapter<NotesAdapter.NoteViewHolder>() {

    /**
     * This cast throws ClassCastException unless the context passed in implements
     * PrincipalActions. Because of it, only an activity that implements that interface can host
     * this adapter.
     */
    private val callback = context as PrincipalActions

    /**
     * Holds one inflated row. The click listeners are installed again on every bind, so they
     * always act on the note bound most recently.
     */
    class NoteViewHolder(
        itemView: View,
        private val context: Context,
        private val callback: PrincipalActions
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Loads the note and decrypts it on a background thread, then shows the dialog on the UI
         * thread. Database work stays off the main thread, and the dialog is built only on the
         * thread that owns the views.
         */
        private fun showNoteDialog(noteId: Long) {
            context.doAsync {
                val nota = App.baseDatos.getNotaDao().getNotaById(noteId).desencriptar()

                context.runOnUiThread {
                    NoteInfoDialog().show(
                        context,
                        nota.contenido,
                        true,
                        nota.fechaCreacion,
                        nota.fechaUltimaModificacion,
                        nota.fechaUltimoAcceso,
                        nota.nombre
                    )
                }
            }
        }

        /**
         * Marks the row as selected while a popup menu is open and restores the normal background
         * when the popup is dismissed. It casts context to Activity to get a layout inflater.
         */
        private fun showNoteMenu(v: View, nota: NotaLista) {
            v.findViewById<LinearLayout>(ViewIds.elnLayoutPrincipal)
                .setBackgroundResource(R.drawable.fondo_elemento_lista_nota_seleccion)

            val viewMenuVentana = (context as Activity)
                .layoutInflater.inflate(R.layout.menu_ventana, null)

            // The card's end margin is 7 dp from Lollipop on and 8 dp on older versions; the other
            // margins are the same in both branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                viewMenuVentana.findViewById<CardView>(ViewIds.menuVentanaTarjeta)
                    .layoutParams.apply {
                        (this as LinearLayout.LayoutParams).setMargins(context.dip(5), 0, context.dip(7), context.dip(5))
                    }
            else
                viewMenuVentana.findViewById<CardView>(ViewIds.menuVentanaTarjeta)
                    .layoutParams.apply {
                        (this as LinearLayout.LayoutParams).setMargins(context.dip(5), 0, context.dip(8), context.dip(5))
                    }

            val animacionMenuVentana = AnimationUtils.loadAnimation(context, R.anim.animacion_menu_ventana)
            viewMenuVentana.animation = animacionMenuVentana

            // The when below handles the values 0, 1, 5, 6 and 8. These are the same numbers given
            // as the last argument of each MenuItem here, so changing one requires changing the
            // other.
            val listaOpcionesMenu = mutableListOf<MenuItem>().apply {
                add(MenuItem(R.drawable.ic_info_1_g, context.getString(R.string.informacion), R.color.primaryText, 5))
                add(MenuItem(R.drawable.ic_editar_3, context.getString(R.string.editar), R.color.primaryText, 6))
                add(MenuItem(R.drawable.ic_exportar_nota, context.getString(R.string.exportar), R.color.primaryText, 8))
                add(MenuItem(R.drawable.ic_compartir_a, context.getString(R.string.compartir), R.color.colorAccent, 0))
                add(MenuItem(R.drawable.ic_borrar_2, context.getString(R.string.eliminar), R.color.imagenesRojo, 1))
            }

            // Passing true makes the popup focusable. Together with an outside-touchable popup and
            // a transparent background, a touch outside it dismisses it.
            val menuVentana = PopupWindow(
                viewMenuVentana,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            ).apply {
                isOutsideTouchable = true
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            viewMenuVentana.findViewById<RecyclerView>(ViewIds.menuVentanaRVLista).apply {
                adapter = MenuWindowAdapter(listaOpcionesMenu, context, menuVentana, object : MenuWindowAdapter.OnMenuItemSelectedListener {
                    override fun onItemSelected(opcion: Int) {
                        when (opcion) {
                            0 -> App.shareNoteById(context as Activity, nota.id)
                            1 -> deleteNote(nota)
                            5 -> showNoteDialog(nota.id)
                            6 -> openNote(nota)
                            // The note id is stored in the static Principal.idNotaActual before
                            // the callback runs, because onExportRequested receives no arguments.
                            8 -> {
                                Principal.idNotaActual = nota.id
                                callback.onExportRequested()
                            }
                        }
                    }
                })
            }

            // getLocationOnScreen fills the array with x then y. Only y, the row's top edge on
            // screen, is used, so the popup opens level with the row at the end side of the
            // screen.
            val location = IntArray(2)
            v.getLocationOnScreen(location)

            menuVentana.showAtLocation(viewMenuVentana, Gravity.TOP or Gravity.END, 0,location[1])
            menuVentana.setOnDismissListener {
                v.findViewById<LinearLayout>(ViewIds.elnLayoutPrincipal)
                    .setBackgroundResource(R.drawable.fondo_elemento_lista_nota)
            }
        }

        /**
         * Does nothing but show a toast when the note's id is already listed by
         * EditorNotas.getOpenNoteIds(). Otherwise it fills PrincipalState and the EditorNotas mode
         * fields before starting the activity, in the same way as the long press on the menu
         * button.
         */
        private fun openNote(nota: NotaLista) {
            if (!EditorNotas.getOpenNoteIds().contains(nota.id)) {
                PrincipalState.apply {
                    pendingAction = 1
                    noteId = nota.id
                    noteCategory = nota.categoria
                }

                EditorNotas.apply {
                    mode = 1
                    editMode = 3
                }

                // Set before startActivity so that the code reading this flag sees the editor
                // launch as navigation inside the app.
                App.internalNavigation = true
                context.startActivity(Intent(context, EditorNotas::class.java))
            }
            else
                ToastUtils.showRes(R.string.nota_ya_abierta, 0)
        }

        /**
         * Does not delete anything here. It copies the note's id, name, category and dates into
         * PrincipalState, then calls onDeleteRequested, which finds the note there.
         */
        private fun deleteNote(nota: NotaLista) {
            PrincipalState.apply {
                pendingAction = 4
                noteId = nota.id
                noteName = nota.nombre
                noteCategory = nota.categoria
                creationDate = nota.fechaCreacion
                accessDate = nota.fechaUltimoAcceso
                modificationDate = nota.fechaUltimaModificacion
            }

            callback.onDeleteRequested()
        }

        /**
         * Recycled rows keep whatever state the last bind left, so every branch below sets
         * visibility, checked state and background explicitly. isLast controls the extra bottom
         * margin, and a non-empty consulta turns on highlighting.
         */
        fun bind(nota: NotaLista, principalCallback: PrincipalActions, isLast: Boolean, consulta: String) {
            // In selection mode the menu button gives way to a checkbox and long press is turned
            // off. Whether the box is checked comes from whether Principal.notasSeleccionadas
            // contains the id.
            if (Principal.modoSeleccion) {
                itemView.findViewById<ImageButton>(ViewIds.elnBtMas).visibility = View.GONE
                itemView.findViewById<CheckBox>(ViewIds.elnCBSeleccionar).visibility = View.VISIBLE
                itemView.isLongClickable = false

                if (Principal.notasSeleccionadas.contains(nota.id)) {
                    itemView.findViewById<CheckBox>(ViewIds.elnCBSeleccionar).isChecked = true
                    itemView.findViewById<LinearLayout>(ViewIds.elnLayoutPrincipal)
                        .setBackgroundResource(R.drawable.fondo_elemento_lista_nota_seleccion)
                }
                else {
                    itemView.findViewById<CheckBox>(ViewIds.elnCBSeleccionar).isChecked = false
                    itemView.findViewById<LinearLayout>(ViewIds.elnLayoutPrincipal)
                        .setBackgroundResource(R.drawable.fondo_elemento_lista_nota)
                }
            }
            else {
                itemView.findViewById<ImageButton>(ViewIds.elnBtMas).visibility = View.VISIBLE
                itemView.findViewById<CheckBox>(ViewIds.elnCBSeleccionar).visibility = View.GONE
                itemView.findViewById<LinearLayout>(ViewIds.elnLayoutPrincipal)
                    .setBackgroundResource(R.drawable.fondo_elemento_lista_nota)
                itemView.isLongClickable = true
            }

            // An empty category hides its whole row, and the category text is still assigned
            // below.
            if (nota.categoria.isEmpty())
                itemView.findViewById<LinearLayout>(ViewIds.elnLLCategoria).visibility = View.GONE
            else
                itemView.findViewById<LinearLayout>(ViewIds.elnLLCategoria).visibility = View.VISIBLE

            // Outside selection mode a tap opens the note with editMode 2 and logs a view event.
            // In selection mode it flips the note's membership in notasSeleccionadas and reports
            // the change.
            this.itemView.setOnClickListener {
                if (!Principal.modoSeleccion) {
                    if (!EditorNotas.getOpenNoteIds().contains(nota.id)) {
                        PrincipalState.apply {
                            pendingAction = 0
                            noteId = nota.id
                            noteCategory = nota.categoria
                        }

                        EditorNotas.apply {
                            mode = 1
                            editMode = 2
                        }

                        App.internalNavigation = true
                        context.startActivity(Intent(context, EditorNotas::class.java))
                        AnalyticsEvents.logNoteViewed()
                    }
                    else
                        ToastUtils.showRes(R.string.nota_ya_abierta, 0)
                }
                else {
                    // The checkbox is read before toggling, so a checked box means remove and an
                    // unchecked one means add.
                    if (!itemView.findViewById<CheckBox>(ViewIds.elnCBSeleccionar).isChecked) {
                        Principal.notasSeleccionadas.add(nota.id)
                        itemView.findViewById<CheckBox>(ViewIds.elnCBSeleccionar).isChecked = true

                        itemView.findViewById<LinearLayout>(ViewIds.elnLayoutPrincipal)
                            .setBackgroundResource(R.drawable.fondo_elemento_lista_nota_seleccion)
                    }
                    else {
                        Principal.notasSeleccionadas.remove(nota.id)
                        itemView.findViewById<CheckBox>(ViewIds.elnCBSeleccionar).isChecked = false

                        itemView.findViewById<LinearLayout>(ViewIds.elnLayoutPrincipal)
                            .setBackgroundResource(R.drawable.fondo_elemento_lista_nota)
                    }

                    principalCallback.onSelectionChanged()
                }
            }

            // A CheckBox has already toggled its own state when its click listener runs. Here
            // isChecked is therefore the new state, the reverse of how the row click reads it.
            itemView.findViewById<CheckBox>(ViewIds.elnCBSeleccionar).setOnClickListener {
                if (itemView.findViewById<CheckBox>(ViewIds.elnCBSeleccionar).isChecked) {
                    Principal.notasSeleccionadas.add(nota.id)
                    itemView.findViewById<CheckBox>(ViewIds.elnCBSeleccionar).isChecked = true

                    itemView.findViewById<LinearLayout>(ViewIds.elnLayoutPrincipal)
                        .setBackgroundResource(R.drawable.fondo_elemento_lista_nota_seleccion)
                }
                else {
                    Principal.notasSeleccionadas.remove(nota.id)
                    itemView.findViewById<CheckBox>(ViewIds.elnCBSeleccionar).isChecked = false

                    itemView.findViewById<LinearLayout>(ViewIds.elnLayoutPrincipal)
                        .setBackgroundResource(R.drawable.fondo_elemento_lista_nota)
                }

                principalCallback.onSelectionChanged()
            }

            // Starts selection mode with this note as its first selected item. Returning true
            // consumes the event; once selection mode is on it returns false and the long press
            // goes on to other handlers.
            itemView.setOnLongClickListener {
                if (!Principal.modoSeleccion) {
                    principalCallback.startSelectionMode()

                    Principal.notasSeleccionadas.add(nota.id)
                    itemView.findViewById<CheckBox>(ViewIds.elnCBSeleccionar).isChecked = true

                    itemView.findViewById<LinearLayout>(ViewIds.elnLayoutPrincipal)
                        .setBackgroundResource(R.drawable.fondo_elemento_lista_nota_seleccion)
                    principalCallback.onSelectionChanged()
                    true
                }
                else
                    false
            }

            itemView.findViewById<ImageButton>(ViewIds.elnBtMas).setOnClickListener {
                showNoteMenu(itemView, nota)
            }

            // Returns true in every case, so a long press never also counts as a click, even when
            // it only shows the already-open toast.
            itemView.findViewById<ImageButton>(ViewIds.elnBtMas).setOnLongClickListener {
                if (!EditorNotas.getOpenNoteIds().contains(nota.id)) {
                    PrincipalState.apply {
                        pendingAction = 1
                        noteId = nota.id
                        noteCategory = nota.categoria
                    }

                    EditorNotas.apply {
                        mode = 1
                        editMode = 3
                    }

                    App.internalNavigation = true
                    context.startActivity(Intent(context, EditorNotas::class.java))
                } else
                    ToastUtils.showRes(R.string.nota_ya_abierta, 0)

                true
            }

            // Each bind sets the margin again, so a recycled row that was last before gets 0 back.
            // Example: with 3 notes, only position 2 gets 5 dp.
            itemView.layoutParams.apply {
                (this as RecyclerView.LayoutParams).bottomMargin = if (isLast)
                    context.dip(5)
                else
                    0
            }

            if (consulta.isEmpty()) {
                itemView.findViewById<TextView>(ViewIds.elnTvNombreNota).text = nota.nombre
            } else {
                val color = ContextCompat.getColor(context, R.color.resaltadoBusqueda)

                /*
                Resalta el texto buscado
                */
                val posicionInicialNombreNota = nota.nombre.indexOf(consulta, 0, true)

                if (posicionInicialNombreNota != -1) {
                    val posicionFinalNombreNota = nota.nombre.indexOf(consulta, 0, true) + consulta.length

                    val spannableString = SpannableStringBuilder(nota.nombre).apply {
                        setSpan(
                            BackgroundColorSpan(color),
                            posicionInicialNombreNota,
                            posicionFinalNombreNota,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    itemView.findViewById<TextView>(ViewIds.elnTvNombreNota).apply {
                        text = spannableString
                    }
                } else
                    itemView.findViewById<TextView>(ViewIds.elnTvNombreNota).apply {
                        text = nota.nombre
                    }

                // When the category matches, it gets the highlighted text and bind returns at
                // once. A query with no category match falls through to the plain category
                // assignment at the end, as does an empty query.
                val posicionInicialCategoriaNota = nota.categoria.indexOf(consulta, 0, true)

                if (posicionInicialCategoriaNota != -1) {
                    val posicionFinalCategoriaNota = nota.categoria.indexOf(consulta, 0, true) + consulta.length

                    val spannableString = SpannableStringBuilder(nota.categoria).apply {
                        setSpan(
                            BackgroundColorSpan(color),
                            posicionInicialCategoriaNota,
                            posicionFinalCategoriaNota,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    itemView.findViewById<TextView>(ViewIds.elnTvCategoria).apply {
                        text = spannableString
                    }
                    return
                }
            }

            itemView.findViewById<TextView>(ViewIds.elnTvCategoria).apply {
                text = nota.categoria
            }
        }
    }

    /**
     * parent's context is used for inflating. The holder gets the adapter's own context, which the
     * callback cast and the Activity casts depend on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.elemento_lista_nota, parent, false)

        return NoteViewHolder(view, context, callback)
    }

    /**
     * isLast is true only for the final position. An empty list has no positions, so bind is never
     * called.
     */
    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        holder.bind(notes[position], callback, position == (itemCount - 1), query)
    }

    override fun getItemCount(): Int = notes.size
}
