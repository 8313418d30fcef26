package com.cytabex.securenotes.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.cytabex.richeditor.RichEditorFragment
import com.cytabex.richeditor.TextCallback
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.activities.principal.PrincipalState
import com.cytabex.securenotes.adapter.CategoryAdapter
import com.cytabex.securenotes.adapter.MenuWindowAdapter
import com.cytabex.securenotes.basedatos.modelos.Categoria
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import com.cytabex.securenotes.dialogos.NoteInfoDialog
import kotlinx.android.synthetic.main.activity_editor_notas.*
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.rightPadding
import java.util.Date
import java.util.Timer

class EditorNotas : SecureActivity(), TextCallback, CategoryAdapter.OnCategoryClickListener,
        MenuWindowAdapter.OnMenuItemSelectedListener {

    private lateinit var temporizadorCargarNota: Timer
    private var creationDate: Date? = null
    private var saveTimer: Timer? = null
    private var autoSaveTimer: Timer? = null
    private lateinit var temporizadorInstanciarEditor: Timer
    private var modificationDate: Date? = null
    private var lastAccessDate: Date? = null
    private var esNueva: Boolean = false
    private var autoSave: Boolean = true
    private var editing: Boolean = false
    private var editable: Boolean = false
    private var botonesVisibles: Boolean = false
    private var categoryEmpty: Boolean? = null
    private var nota: Nota? = null
    private var nameText: String = ""
    private var enModoAccion: Boolean = false
    private var cambiosPendientes: Boolean = false
    private var mostrarSaveDialogo: Boolean = false
    private var helpShown: Boolean = false
    private var bannerShowing: Boolean = false
    private var hasSearchResult: Boolean = false
    private var modified: Boolean = false
    private var categoriaPending: Boolean? = null
    private var confirmed = false

    private var bannerDisplayed = false
    private var finalizando = false
    private var mrRichEditorFragment = RichEditorFragment()

    private lateinit var mContext: Context
    private var needsListRefresh: Boolean = false
    private var adaptador: CategoryAdapter? = null
    private var categories: MutableList<String> = mutableListOf()
    private var categoryText: String = ""
    private var adLoaded: Boolean = false
    private var contentLoaded: Boolean = false
    private var dialog: DialogInterface? = null
    private var activo = true

    private fun loadCategory() {
        resetEditorState()

        // A pin code is used once: a blank (whitespace-only) value hides the category selector,
        // then the field is cleared so later calls leave the hint and button alone.
        if (PrincipalState.pinCode != null) {
            if (PrincipalState.pinCode!!.trim().isEmpty()) {
                editorEtCategoria.hint = ""
                editorBtSeleccionarCategoria.visibility = View.INVISIBLE
            }

            PrincipalState.pinCode = null
        }

        refreshCategory()
    }

    private fun saveNote() {
        mrRichEditorFragment.showReader(enModoAccion)
        resetEditorState()
        setEditorAndBarVisible(false)
        updateEmptyMessage(mrRichEditorFragment.mEditor.html, false)
        mrRichEditorFragment.mEditor.setPlaceholder("")
        toggleBanner(true)

    }

    private fun resetEditorState() {
        setBloqueado(false)

        // The edit button follows this preference, but its visibility is left untouched in action
        // mode.
        if (App.leerPreferencia("mBeV4bnPKUa2ScS") == "v3IShKVmaW4e887") {
            if (! enModoAccion)
                editorFabEditarNota.visibility = View.VISIBLE
        } else {
            if (! enModoAccion)
                editorFabEditarNota.visibility = View.GONE
        }

        mode = 2

        // A null categoryEmpty is treated as false.
        if (categoryEmpty != null && categoryEmpty!!) {
            bannerDisplayed = true
            if (! enModoAccion)
                toggleKeyboard(false)
        }
    }

    private fun compartirNota() {
        setBloqueado(true)
        mrRichEditorFragment.showEditor()

        editorBtGuardarInfo.imageResource = R.drawable.ic_guardar
        editorBtGuardarInfo.bottomPadding = dip(4)
        mrRichEditorFragment.mEditor.requestFocus()
        mrRichEditorFragment.mEditor.focusEditor()
        editorTvMensaje.visibility = View.GONE
        editorFabEditarNota.visibility = View.GONE
        if (! enModoAccion)
            setEditorAndBarVisible(true)
        mrRichEditorFragment.mEditor.setPlaceholder(getString(R.string.contenido))
        // Must be set before configurarToolbar, which opens the editor help only when mode is 3.
        mode = 3
        editing = true
        configurarToolbar()
        editable = true
        showEditorView()
        toggleBanner(false)
    }

    private fun mostrarInformacionNota() {
        // A note that has not been stored has no dates, so the dialog is shown without them.
        if (nota == null) {
            NoteInfoDialog().mostrar(mContext, mrRichEditorFragment.mEditor.html, false)
        } else {
            // Dates recorded during this session take precedence over the stored ones; if both are
            // null the !! below throws.
            val ultimoAcceso = lastAccessDate ?: nota!!.fechaUltimoAcceso
            val ultimaModificacion = modificationDate ?: nota!!.fechaUltimaModificacion
            NoteInfoDialog().mostrar(mContext, mrRichEditorFragment.mEditor.html, true,
                    nota!!.fechaCreacion, ultimaModificacion!!, ultimoAcceso!!)
        }
    }

    private fun configurarToolbar() {
        // En modo edición abrimos la ayuda del editor
        if (mode == 3 && App.leerPreferencia("aEmaQ5Lm5GYBiqG") == "fT7I5pNgFwQEcEC") {
            helpShown = true
            App.setNavegacionInterna(true)
            startActivity(Intent(this, AyudaEditorNotas::class.java))
            overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)
        }
    }

    private fun closeEditor() {
        // guardarYSalir compares against this value to decide whether a save prompt is still
        // pending.
        App.guardarPreferencia("nTiOSkGcb8TeDV3", "dEo4eiITQ448RMZ")
        App.guardarPreferencia("eNDUKrss9CKKYow", "fT7I5pNgFwQEcEC")
        saveTimer?.cancel()
        activo = false

        // Internal navigation is flagged only when the list does not need refreshing.
        if (! needsListRefresh) {
            App.setNavegacionInterna(true)
        } else {
            App.setNavegacionInterna(false)
        }

        finalizando = true
        finish()
    }

    private fun hideCategoryClear() {
        editorBtLimpiarCategoria.setImageResource(android.R.color.transparent)
        editorBtLimpiarCategoria.visibility = View.GONE
        // Without the clear button the field keeps 36dp of right padding; showing it doubles this
        // to 72dp.
        editorEtCategoria.rightPadding = dip(36)
    }

    private fun showCategoryClear() {
        editorBtLimpiarCategoria.setImageResource(R.drawable.ic_cerrar)
        editorBtLimpiarCategoria.visibility = View.VISIBLE
        editorEtCategoria.rightPadding = dip(72)
    }

    private fun guardarYSalir() {
        // Once confirmed, the counter is reset and the note is saved and closed without asking.
        if (confirmed) {
            contador = 0
            validateAndSave(true, true)
        } else {
            // Si no has escrito nada, volvemos directamente a la principal
            if (editorEtNombreNota.text.trim().isEmpty() &&
                    editorEtCategoria.text.trim().isEmpty() && formatCategory().isEmpty() &&
                    categoryText.trim().isEmpty() &&
                    nameText.trim().isEmpty()) {

                if (nota == null)
                    // Only a note that was never stored resets the shared principal state.
                    PrincipalState.reset()

                closeEditor()

            } else if (nota?.nombre != editorEtNombreNota.text.toString() ||
                    nota?.contenido != mrRichEditorFragment.mEditor.html ||
                    nota?.categoria != Categoria.normalizar(editorEtCategoria.text.toString()) ||
                    nota?.colorFondoEditor != mrRichEditorFragment.mEditor.backgroundColor ||
                    nota?.tamanoTexto != mrRichEditorFragment.mEditor.geteditorFontSize() ||
                App.leerPreferencia("nTiOSkGcb8TeDV3") != "dEo4eiITQ448RMZ") {
                // Solo mostramos el diálogo si tenemos pendiente guardar
                mostrarDialogoGuardar(true)
            } else {
                closeEditor()
            }
        }
    }

    /**
     * Shared by every instance and kept while the process lives, so values survive recreating the
     * activity.
     */
    companion object {
        private var contador: Int = 0

        var mode: Int = 2

        var currentFilterValue: Int = 0

        var autoSaveEnabled: Boolean = false

        val ids: ArrayList<Long> = ArrayList()
    }
}
