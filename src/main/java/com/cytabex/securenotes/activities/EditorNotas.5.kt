package com.cytabex.securenotes.activities

import android.graphics.drawable.Drawable
import android.support.design.widget.FloatingActionButton
import android.text.Editable
import android.text.TextWatcher
import android.text.method.KeyListener
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.cytabex.richeditor.TextCallback
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.adapter.CategoriaAdaptador
import com.cytabex.securenotes.adapter.MenuWindowAdapter
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import com.cytabex.securenotes.util.ToastUtils
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import kotlin.concurrent.timer

/*
 * La activity que se abre para crear o editar una nota: nombre y categoria
 * arriba, el editor de texto enriquecido y una barra de busqueda integrada.
 */


class EditorNotas : SecureActivity(), TextCallback, CategoriaAdaptador.OnCategoryClickListener,
                    MenuWindowAdapter.OnMenuItemSelectedListener {

    //VARIABLES RELATIVAS AL EDITOR
    private var loadTimer: Timer? = null
    private var saveTimer: Timer? = null
    private var autoSaveTimer2: Timer? = null                                                       //retrasa 600 ms la busqueda cuando el html del editor supera los 20000 caracteres
    private var loadSignal: Boolean? = null


    //VARIABLES EXTRA
    private var editable: Boolean = false                                                           //variable de control del editor (editable o no), (valor por defecto false (no editable))
    private var autoSaveEnabled: Boolean = false
    private var originalFilter: Boolean = false
    private var enter: Boolean = false
    var booleanWeb: Boolean = false
    private var ultimaApertura: Date? = null
    private var ultimaModificacion: Date? = null
    private var creation: Date? = null
    private var nota: Nota? = null
    private var adaptador: CategoriaAdaptador? = null
    private var nuevaNota: Boolean = false
    private var categorias: List<String> = ArrayList()


    //VARIABLES PARTE NOMBRE/CATEGORIA DEL EDITOR
    private var categoriaPending: Boolean? = null
    private var categoryEmpty: Boolean? = null
    private lateinit var nombreKeyListener: KeyListener
    private lateinit var categoriaKeyListener: KeyListener
    private lateinit var nombreBackground: Drawable
    private lateinit var backgroundDrawable: Drawable


    private fun configurarVista() {
        findViewById<EditText>(R.id.editorEtNombreNota).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            findViewById<EditText>(R.id.editorEtNombreNota).setText(findViewById<EditText>(R.id.editorEtNombreNota).text.trim())
            if (hasFocus && !this@EditorNotas.autoSaveEnabled) {
                findViewById<ImageButton>(R.id.editorBtLimpiarNombre).setImageResource(R.drawable.ic_cerrar)
                findViewById<ImageButton>(R.id.editorBtLimpiarNombre).isEnabled = true

            }
            else {
                if (findViewById<EditText>(R.id.editorEtNombreNota).text.length == 0) {
                    findViewById<ImageButton>(R.id.editorBtLimpiarNombre).setImageResource(android.R.color.transparent)
                }
                else {
                    findViewById<ImageButton>(R.id.editorBtLimpiarNombre).setImageResource(R.drawable.ic_titulo)
                    findViewById<ImageButton>(R.id.editorBtLimpiarNombre).isEnabled = false
                    // Puts the cursor at the start once the field is unfocused.
                    findViewById<EditText>(R.id.editorEtNombreNota).setSelection(0)
                }
                // autoSaveEnabled suppresses the clear button for one focus gain only. It is reset
                // as soon as focus leaves.
                if (this@EditorNotas.autoSaveEnabled) this@EditorNotas.autoSaveEnabled = false
            }
            if (hasFocus) finishEditing()


        }



        findViewById<ImageButton>(R.id.editorBtLimpiarNombre).setOnClickListener {
            // Clears only while the name has focus and altCounter is 3. Otherwise the button does
            // nothing.
            if (findViewById<EditText>(R.id.editorEtNombreNota).hasFocus() && altCounter == 3) {
                findViewById<EditText>(R.id.editorEtNombreNota).setText("")
            }
        }

        // Starts hidden. The watcher shows it only when altCounter is 3 and the name is not empty.
        findViewById<ImageButton>(R.id.editorBtLimpiarNombre).visibility = View.INVISIBLE
        findViewById<EditText>(R.id.editorEtNombreNota).watchText {
            if (findViewById<EditText>(R.id.editorEtNombreNota).text.length == 0)  findViewById<ImageButton>(R.id.editorBtLimpiarNombre).visibility = View.INVISIBLE
            else if (altCounter == 3) {
                findViewById<ImageButton>(R.id.editorBtLimpiarNombre).setImageResource(R.drawable.ic_cerrar)
                findViewById<ImageButton>(R.id.editorBtLimpiarNombre).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.editorBtLimpiarNombre).isEnabled = true
            }
            // Must stay after the branch above, which sets ic_cerrar. When the field is unfocused,
            // the title icon wins even if that branch ran.
            if (!findViewById<EditText>(R.id.editorEtNombreNota).isFocused) findViewById<ImageButton>(R.id.editorBtLimpiarNombre).setImageResource(R.drawable.ic_titulo)
        }

        findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).text.length > 0) clearCategory()
                this@EditorNotas.finishEditing()
            }
            else {
                findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).setText(findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).text.trim())
                this@EditorNotas.clearCategoryField()

            }
        }

        findViewById<ImageButton>(R.id.editorBtLimpiarCategoria).setOnClickListener {
            if (findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).hasFocus())
                findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).setText("")
        }

        findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).watchText {
            if (findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).text.length == 0) clearCategoryField()
            else if (altCounter == 3) clearCategory()
            if (!findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).isFocused) clearCategoryField()
        }

        //barra de busqueda del editor: estado inicial y listeners
        findViewById<LinearLayout>(R.id.editorBarraBusqueda).visibility = View.GONE
        // Alpha 0 with isEnabled false hides the arrows but keeps their layout space. They cannot
        // be clicked while invisible.
        findViewById<ImageButton>(R.id.editorBtResultadoAnterior).alpha = 0.0F
        findViewById<ImageButton>(R.id.editorBtSiguienteResultado).alpha = 0.0F
        findViewById<ImageButton>(R.id.editorBtResultadoAnterior).isEnabled = false
        findViewById<ImageButton>(R.id.editorBtSiguienteResultado).isEnabled = false
        findViewById<ImageButton>(R.id.editorBtLimpiarBusqueda).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.editorTvResultadosBusqueda).visibility = View.GONE
        findViewById<ProgressBar>(R.id.editorPbBusqueda).alpha = 0.0F

        findViewById<ImageButton>(R.id.editorBtLimpiarBusqueda).setOnClickListener {
            findViewById<EditText>(R.id.editorEtBusqueda).setText("")
            findViewById<ImageButton>(R.id.editorBtResultadoAnterior).alpha = 0.0F
            findViewById<ImageButton>(R.id.editorBtSiguienteResultado).alpha = 0.0F
        }

        findViewById<ImageButton>(R.id.editorBtBusquedaAtras).setOnClickListener {
            hideCategoryButton()
        }

        findViewById<EditText>(R.id.editorEtBusqueda).watchText { texto ->
            if (richEditorFragment.editor != null) {
                // The threshold counts characters of the editor's HTML, markup included, not only
                // the visible text.
                if (richEditorFragment.editor.html.length > 20000) {
                    //con notas grandes la busqueda se retrasa para no bloquear el editor en cada cambio
                    findViewById<ProgressBar>(R.id.editorPbBusqueda).alpha = 1.0F
                    autoSaveTimer2?.cancel()
                    // A periodic timer with a 600 ms delay and period is used as a one-shot
                    // debounce. Each keystroke cancels the previous timer at 161, so typing three
                    // characters 200 ms apart runs a single search 600 ms after the last one. The
                    // timer stops only at the cancel inside the posted block.
                    autoSaveTimer2 = timer("tentemporizadorRetrasoBusqueda", false, 600, 600) {
                        runOnUiThread {
                            // Searches the text captured when it changed, trimmed, not the field's
                            // current text.
                            richEditorFragment.editor.search(texto.trim(), this@EditorNotas)
                            restoreState()
                            // Checked again after the delay because the field may have been
                            // cleared while the timer waited. The empty check at 181 ran before
                            // this delayed search.
                            if (findViewById<EditText>(R.id.editorEtBusqueda).text.isEmpty()) {
                                findViewById<TextView>(R.id.editorTvResultadosBusqueda).visibility =
                                        View.GONE
                                findViewById<ProgressBar>(R.id.editorPbBusqueda).alpha = 0.0F
                            }

                            autoSaveTimer2!!.cancel()

                        }
                    }
                }
                else {
                    richEditorFragment.editor.search(texto.trim(), this@EditorNotas)
                    restoreState()
                }
                if (findViewById<EditText>(R.id.editorEtBusqueda).text.isEmpty()) {
                    findViewById<TextView>(R.id.editorTvResultadosBusqueda).visibility = View.GONE
                    findViewById<ImageButton>(R.id.editorBtLimpiarBusqueda).visibility = View.INVISIBLE
                    findViewById<ImageButton>(R.id.editorBtResultadoAnterior).alpha = 0.0F
                    findViewById<ImageButton>(R.id.editorBtSiguienteResultado).alpha = 0.0F
                    findViewById<ImageButton>(R.id.editorBtResultadoAnterior).isEnabled = false
                    findViewById<ImageButton>(R.id.editorBtSiguienteResultado).isEnabled = false
                    findViewById<ProgressBar>(R.id.editorPbBusqueda).alpha = 0.0F
                }
                else findViewById<ImageButton>(R.id.editorBtLimpiarBusqueda).visibility = View.VISIBLE
            }
        }

        findViewById<ImageButton>(R.id.editorBtSiguienteResultado).setOnClickListener {
            richEditorFragment.editor.findNext()
        }
        findViewById<ImageButton>(R.id.editorBtResultadoAnterior).setOnClickListener {
            richEditorFragment.editor.findPrevious()
        }
        findViewById<ImageButton>(R.id.editorBtOcultarBarra).setOnClickListener { enableToolbar(false) }
        findViewById<ImageButton>(R.id.editorBtMostrarBarra).setOnClickListener { enableToolbar(true) }
        findViewById<ImageButton>(R.id.editorBtAtras).setOnClickListener {
            setCategoryChanged(true)
            reloadNote()
        }
        findViewById<ImageButton>(R.id.editorBtGuardarInfo).setOnClickListener {
            // Runs before the altCounter check, so every click sets the id to 1, even when only
            // refreshing.
            setSelectedCategoryId(1)
            if (altCounter == 3) {
                if (isNewNote()) {
                    saveNote(false, true)
                }
                else {
                    // Existing notes need a non-blank name to be saved. New notes reach saveNote
                    // without that check here.
                    if (findViewById<EditText>(R.id.editorEtNombreNota).text.trim().isNotEmpty()) guardarNota(false)
                    else ToastUtils.show(R.string.nombre_nota_obligatorio_guardar, 0)
                }
            }
            else runRefresh()
        }
        findViewById<ImageButton>(R.id.editorBtSeleccionarCategoria).setOnClickListener {
            runSaveTempNote()
        }
        findViewById<ImageButton>(R.id.editorBtMenu).setOnClickListener { setEditorMode(0) }
        findViewById<ImageButton>(R.id.editorBtMenuFlotante).setOnClickListener { setEditorMode(1) }


        hideCategoryClear()
        nombreKeyListener = findViewById<EditText>(R.id.editorEtNombreNota).keyListener
        categoriaKeyListener = findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).keyListener
        nombreBackground = findViewById<EditText>(R.id.editorEtNombreNota).background
        backgroundDrawable = findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).background


        // mode 2 opens the note read-only with the edit FAB visible. Any other mode hides the FAB
        // and starts editable.
        if (mode == 2) {
            loadCategory()
            editable = false

        }
        else {
            findViewById<FloatingActionButton>(R.id.editorFabEditarNota).visibility = View.GONE
            editable = true
        }


        findViewById<EditText>(R.id.editorEtNombreNota).setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // DONE and NEXT both move focus to the category field.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {      //pasa el foco a la categoria
                    findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).requestFocus()
                }
                // Returns true for every action, so the keyboard's default handling never runs for
                // this field.
                return true
            }
        })

        findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    setCategoryEmptyState(false)
                }
                return true
            }
        })

        findViewById<EditText>(R.id.editorEtNombreNota).setOnClickListener {
            // Only when altCounter is 2 and the name is blank.
            if (altCounter == 2) {
                if (findViewById<EditText>(R.id.editorEtNombreNota).text.trim().isEmpty()) {
                    updateState()
                    findViewById<EditText>(R.id.editorEtNombreNota).requestFocus()
                    setCategoryEmptyState(true)
                }
            }

        }

    }




    /**
     * onTextChanged passes the full current text, so programmatic setText calls also fire it. The
     * trim at 72 and the clears at 98 and 147 all run these watchers.
     */
    private fun EditText.watchText(function: (String) -> Unit) {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                function(s.toString())
            }
        })
    }

    /**
     * These values are static. They are shared by every EditorNotas instance and outlive a single
     * activity, so one screen's altCounter, state and selectedIds are seen by the next.
     */
    companion object {

        /**
         * Read in configurarVista to choose between read-only and editable start.
         */
        private var mode = 2

        var state: Int = 0

        var altCounter: Int = 2

        var updated: Boolean = false

        val selectedIds = ArrayList<Long>()

    }

}
