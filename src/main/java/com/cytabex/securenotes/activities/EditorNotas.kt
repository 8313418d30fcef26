package com.cytabex.securenotes.activities

import android.graphics.drawable.Drawable
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.design.widget.FloatingActionButton
import android.text.Html
import android.text.method.KeyListener
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.cytabex.richeditor.RichEditorFragment
import com.cytabex.richeditor.TextCallback
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.activities.principal.PrincipalState
import com.cytabex.securenotes.adapter.CategoryAdapter
import com.cytabex.securenotes.adapter.MenuWindowAdapter
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import com.cytabex.securenotes.util.ToastUtils
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.rightPadding

class EditorNotas : SecureActivity(), TextCallback, CategoryAdapter.OnCategoryClickListener, MenuWindowAdapter.OnMenuItemSelectedListener {

    private lateinit var etNombreKeyListener: KeyListener
    private lateinit var etCategoriaKeyListener: KeyListener

    private lateinit var etNombreDrawable: Drawable
    private lateinit var etCategoriaDrawable: Drawable


    private var nota: Nota? = null

    private var mrRichEditorFragment = RichEditorFragment()

    private var modified = false

    private var dirty = false

    private lateinit var autoSaveTimer: Timer

    private var saveTimer: Timer? = null

    private var cambiado = false

    private var fechaGuardado: Date? = null

    private var fechaEdicion: Date? = null


    // Muestra el aviso de nota vacia cuando el texto (sin formato) no tiene contenido
    private fun updateEmptyMessage(noteName: String, categoryMode: Boolean) {
        // Outside category mode the name goes through formatCategory, so an empty name checks the
        // editor body.
        if((if(!categoryMode) formatCategory(noteName) else noteName).isEmpty()) {
            findViewById<TextView>(R.id.editorTvMensaje).text = getString(R.string.nota_vacia)
            findViewById<TextView>(R.id.editorTvMensaje).visibility = View.VISIBLE
        }
        else findViewById<TextView>(R.id.editorTvMensaje).visibility = View.GONE
    }


    // Convierte el HTML del editor (o el texto dado) en texto plano de una sola linea
    private fun formatCategory(newText: String): String {
        // An empty argument falls back to the editor HTML; <br> becomes a space so joined lines
        // stay separate words.
        val html = if(newText.isEmpty()) mrRichEditorFragment.mEditor.html.replace("<br>"," ") else newText
        // API 24+ needs the flags overload; older versions only have the single-argument form.
        // Newlines are dropped to keep one line.
        val text = (if(Build.VERSION.SDK_INT >= 24) Html.fromHtml(html, 0) else Html.fromHtml(html)).toString().replace("\n","")
        return text.trim()
    }


    /**
     * Works out a name for the note, then hands off to guardarNota.
     */
    private fun validateAndSave(close: Boolean, showMessage: Boolean) {

        // U+FFFC is the object replacement character that stands in for embedded objects, so a
        // body holding only those and whitespace counts as empty.
        val text = getEditorText().replace("\uFFFC", "").trim()

        // Nothing is saved when both body and name are empty. Toast and close happen only when
        // showMessage is true, so a silent call never closes the editor.
        if(text.isEmpty() && findViewById<EditText>(R.id.editorEtNombreNota).text.trim().isEmpty()) {
            if(showMessage) {
                ToastUtils.show(R.string.no_puede_guardar_nota_vacia, 0)
                if(close) {
                    // A null nota means the note was never stored, so PrincipalState is told the
                    // new note was dropped.
                    if(nota == null) PrincipalState.onNewNoteDiscarded()
                    closeEditor()
                }
            }
            return
        }

        var nombre = ""

        // Sin nombre, se usa el inicio del texto como nombre de la nota
        if(findViewById<EditText>(R.id.editorEtNombreNota).text.trim().isEmpty()) {
            // A body of 100 characters gives its first 80 plus "...", 83 in all; a body of exactly
            // 80 also gets the "...", since the check is >=.
            nombre = if (text.length >= minNoteLength) "${text.substring(0,minNoteLength)}..." else text
        } else {
            nombre = findViewById<EditText>(R.id.editorEtNombreNota).text.trim().toString()
        }

        guardarNota(close, nombre, showMessage)
    }


    /**
     * true makes name and category editable; false makes them read-only with the alternate icons.
     */
    private fun setBloqueado(value: Boolean)
    {
        if(value)
        {
            findViewById<ImageButton>(R.id.editorBtSeleccionarCategoria).setImageResource(R.drawable.ic_agregar_categoria)
            findViewById<ImageButton>(R.id.editorBtSeleccionarCategoria).visibility = View.VISIBLE
            findViewById<EditText>(R.id.editorEtNombreNota).background = etNombreDrawable
            findViewById<EditText>(R.id.editorEtNombreNota).isEnabled = true
            findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).background = etCategoriaDrawable
            findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).isEnabled = true
            findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).hint = getString(R.string.categoria)
            findViewById<ImageButton>(R.id.editorBtSeleccionarCategoria).isEnabled = true



            // Restores listeners and drawables that are lateinit; unless assigned elsewhere first,
            // they are set only by the locked branch, and reading them earlier throws.
            findViewById<EditText>(R.id.editorEtNombreNota).keyListener = etNombreKeyListener
            findViewById<EditText>(R.id.editorEtNombreNota).rightPadding = dip(36)
            findViewById<EditText>(R.id.editorEtNombreNota).requestLayout()
            findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).keyListener = etCategoriaKeyListener
            findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).rightPadding = dip(36)
            findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).requestLayout()


        }
        else
        {
            findViewById<ImageButton>(R.id.editorBtSeleccionarCategoria).setImageResource(R.drawable.ic_categoria_b2)
            findViewById<ImageButton>(R.id.editorBtLimpiarNombre).visibility = View.VISIBLE
            findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).isEnabled = false
            findViewById<EditText>(R.id.editorEtNombreNota).background = null
            // The name stays editable while locked only if it is still blank.
            findViewById<EditText>(R.id.editorEtNombreNota).isEnabled = findViewById<EditText>(R.id.editorEtNombreNota).text.trim().isEmpty()
            findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).background = null
            findViewById<ImageButton>(R.id.editorBtSeleccionarCategoria).isEnabled = false
            findViewById<ImageButton>(R.id.editorBtGuardarInfo).setImageResource(R.drawable.ic_info_1_b)
            findViewById<ImageButton>(R.id.editorBtGuardarInfo).bottomPadding = 0
            findViewById<ImageButton>(R.id.editorBtLimpiarCategoria).visibility = View.GONE
            findViewById<ImageButton>(R.id.editorBtLimpiarNombre).setImageResource(R.drawable.ic_titulo)
            findViewById<ImageButton>(R.id.editorBtLimpiarNombre).isEnabled = false


            // Se guardan los KeyListener originales para poder restaurarlos al desbloquear
            if(findViewById<EditText>(R.id.editorEtNombreNota).keyListener != null && findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).keyListener != null)
            {
                etNombreKeyListener = findViewById<EditText>(R.id.editorEtNombreNota).keyListener
                etCategoriaKeyListener = findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).keyListener
            }


            findViewById<EditText>(R.id.editorEtNombreNota).keyListener = null
            findViewById<EditText>(R.id.editorEtNombreNota).rightPadding = dip(36)
            findViewById<EditText>(R.id.editorEtNombreNota).requestLayout()
            findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).keyListener = null
            findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).rightPadding = dip(36)
            findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).requestLayout()
            // With no category, the hint is cleared and the picker is hidden with INVISIBLE, so it
            // keeps its layout space.
            if(findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).text.trim().isEmpty())
            {
                findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).hint = ""
                findViewById<ImageButton>(R.id.editorBtSeleccionarCategoria).visibility = View.INVISIBLE
            }
            else findViewById<ImageButton>(R.id.editorBtSeleccionarCategoria).visibility = View.VISIBLE


        }
    }


    private fun setToolbarEnabled(isEnabled: Boolean)
    {
        // Children are indexed 0 to count-1; with no children the loop is skipped.
        val childsCount = findViewById<ConstraintLayout>(R.id.editorCLBarra).childCount - 1
        if(childsCount >= 0) (0..childsCount).forEach { findViewById<ConstraintLayout>(R.id.editorCLBarra).getChildAt(it).isEnabled = isEnabled }

        findViewById<ImageButton>(R.id.editorBtMostrarBarra).isEnabled = isEnabled
        findViewById<ImageButton>(R.id.editorBtMenuFlotante).isEnabled = isEnabled
        findViewById<FloatingActionButton>(R.id.editorFabEditarNota).isEnabled = isEnabled
    }

    companion object {

        var currentFilterValue = 0

        var editable = false

        var openedMenu = 0

        val ids = ArrayList<Long>()

        private var minNoteLength = 80

        private var defaultPadding = 10

        private var maxNoteLength = 93

        private var selectedCategoryId = 0
    }
}
