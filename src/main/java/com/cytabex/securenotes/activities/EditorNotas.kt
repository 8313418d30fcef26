package com.cytabex.securenotes.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.KeyListener
import android.util.TypedValue
import android.view.ContextMenu
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.cytabex.richeditor.HtmlSanitizer
import com.cytabex.richeditor.RichEditorFragment
import com.cytabex.richeditor.RichEditorSettings
import com.cytabex.richeditor.TextCallback
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds
import com.cytabex.securenotes.ResourceIds.ViewIds
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.activities.principal.PrincipalState
import com.cytabex.securenotes.adapter.CategoryAdapter
import com.cytabex.securenotes.adapter.MenuWindowAdapter
import com.cytabex.securenotes.b.HelpLinks
import com.cytabex.securenotes.basedatos.modelos.Categoria
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import com.cytabex.securenotes.dialogos.NoteExporter
import com.cytabex.securenotes.dialogos.NoteInfoDialog
import com.cytabex.securenotes.facturacionintegrada.activities.ComprarSuscripcion
import com.cytabex.securenotes.model.MenuItem
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import kotlin.concurrent.timer
import kotlinx.android.synthetic.main.activity_editor_notas.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.customView
import org.jetbrains.anko.design.textInputEditText
import org.jetbrains.anko.design.textInputLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.editText
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.searchView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/*
 * La activity que se abre para crear o editar una nota: nombre y categoria
 * arriba, el editor de texto enriquecido y una barra de busqueda integrada.
 */

/**
 * Editor de notas modos VER, MODIFICAR y NUEVA NOTA
 **/

class EditorNotas : SecureActivity(), TextCallback, CategoryAdapter.OnCategoryClickListener, MenuWindowAdapter.OnMenuItemSelectedListener {

    /**
     * Key listeners taken from the name and category fields in configurarVista.
     * setCamposEditables(false) sets the fields' listeners to null to make them read-only, and
     * setCamposEditables(true) puts these saved ones back, so both must be assigned before edit
     * mode is entered.
     */
    private lateinit var etNombreKeyListener: KeyListener
    private lateinit var etCategoriaKeyListener: KeyListener

    /**
     * Original backgrounds of the two fields, saved in configurarVista. View mode sets the
     * backgrounds to null, and setCamposEditables(true) restores these drawables to bring back the
     * editable look.
     */
    private lateinit var etNombreDrawable: Drawable
    private lateinit var etCategoriaDrawable: Drawable

    /**
     * The note in decrypted form, or null while nothing has been saved yet. cargarNota fills it,
     * and guardarNota creates it on the first save and reassigns it after each insert. Dialog
     * titles, toast texts, the delete menu item and the discard paths all depend on whether it is
     * null.
     */
    private var nota: Nota? = null

    private var modified = false
    private var dirty = false
    private var cambiado = false
    private var fechaGuardado: Date? = null
    private var fechaEdicion: Date? = null

    /**
     * Creation time taken in onCreate for a new note. guardarNota uses it as fechaCreacion for the
     * first save only when the temporary-copy flag holds the value that saveTempNote writes when
     * something was kept; otherwise the save time is used.
     */
    private var creationDate: Date? = null
    /**
     * Modification and access dates as read from the database, before cargarNota stamps a new
     * access time. mostrarInformacionNota prefers them over the note's own fields, so the info
     * dialog shows the previous access and not the one made by opening this editor.
     */
    private var modificationDate: Date? = null
    private var lastAccessDate: Date? = null
    private var lastEditDate: Date? = null

    /**
     * Configuración del Editor de texto enriquecido
     */
    private var estiloNota = RichEditorSettings()

    /**
     * fragmento con el Editor de texto enriquecido
     */
    private var richEditorFragment = RichEditorFragment()

    /**
     * Indica que se espera a que el editor esté instanciado
     */
    private var esperandoEditor = false

    /**
     * Adapter over categories, built when cargarCategorias posts its result. showCategoryDialog
     * uses it as the list's first adapter, so it is null until that background load has finished.
     */
    private var adaptador: CategoryAdapter? = null
    /**
     * Decrypted category names, filled once by cargarCategorias. The autocomplete suggestions and
     * the filter in the category dialog both read this same list.
     */
    private var categories: MutableList<String> = ArrayList()

    /**
     * Permite mostrar (o no) la publicidad del banner
     */
    private var bannerEnabled = false

    /**
     * Evaluará si se cargó la publicidad para mostrarla
     */
    private var adLoaded = false

    /**
     * Set when the keyboard has been hidden on purpose: in resetEditorState while categoryEmpty is
     * true, and on back before guardarYSalir. While it is true, onWindowFocusChanged does not
     * reopen the keyboard.
     */
    private var tecladoCerrado = false

    /**
     * Evaluará si se mostró la publicidad o no
     */
    private var bannerShown = false

    private var autoSaveTimer: Timer? = null

    /**
     * temporizador para indicar que inicie la carga de la nota
     */
    private var loadTimer: Timer? = null

    /**
     * temporizador para indicar que inicie la instancia del editor
     */
    private var editorTimer: Timer? = null

    /**
     * True when the auto-save setting read in onCreate matches the fixed enabled value. It chooses
     * between saving the real note (back and onPause go through validateAndSave) and writing
     * temporary copies on a timer.
     */
    private var guardadoAutomatico = false

    /**
     * Starts as the opposite of guardadoAutomatico and is cleared by closeEditor. onPause writes a
     * temporary copy only while it is true, so no copy is written for an editor that is closing.
     */
    private var activo = true

    /**
     * Indica que se espera a que se cargue la nota en el editor
     */
    private var editable = false

    /**
     * Indica que el editor ya está disponible y se puede detener el temporizador
     */
    private var editorCargado = false

    private var searchDelayTimer: Timer? = null                                                       //retrasa 600 ms la busqueda cuando el html del editor supera los 20000 caracteres
    private var loadSignal: Boolean? = null
    private var originalFilter: Boolean = false
    private var enter: Boolean = false
    var booleanWeb: Boolean = false
    private var ultimaApertura: Date? = null
    private var ultimaModificacion: Date? = null
    private var creation: Date? = null
    private var nuevaNota: Boolean = false
    private var categorias: List<String> = ArrayList()

    /**
     * The category dialog currently shown. onCategorySelected and the accept button both dismiss
     * it, so showCategoryDialog must have assigned it before either can run.
     */
    private lateinit var dialog: DialogInterface

    private var categoryText = ""
    /**
     * The name as cargarNota loaded it. guardarYSalir treats the editor as untouched only when
     * this is also blank, so a note opened with a name always goes through the change comparison
     * on back.
     */
    private var nameText = ""

    /**
     * Three states: null until decided, true after the blank name is tapped in view mode, false
     * after the category field's done or next action. While it is true, resetEditorState and
     * onPause hide the keyboard, and the save and category dialogs open with the keyboard hidden
     * in portrait.
     */
    private var categoryEmpty: Boolean? = null

    /**
     * Set to this activity near the start of onCreate, before any dialog, string or color lookup
     * through it.
     */
    private lateinit var mContext: Context
    /**
     * While true, toggleKeyboard(true) does nothing and onPause skips the auto-save of a note.
     */
    private var esNueva = false
    private var barraVisible = false
    private var autoFocus = false
    /**
     * Whether the rich editor's buttons bar is shown. Menu item 7 flips it, and showMenu picks the
     * highlighted or plain format icon from it.
     */
    private var botonesVisibles = true

    /**
     * True while the search bar is open, from abrirBusqueda to cancelarAccion. It hides the search
     * and format menu items, keeps the format bar and edit button from reappearing, and makes back
     * close the search first.
     */
    private var enModoAccion = false
    /**
     * Set by the save dialog's positive button from whether a name is available, and cleared when
     * cargarNota fails.
     */
    private var canSave: Boolean = false
    private var autoSave: Boolean = true
    private var mostrarSaveDialogo: Boolean = false
    /**
     * Set when the editor help activity is started, so the onPause that this start causes skips
     * both kinds of save; that onPause then clears it.
     */
    private var helpShown: Boolean = false
    private var hasSearchResult: Boolean = false
    /**
     * Set by closeEditor just before finish(). The onPause that follows skips the auto-save, so a
     * deleted or discarded note is not written back, and guardarNota skips its view refresh for a
     * closing editor.
     */
    private var finalizando = false
    /**
     * Set when the editor opened with shared text. It makes saves and deletes set
     * Principal.recargarNotas, onPause reset PrincipalState, and closeEditor leave
     * App.internalNavigation false.
     */
    private var needsListRefresh: Boolean = false
    private var contentLoaded: Boolean = false

    private var paused: Boolean = false
    private var creationTime: Date? = null
    private var reminderShowing: Boolean = false
    private var noteLoaded: Boolean = false
    private var modoEscritura: Boolean = true

    private var cambiosEnNota = false

    private var desactivarGuardado = false
    private var mostrarFabFlotando = false

    /** Valor de [desProcesando] en obrir la cerca */
    private var bloqueado: Boolean  = false
    /** Valor de [mostrarFabFlotando] en obrir la cerca */
    private var editing: Boolean = false

    private var desProcesando = false
    private var autoSaveTask: Timer? = null

    private var mostrando = false

    private var mostrarFabConfirmar = false

    private var currentSearchResults = false

    private var refresh: Timer? = null

    /**
     * Periodic timer that writes temporary copies. startTempSaveTimer creates it only while it is
     * null, so repeated calls never start a second one; closeEditor and onDestroy cancel it.
     */
    private var saveTempTimer: Timer? = null

    private var confirmedAutoSave = false

    private var toolbarEnabledOnce = false
    private var timerPrincipal: Timer? = null
    private var fechaModificacion: Date? = null
    private var timerSecundario: Timer? = null
    private var notaCargada = false
    private var timerAuxiliar: Timer? = null
    /**
     * Keyboard visibility last measured by the layout listener in onCreate; null until the first
     * layout pass.
     */
    private var tecladoVisible: Boolean? = null
    private var cambiosGuardados = false
    /**
     * Set to true at the end of onCreate. onBackPressed shows the format bar while it is false and
     * goes through guardarYSalir once it is true.
     */
    private var isModified = false
    private var tipoEditor = 2
    private var listaTextos: List<String> = ArrayList()

    /**
     * Time of the first temporary copy in this activity. Later copies reuse it as their creation
     * date, so every copy written by one editor instance carries the same fechaCreacion.
     */
    private var lastTempSavedDate : Date? = null
    /**
     * The id this editor added to openIds on its first successful save; onDestroy removes it. It
     * stays 0 when no save added an id.
     */
    private var noteId: Long = 0
    /**
     * categoryEmpty as it was when the window last lost focus. While it is true, focus returning
     * reopens the keyboard and the layout listener in onCreate does not enable the toolbar.
     */
    private var categoriaPendiente : Boolean? = null
    /**
     * Name and category texts copied in onPause before they can be blanked. saveTempNote reads
     * them while they are not empty, and onResume writes them back into the fields and empties
     * them.
     */
    private var textoNombrePrecreacion = ""
    private var textoCategoriaPrecreacion = ""

    // Muestra el aviso de nota vacia cuando el texto (sin formato) no tiene contenido
    private fun updateEmptyMessage(content: String, raw: Boolean) {
        // Unless raw, the content goes through toPlainText, so an empty content checks the
        // editor body.
        if((if(!raw) toPlainText(content) else content).isEmpty()) {
            // Reached when the checked text is empty. Example: content "<br>" with raw false
            // becomes "\n" in fromHtml, loses the newline and trims to "", so the message shows;
            // with raw true the same "<br>" is five characters long and the message is hidden.
            findViewById<TextView>(R.id.editorTvMensaje).text = getString(R.string.nota_vacia)
            findViewById<TextView>(R.id.editorTvMensaje).visibility = View.VISIBLE
        }
        else findViewById<TextView>(R.id.editorTvMensaje).visibility = View.GONE
    }


    // Convierte el HTML del editor (o el texto dado) en texto plano de una sola linea
    private fun toPlainText(newText: String = ""): String {
        // Only the editor's own HTML has its <br> turned into spaces. A passed-in text keeps them,
        // so its breaks become newlines that the next line removes, which joins the words on
        // either side.
        val html = if(newText.isEmpty()) richEditorFragment.editor.html.replace("<br>"," ") else newText
        // API 24 and later take the flags overload, where 0 is the legacy mode; older versions use
        // the one-argument call. Every newline is then dropped, so "<p>a</p><p>b</p>" comes out as
        // "ab".
        val text = (if(Build.VERSION.SDK_INT >= 24) Html.fromHtml(html, 0) else Html.fromHtml(html)).toString().replace("\n","")
        return text.trim()
    }


    /**
     * Checks that there is something to save and gives an unnamed note a name from its text. close
     * and showMessage are passed on to guardarNota; with showMessage false, as in the auto-save
     * from onPause, an empty note returns silently without closing.
     */
    private fun validateAndSave(close: Boolean, showMessage: Boolean) {

        // U+FFFC is the object replacement character that Html.fromHtml leaves for images and
        // similar objects; removing it makes a note holding only such objects count as empty.
        val text = toPlainText().replace("\uFFFC", "").trim()

        // The note is empty only when both the plain text and the trimmed name field are empty.
        if(text.isEmpty() && findViewById<EditText>(R.id.editorEtNombreNota).text.trim().isEmpty()) {
            if(showMessage) {
                ToastUtils.showRes(R.string.no_puede_guardar_nota_vacia, 0)
                if(close) {
                    // A note that was never saved also resets the main screen's shared state
                    // before the editor closes.
                    if(nota == null) PrincipalState.reset()
                    closeEditor()
                }
            }
            return
        }

        var nombre = ""

        // Sin nombre, se usa el inicio del texto como nombre de la nota
        if(findViewById<EditText>(R.id.editorEtNombreNota).text.trim().isEmpty()) {
            // autoNameLength is 80, so a 100-character text gives its first 80 characters followed
            // by "..." (83 characters), while a 50-character text is used whole.
            nombre = if (text.length >= autoNameLength) "${text.substring(0,autoNameLength)}..." else text
        } else {
            nombre = findViewById<EditText>(R.id.editorEtNombreNota).text.trim().toString()
        }

        // The name is passed as textNombre, so guardarNota uses it instead of reading the field;
        // showMessage becomes finalSaving, which controls toasts and the toolbar lock.
        guardarNota(close, nombre, showMessage)
    }


    /**
     * true restores the editable look and input of the name and category fields; false gives them
     * the read-only look of view mode by removing key listeners and backgrounds and swapping the
     * side button icons.
     */
    private fun setCamposEditables(value: Boolean)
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



            // Puts back the listeners saved in configurarVista or by an earlier read-only switch;
            // without them the fields would keep refusing typed input.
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
            // In view mode the name stays enabled only while it is blank, which lets the click
            // listener set in configurarVista receive the tap that opens edit mode.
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
                // The null check above keeps a second read-only switch in a row from overwriting
                // the saved listeners with the nulls set below.
                etNombreKeyListener = findViewById<EditText>(R.id.editorEtNombreNota).keyListener
                etCategoriaKeyListener = findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).keyListener
            }


            // A null key listener stops keyboard input into the field without touching its text.
            findViewById<EditText>(R.id.editorEtNombreNota).keyListener = null
            findViewById<EditText>(R.id.editorEtNombreNota).rightPadding = dip(36)
            findViewById<EditText>(R.id.editorEtNombreNota).requestLayout()
            findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).keyListener = null
            findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).rightPadding = dip(36)
            findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).requestLayout()
            // An empty category in view mode shows neither a hint nor the selector button.
            if(findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).text.trim().isEmpty())
            {
                findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).hint = ""
                findViewById<ImageButton>(R.id.editorBtSeleccionarCategoria).visibility = View.INVISIBLE
            }
            else findViewById<ImageButton>(R.id.editorBtSeleccionarCategoria).visibility = View.VISIBLE


        }
    }


    /**
     * Enables or disables every child of the format bar, plus the show-bar, floating menu and edit
     * buttons. onCreate disables them until the editor is ready, and a final save in guardarNota
     * disables them until its result arrives.
     */
    private fun setToolbarEnabled(isEnabled: Boolean)
    {
        val lastChildIndex = findViewById<ConstraintLayout>(R.id.editorCLBarra).childCount - 1
        // The range check skips an empty bar; with three children lastChildIndex is 2 and children
        // 0, 1 and 2 are set.
        if(lastChildIndex >= 0) (0..lastChildIndex).forEach { findViewById<ConstraintLayout>(R.id.editorCLBarra).getChildAt(it).isEnabled = isEnabled }

        findViewById<ImageButton>(R.id.editorBtMostrarBarra).isEnabled = isEnabled
        findViewById<ImageButton>(R.id.editorBtMenuFlotante).isEnabled = isEnabled
        findViewById<FloatingActionButton>(R.id.editorFabEditarNota).isEnabled = isEnabled
    }

	/**
	 * alSalir true is the exit prompt: it cannot be cancelled, it offers a discard button, and its
	 * name field is hidden until a save is tried without a name. alSalir false is the manual save
	 * prompt, which shows the name field at once and hides the discard button.
	 */
	private fun mostrarDialogoGuardar(alSalir: Boolean) {

		// Views created inside the Anko builder are kept in these locals so the positive button's
		// listener, set after show(), can read them.
		var tilNombre: TextInputLayout? = null
		var tIEtNombre: TextInputEditText? = null
		// Once the name field is shown, the note name is taken from it instead of the editor
		var nombreVisible = false
		var tvMensaje: TextView? = null

		val customViewFactory: ViewManager.() -> Unit = {
			scrollView {
				verticalLayout {
					padding = dip(10)
					// Turns on the support library's loading of vector drawables from resources;
					// the setting is global to the app process.
					AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
					val typedValue = TypedValue()
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true)
					}
					else {
						context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
					}

					textView {
						// The title depends only on whether the note has been saved before.
						text = mContext.getString(if (nota == null) R.string.guardar_nota else R.string.guardar_cambios)
						gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
						textSize = 18.0F
						textColorResource = R.color.primaryText
					}

					view {
						backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
					}.lparams(width = matchParent, height = context.dip(2)) {
						topMargin = context.dip(5)
						bottomMargin = context.dip(5)
					}

					tvMensaje = textView {

						// The message names the note when the name field is not blank, e.g. a name
						// "Shopping" goes into the format string, and uses the nameless variant
						// when it is blank.
						text = if (nota == null) {
							val nombreNota = editorEtNombreNota.text.toString().trim()
							if (nombreNota.isNotEmpty()) {
								mContext.getString(R.string.mensaje_guardar_nota, editorEtNombreNota.text.toString().trim())
							} else
								mContext.getString(R.string.mensaje_guardar_nota_sin_nombre)
						}
						else {
							val nombreNota = editorEtNombreNota.text.toString().trim()
							if (nombreNota.isNotEmpty()) {
								mContext.getString(R.string.mensaje_guardar_cambios_nota, editorEtNombreNota.text.toString().trim())
							} else
								mContext.getString(R.string.mensaje_guardar_cambios_nota_sin_nombre)
						}
						textColorResource = R.color.primaryText
					}.lparams(width = wrapContent, height=wrapContent) {
						topMargin = context.dip(10)
					}

					tilNombre = textInputLayout {

						tIEtNombre = textInputEditText {
							hint = mContext.getString(R.string.nombre)
							maxLines = 1
							inputType = InputType.TYPE_CLASS_TEXT
							// The name is limited to 150 characters, the same limit the category
							// dialog uses.
							filters = arrayOf(InputFilter.LengthFilter(150))
							contentDescription = "tIEtNombre"
						}

						setErrorTextAppearance(R.style.nombre_nota_apariencia_error)
						// Hidden by default; shown at once for the manual prompt, or after a save
						// attempt without a name.
						visibility = View.GONE
					}.lparams(width = matchParent, height = wrapContent) {
						topMargin = context.dip(15)
					}

					// Any typing removes the error shown under the name.
					tIEtNombre?.watchText { tilNombre?.error = null }

				}
			}

			if (!alSalir) {
				// The manual prompt replaces the message with the name field.
				tvMensaje?.visibility = View.GONE
				tilNombre?.visibility = View.VISIBLE
			}
		}

		val dialogo = mContext.alert {
			// The exit prompt must be answered with a button; a manual save prompt can be
			// dismissed.
			isCancelable = !alSalir
			customView(customViewFactory)

			neutralPressed(R.string.cancelar) { }

			// Discarding a note that was never saved also resets the main screen's state before
			// the editor closes.
			negativeButton(R.string.no_guardar) {
				if (nota == null) {
					PrincipalState.reset()
				}
				closeEditor()
			}

			// The empty handler is replaced after show() by a listener set on the button itself,
			// so a click without a name keeps the dialog open instead of dismissing it.
			positiveButton(R.string.guardar) { }
		}.show()
		(dialogo as AlertDialog).run {
			getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
				// Which name counts depends on nombreVisible: before the dialog's field is in use
				// the activity's name field is checked, afterwards the dialog's own field.
				canSave = if (!nombreVisible) this@EditorNotas.editorEtNombreNota.text.toString().trim().isNotEmpty()
				else tIEtNombre?.text.toString().trim().isNotEmpty()
				if (canSave) {
					// The dialog's name is copied into the activity field, where guardarNota reads
					// it, since no textNombre is passed here.
					if (tilNombre?.visibility == View.VISIBLE) this@EditorNotas.editorEtNombreNota.setText(tIEtNombre?.text?.trim())
					selectedCategoryId = 1
					// close is alSalir and finalSaving keeps its default true, so the exit prompt
					// closes the editor after a successful save, while the manual prompt returns
					// to view mode.
					guardarNota(alSalir)
					dialogo.dismiss()
				}
				else {
					// No name: the field appears with an error, and from then on the dialog's
					// field is the one checked.
					tilNombre?.visibility = View.VISIBLE
					tilNombre?.error = mContext.getString(R.string.ingresa_nombre_nota)
					nombreVisible = true
					try {
						// Abrir teclado
						if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
							tIEtNombre!!.requestFocus()
							// Only in portrait the field takes focus and the keyboard is
							// requested; any failure is ignored, since the dialog still works
							// without it.
							window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
							(getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(tIEtNombre!!,
									InputMethodManager.SHOW_IMPLICIT)
						}
					} catch (ignored: Exception) { }
				}
			}
			// Manual prompt: no discard button, and the dialog's name field is in use from the
			// start.
			if (!alSalir) {
				getButton(DialogInterface.BUTTON_NEGATIVE).visibility = View.GONE
				nombreVisible = true
				try {
					// With categoryEmpty true the dialog opens with the keyboard hidden in
					// portrait.
					if (categoryEmpty != null && categoryEmpty!!) {
						if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
							window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
						}
					}
				} catch (ignored: Exception) { }
			}
		}
	}

    /**
     * Maps each rich editor toolbar button to the matching editor command; any other button, and
     * null, does nothing.
     */
    override fun onClick(button: TextCallback.RichEditorButton?) {
        when (button){
            TextCallback.RichEditorButton.STYLE_BOLD -> richEditorFragment.editor.setBold()
            TextCallback.RichEditorButton.STYLE_ITALIC -> richEditorFragment.editor.setItalic()
            TextCallback.RichEditorButton.STYLE_ORDENEDLIST -> richEditorFragment.editor.setNumbers()
            TextCallback.RichEditorButton.STYLE_UNORDENEDLIST -> richEditorFragment.editor.setBullets()
            TextCallback.RichEditorButton.STYLE_INDENT -> richEditorFragment.editor.setIndent()
            TextCallback.RichEditorButton.STYLE_OUTDENT -> richEditorFragment.editor.setOutdent()
            TextCallback.RichEditorButton.STYLE_ALIGN_LEFT -> richEditorFragment.editor.setAlignLeft()
            TextCallback.RichEditorButton.STYLE_ALIGN_CENTER -> richEditorFragment.editor.setAlignCenter()
            TextCallback.RichEditorButton.STYLE_ALIGN_RIGHT -> richEditorFragment.editor.setAlignRight()
            TextCallback.RichEditorButton.STYLE_UNDERLINE -> richEditorFragment.editor.setUnderline()
            TextCallback.RichEditorButton.STYLE_STRIKETHROUGH -> richEditorFragment.editor.setStrikethrough()
            else -> {}
        }
    }

    /**
     * true shows the format bar: the floating buttons slide right by their own width and the bar
     * returns to translationY 0. false reverses this and lifts the bar up by its own height. The
     * hide and show buttons are enabled opposite to each other, so only one of them acts at a
     * time. barraVisible follows whether the bar is shown.
     */
    private fun mostrarBarra(mostrar: Boolean) {
        if (mostrar) {
            findViewById<ImageButton>(R.id.editorBtOcultarBarra).isEnabled = true
            findViewById<ImageButton>(R.id.editorBtMostrarBarra).isEnabled = false
            findViewById<LinearLayout>(R.id.editorContenedorBotonesFlotantes).animate()
                    .translationX(findViewById<LinearLayout>(R.id.editorContenedorBotonesFlotantes).width.toFloat())
                    .setDuration(280)
                    .start()
            findViewById<ConstraintLayout>(R.id.editorCLBarra).animate().translationY(0f)
                    .setDuration(280)
                    .start()
            // The second argument enlarges the editor's top padding from defaultPadding (10) to
            // margenSuperior (93) while the bar is shown.
            richEditorFragment.editor.setPadding(defaultPadding, margenSuperior, defaultPadding, defaultPadding)
            barraVisible=true
        } else {
            findViewById<ImageButton>(R.id.editorBtOcultarBarra).isEnabled = false
            findViewById<ImageButton>(R.id.editorBtMostrarBarra).isEnabled = true
            findViewById<LinearLayout>(R.id.editorContenedorBotonesFlotantes).animate().translationX(0f)
                    .setDuration(280)
                    .start()
            findViewById<ConstraintLayout>(R.id.editorCLBarra).animate()
                    .translationY(-findViewById<ConstraintLayout>(R.id.editorCLBarra).height.toFloat())
                    .setDuration(280)
                    .start()
            richEditorFragment.editor.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding)
            barraVisible=false
        }
    }

    /**
     * Item codes must match the branches in onMenuItemSelected. Code 0 has no branch of its own
     * and falls into the share branch. currentEditMode == 3 (edit mode) lists the editing items. Save and category
     * appear only when ubicacion is not 0. Search and format are left out while enModoAccion is
     * set.
     */
    private fun showMenu(ubicacion: Int) {
        // Inflates the popup and attaches its entry animation before the item list is built.
        val vista = layoutInflater.inflate(R.layout.menu_ventana,null)
        val animacion = AnimationUtils.loadAnimation(this,R.anim.animacion_menu_ventana)
        vista.animation = animacion
        val separacion = dip(5)
        (vista.findViewById<CardView>(R.id.menuVentanaTarjeta).layoutParams as LinearLayout.LayoutParams).setMargins(separacion,separacion,separacion,separacion)
        var lista = ArrayList<MenuItem>()
        // ubicacion 0 comes from the top menu button and 1 from the floating menu button, both
        // wired in configurarVista.
        if (ubicacion == 0) {
            if (currentEditMode == 3) {
                if(!enModoAccion) {
                    lista.add(MenuItem(R.drawable.ic_buscar_nota, getString(R.string.buscar_texto), R.color.primaryText,9))
                }
                lista.add(MenuItem(R.drawable.ic_info_1_g, getString(R.string.informacion), R.color.primaryText, 5))
                lista.add(MenuItem(R.drawable.ic_exportar_nota, getString(R.string.exportar), R.color.primaryText, 8))
                lista.add(MenuItem(R.drawable.ic_ayuda_1_g, getString(R.string.ayuda), R.color.primaryText, 2))
                if (botonesVisibles) {
                    if(!enModoAccion) {
                        lista.add(MenuItem(R.drawable.ic_barra_formato_visible, getString(R.string.formato), R.color.colorAccent, 7))
                    }
                } else {
                    if(!enModoAccion) {
                        lista.add(MenuItem(R.drawable.ic_barra_formato_oculta, getString(R.string.formato), R.color.primaryText, 7))
                    }
                }
                lista.add(MenuItem(R.drawable.ic_compartir_a, getString(R.string.compartir), R.color.colorAccent, 0))
            } else {
                lista.add(MenuItem(R.drawable.ic_editar_3, getString(R.string.editar), R.color.primaryText, 6))
                if(!enModoAccion) {
                    lista.add(MenuItem(R.drawable.ic_buscar_nota, getString(R.string.buscar_texto), R.color.primaryText,9))
                }
                lista.add(MenuItem(R.drawable.ic_info_1_g, getString(R.string.informacion), R.color.primaryText, 5))
                lista.add(MenuItem(R.drawable.ic_exportar_nota, getString(R.string.exportar), R.color.primaryText, 8))
                lista.add(MenuItem(R.drawable.ic_compartir_a, getString(R.string.compartir), R.color.colorAccent, 0))
            }
        } else {
            if (currentEditMode == 3) {
                lista.add(MenuItem(R.drawable.ic_guardar_2, getString(R.string.guardar), R.color.primaryText, 3))
                lista.add(MenuItem(R.drawable.ic_categoria_g, getString(R.string.categoria), R.color.primaryText, 4))
                if(!enModoAccion) {
                    lista.add(MenuItem(R.drawable.ic_buscar_nota, getString(R.string.buscar_texto), R.color.primaryText,9))
                }
                lista.add(MenuItem(R.drawable.ic_info_1_g, getString(R.string.informacion), R.color.primaryText, 5))
                lista.add(MenuItem(R.drawable.ic_exportar_nota, getString(R.string.exportar), R.color.primaryText, 8))
                lista.add(MenuItem(R.drawable.ic_ayuda_1_g, getString(R.string.ayuda), R.color.primaryText, 2))
                if (botonesVisibles) {
                    if(!enModoAccion) {
                        lista.add(MenuItem(R.drawable.ic_barra_formato_visible, getString(R.string.formato), R.color.colorAccent, 7))
                    }
                } else {
                    if(!enModoAccion) {
                        lista.add(MenuItem(R.drawable.ic_barra_formato_oculta, getString(R.string.formato), R.color.primaryText, 7))
                    }
                }
                lista.add(MenuItem(R.drawable.ic_compartir_a, getString(R.string.compartir), R.color.colorAccent, 0))
            } else {
                lista.add(MenuItem(R.drawable.ic_editar_3, getString(R.string.editar), R.color.primaryText, 6))
                if(!enModoAccion) {
                    lista.add(MenuItem(R.drawable.ic_buscar_nota, getString(R.string.buscar_texto), R.color.primaryText,9))
                }
                lista.add(MenuItem(R.drawable.ic_info_1_g, getString(R.string.informacion), R.color.primaryText, 5))
                lista.add(MenuItem(R.drawable.ic_exportar_nota, getString(R.string.exportar), R.color.primaryText, 8))
                lista.add(MenuItem(R.drawable.ic_compartir_a, getString(R.string.compartir), R.color.colorAccent, 0))
            }
        }
        // Delete (code 1) is offered only for a note that has been saved, which the delete branch
        // in onItemSelected relies on.
        if (nota != null)
            lista.add(MenuItem(R.drawable.ic_borrar_2, getString(R.string.eliminar), R.color.imagenesRojo, 1))
		
        // The last argument makes the popup focusable; with isOutsideTouchable and a background
        // drawable set, a tap outside dismisses it.
        val ventana = PopupWindow(vista,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, true)
        ventana.isOutsideTouchable = true
        ventana.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        vista.findViewById<RecyclerView>(R.id.menuVentanaRVLista).adapter = MenuWindowAdapter(lista,this,ventana)
        // Anchored to the window's top end corner with no offset.
        ventana.showAtLocation(vista, Gravity.END or Gravity.TOP,0,0)
    }

    /**
     * Measures whether the soft keyboard is visible and toggles it only when that state differs
     * from the wanted one; any exception is ignored.
     */
    private fun toggleKeyboard(show: Boolean) {
        try {
            val r = Rect()
            val activityRoot = findViewById<View>(android.R.id.content) as ViewGroup
            activityRoot.getChildAt(0).getWindowVisibleDisplayFrame(r)
            val screenHeight = activityRoot.getChildAt(0).rootView.height
            // Keyboard height is the part of the root view below the visible frame: on a 2000 px
            // screen with r.bottom 1200 it is 800 px, above the 300 px threshold, so the keyboard
            // counts as visible.
            val keypadHeight = screenHeight - r.bottom
            // El teclado se considera visible si ocupa más del 15 % de la altura de la pantalla
            val visible: Boolean = keypadHeight > screenHeight * 0.15
            val imm: InputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (show && !visible && !esNueva) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                // toggleSoftInput flips the current state, which is why it is called only when the
                // measured state is the opposite of the wanted one.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
            }
            if (!show && visible) {
                // Hiding also goes through toggleSoftInput, and is only reached when the keyboard
                // was measured as visible.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Attaches a new RichEditorFragment configured with estiloNota, then polls on a timer until
     * the fragment's editor view exists, since the fragment transaction does not run at once.
     */
    private fun inicializarEditor() {

        // estiloNota must be complete before this point; the fragment receives it in its arguments
        // under this key.
        val args = Bundle(1).apply {
            putSerializable("ARG_SETTINGS", estiloNota)
        }
        richEditorFragment.arguments = args
        // commit() only schedules the transaction, so richEditorFragment.editor is not yet there
        // right after this line and the timers below wait for it.
        this.supportFragmentManager.beginTransaction().replace(R.id.editorLayoutFragmento, richEditorFragment, "editor").commit()


        when (currentMode) {
            1 -> { // Nota existente

                // editable marks the load timer as running, so onDestroy knows it may have to
                // cancel it.
                editable = true


                // First tick after 100 ms, then every 100 ms on a non-daemon timer thread; all UI
                // work is posted to the main thread.
                loadTimer = timer("enTemporizadorCargarNota", false, 100, 100) {

                    // ### Actualización de la interfaz
                    runOnUiThread {

                        if (richEditorFragment.editor != null && !editorCargado) {
                            // Set first, so ticks already queued before the cancel do not load the
                            // content a second time.
                            editorCargado = true

                            // Se carga el contenido
                            richEditorFragment.editor.html = nota?.contenido
                            richEditorFragment.editor.requestFocus()
                            habilitarControles()


                            // When both stored values match the fixed strings, the empty message is
                            // checked in mode 2, then the note is dropped and the filter goes back
                            // to new, so the next save creates a note. Otherwise
                            // the second value becomes the note id, and toLong throws
                            // NumberFormatException if it is not numeric.
                            if (App.loadSetting("eNDUKrss9CKKYow") == "v3IShKVmaW4e887") {
                                if (App.loadSetting("nTiOSkGcb8TeDV3") == "dEo4eiITQ448RMZ") {

                                    if (currentEditMode == 2) {

                                        updateEmptyMessage(nota!!.contenido, true)
                                    }

                                    // With nota null, the view mode set-up below is skipped.
                                    nota = null
                                    // Mode 0 makes isNewNote() true, so the next save creates a
                                    // new note.
                                    currentMode = 0
                                } else {
                                    nota?.id = App.loadSetting("nTiOSkGcb8TeDV3").toLong()
                                }
                            }

                            // Both wait timers stop; the loadTimer cancel further down repeats
                            // this on the same tick.
                            stopEditorTimers()

                            if (currentEditMode == 3) {
                                richEditorFragment.editor.aplicarConfiguracion()
                            }


                            // Puts the editor in view mode only while a note is still set and the
                            // mode is 2.
                            if (nota != null && currentEditMode == 2) {
                                updateEmptyMessage(nota!!.contenido, true)
                                activarModoVista()
                            }
                        }


                        if (editorCargado) {

                            // Se cancelan los hilos de instancia
                            loadTimer!!.cancel()

                            // editable false tells onDestroy that the load timer no longer needs
                            // cancelling.
                            editable = false
                        }
                    }

                }
            }
            else -> { // Nuevo


                esperandoEditor = true

                // A new note polls every 50 ms after a 50 ms delay.
                editorTimer = timer("enTemporizadorInstanciarEditor", false, 50, 50) {

                    // ### Actualización de la interfaz desde el hilo original
                    runOnUiThread(Runnable {


                        if (richEditorFragment.editor != null && !editorCargado) {

                            editorCargado = true

                            stopEditorTimers()

                            // Text shared from another app waits in
                            // RecepcionInformacion.pendingText; it is used once and cleared, so a
                            // later editor starts empty.
                            if (RecepcionInformacion.pendingText != null) {
                                // Se carga el contenido compartido
                                richEditorFragment.editor.html = RecepcionInformacion.pendingText
                                RecepcionInformacion.pendingText = null
                                richEditorFragment.editor.requestFocus()

                                // Marks that the main list must reload; see needsListRefresh for
                                // everything this flag changes.
                                needsListRefresh = true
                                Principal.recargarNotas = true
                                AppLog.info("JSN_EditorNotas", "Inicio para recibir información compartida")
                            }

                            habilitarControles()
                            richEditorFragment.editor.aplicarConfiguracion()
                        }


                        if (editorCargado) {

                            // Se confirma que se inicio instancia, por lo que se anula temporizador de instancias
                            editorTimer!!.cancel()

                            // The wait for the editor ends only once the editor is confirmed, which is the
                            // tick that also cancels this timer.
                            esperandoEditor = false
                        }

                    })
                }
            }
        }
    }


    /**
     * Muestra u oculta el banner de publicidad
     *
     * @param show boolean para evaluar si se muestra la publicidad o no
     */
    private fun toggleBanner(show: Boolean) {
        // While App.premiumUser is true, the banner is neither shown nor hidden.
        if (!App.premiumUser) {
            if (show) {

                // Showing needs the editor, bannerEnabled and view mode; in edit mode the branch
                // below is reached instead.
                if (richEditorFragment.editor != null && bannerEnabled && currentEditMode == 2) {


                    if (findViewById<LinearLayout>(R.id.editorLayoutPublicidad).visibility != View.VISIBLE) {

                        AppLog.info("JSN_bannerVisorNotas", "Se procede a mostrar la publicidad", true)

                        findViewById<LinearLayout>(R.id.editorLayoutPublicidad).setBackgroundColor(richEditorFragment.editor.backgroundColor)    // Se evalua color de fondo a partir del editor
                        val handler = Handler()

                        findViewById<ConstraintLayout>(R.id.editorClPrincipal).setBackgroundColor(richEditorFragment.editor.backgroundColor)    // Se evalua color de fondo a partir del editor


                        // Se realiza en proceso retardado
                        handler.postDelayed({
                            // After 500 ms the fragment gets a bottom padding of
                            // dip(defaultPadding), 10 dp, and the banner becomes visible.
                            findViewById<FrameLayout>(R.id.editorLayoutFragmento).bottomPadding = dip(defaultPadding)
                            findViewById<LinearLayout>(R.id.editorLayoutPublicidad).visibility = View.VISIBLE
                            // bannerShown makes AnalyticsEvents.logViewerBannerShown fire at most once
                            // per instance.
                            if (!bannerShown) {

                                bannerShown = true

                                AnalyticsEvents.logViewerBannerShown()
                            }
                        }, 500)

                        // Returns so the messages below are not logged for a banner that has just
                        // been scheduled to show.
                        return
                    }
                }


                // If the ad has not loaded, nothing is shown yet.
                if (!adLoaded) {
                    AppLog.info("JSN_bannerVisorNotas", "Aún no se carga el anuncio", true)

                    return
                } else if (findViewById<LinearLayout>(R.id.editorLayoutPublicidad).visibility == View.VISIBLE) {
                    AppLog.info("JSN_bannerVisorNotas", "La publicidad ya esta visible", true)

                    if (!bannerShown) {

                        bannerShown = true

                        AnalyticsEvents.logViewerBannerShown()
                    }

                    return
                }


                AppLog.info("JSN_bannerVisorNotas", "No se cumplen las condiciones para mostrar la publicidad", true)
            } else {
                // ### Se oculta la publicidad


                if (findViewById<LinearLayout>(R.id.editorLayoutPublicidad).visibility != View.GONE) {
                    // Hiding takes the padding away from the fragment again, reversing the show
                    // path.
                    AppLog.info("JSN_bannerVisorNotas", "Se procede a ocultar la publicidad", true)


                    richEditorFragment.editor?.let {
                        findViewById<LinearLayout>(R.id.editorLayoutPublicidad).setBackgroundColor(it.backgroundColor)    // Se evalua color de fondo a partir del editor
                    }

                    findViewById<FrameLayout>(R.id.editorLayoutFragmento).bottomPadding = 0
                    findViewById<LinearLayout>(R.id.editorLayoutPublicidad).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Habilita la barra de herramientas y las categorías y elimina el mensaje
     */
    private fun habilitarControles() {

        setToolbarEnabled(true)

        // In view mode the category selector stays disabled.
        if (currentEditMode != 2) {
            findViewById<ImageButton>(R.id.editorBtSeleccionarCategoria).isEnabled = true
        }
        findViewById<TextView>(R.id.editorTvMensaje).visibility = View.GONE

        // The temporary save timer is started only while auto-save is off.
        if (!guardadoAutomatico) startTempSaveTimer()


        // Se registra el editor para el menú contextual
        registerForContextMenu(richEditorFragment.editor)
    }

    /**
     * Detiene los temporizadores que esperan a que el editor exista
     */
    private fun stopEditorTimers() {
        loadTimer?.cancel()
        editorTimer?.cancel()
    }

    /**
     * Wires the header fields, the search bar and the buttons, and saves the fields' original key
     * listeners and backgrounds. Those saved values are lateinit, so setCamposEditables(true) must
     * not run before this method.
     */
    private fun configurarVista() {
        // Every focus change rewrites the name with its trimmed text, which also fires the name's
        // text watcher below.
        findViewById<EditText>(R.id.editorEtNombreNota).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            findViewById<EditText>(R.id.editorEtNombreNota).setText(findViewById<EditText>(R.id.editorEtNombreNota).text.trim())
            if (hasFocus && !autoSaveEnabled) {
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
                    // An unfocused name with text scrolls back to its start.
                    findViewById<EditText>(R.id.editorEtNombreNota).setSelection(0)
                }
                if (autoSaveEnabled) autoSaveEnabled = false
            }


        }



        // The clear button empties the name only while it has focus in edit mode.
        findViewById<ImageButton>(R.id.editorBtLimpiarNombre).setOnClickListener {
            // Clears only while the name has focus and currentEditMode is 3. Otherwise the button does
            // nothing.
            if (findViewById<EditText>(R.id.editorEtNombreNota).hasFocus() && currentEditMode == 3) {
                findViewById<EditText>(R.id.editorEtNombreNota).setText("")
            }
        }

        // Starts hidden. The watcher shows it only when currentEditMode is 3 and the name is not empty.
        findViewById<ImageButton>(R.id.editorBtLimpiarNombre).visibility = View.INVISIBLE
        // An empty name hides the clear button; in edit mode a non-empty name shows it enabled,
        // and the title icon replaces it whenever the field lacks focus.
        findViewById<EditText>(R.id.editorEtNombreNota).watchText {
            if (findViewById<EditText>(R.id.editorEtNombreNota).text.length == 0)  findViewById<ImageButton>(R.id.editorBtLimpiarNombre).visibility = View.INVISIBLE
            else if (currentEditMode == 3) {
                findViewById<ImageButton>(R.id.editorBtLimpiarNombre).setImageResource(R.drawable.ic_cerrar)
                findViewById<ImageButton>(R.id.editorBtLimpiarNombre).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.editorBtLimpiarNombre).isEnabled = true
            }
            if (!findViewById<EditText>(R.id.editorEtNombreNota).isFocused) findViewById<ImageButton>(R.id.editorBtLimpiarNombre).setImageResource(R.drawable.ic_titulo)
        }

        findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).text.length > 0) showCategoryClear()
            }
            else {
                // Leaving the field trims the category, which fires its watcher, and hides its
                // clear button.
                findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).setText(findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).text.trim())
                this@EditorNotas.hideCategoryClear()

            }
        }

        // Clears the category only while it has focus.
        findViewById<ImageButton>(R.id.editorBtLimpiarCategoria).setOnClickListener {
            if (findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).hasFocus())
                findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).setText("")
        }

        // Same rules as the name: empty or unfocused hides the clear button, and edit mode with
        // text shows it.
        findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).watchText {
            if (findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).text.length == 0) hideCategoryClear()
            else if (currentEditMode == 3) showCategoryClear()
            if (!findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).isFocused) hideCategoryClear()
        }

        //barra de busqueda del editor: estado inicial y listeners
        findViewById<LinearLayout>(R.id.editorBarraBusqueda).visibility = View.GONE
        // Alpha 0 plus disabled keeps the result arrows invisible and inert until onText reports
        // more than one result.
        findViewById<ImageButton>(R.id.editorBtResultadoAnterior).alpha = 0.0F
        findViewById<ImageButton>(R.id.editorBtSiguienteResultado).alpha = 0.0F
        findViewById<ImageButton>(R.id.editorBtResultadoAnterior).isEnabled = false
        findViewById<ImageButton>(R.id.editorBtSiguienteResultado).isEnabled = false
        findViewById<ImageButton>(R.id.editorBtLimpiarBusqueda).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.editorTvResultadosBusqueda).visibility = View.GONE
        findViewById<ProgressBar>(R.id.editorPbBusqueda).alpha = 0.0F

        // Clearing the query fires the search watcher with an empty text, which resets the rest of
        // the search UI.
        findViewById<ImageButton>(R.id.editorBtLimpiarBusqueda).setOnClickListener {
            findViewById<EditText>(R.id.editorEtBusqueda).setText("")
            findViewById<ImageButton>(R.id.editorBtResultadoAnterior).alpha = 0.0F
            findViewById<ImageButton>(R.id.editorBtSiguienteResultado).alpha = 0.0F
        }

        findViewById<ImageButton>(R.id.editorBtBusquedaAtras).setOnClickListener {
            cancelarAccion()
        }

        findViewById<EditText>(R.id.editorEtBusqueda).watchText { texto ->
            if (richEditorFragment.editor != null) {
                if (richEditorFragment.editor.html.length > 20000) {
                    //con notas grandes la busqueda se retrasa para no bloquear el editor en cada cambio
                    findViewById<ProgressBar>(R.id.editorPbBusqueda).alpha = 1.0F
                    searchDelayTimer?.cancel()
                    // A periodic timer with a 600 ms delay and period is used as a one-shot
                    // debounce. Each keystroke cancels the previous timer first, so typing three
                    // characters 200 ms apart runs a single search 600 ms after the last one. The
                    // timer stops only at the cancel inside the posted block.
                    searchDelayTimer = timer("tentemporizadorRetrasoBusqueda", false, 600, 600) {
                        runOnUiThread {
                            richEditorFragment.editor.search(texto.trim(), this@EditorNotas)
                            // Checked again after the delay because the field may have been
                            // cleared while the timer waited. The empty check further down ran before
                            // this delayed search.
                            if (findViewById<EditText>(R.id.editorEtBusqueda).text.isEmpty()) {
                                findViewById<TextView>(R.id.editorTvResultadosBusqueda).visibility =
                                        View.GONE
                                findViewById<ProgressBar>(R.id.editorPbBusqueda).alpha = 0.0F
                            }

                            searchDelayTimer!!.cancel()

                        }
                    }
                }
                else {
                    // Smaller notes are searched on every change, without delay.
                    richEditorFragment.editor.search(texto.trim(), this@EditorNotas)
                }
                // Checked right after the search started or was scheduled; an empty field resets
                // the counter, arrows and loader.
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

        // The arrows move between matches inside the editor.
        findViewById<ImageButton>(R.id.editorBtSiguienteResultado).setOnClickListener {
            richEditorFragment.editor.findNext()
        }
        findViewById<ImageButton>(R.id.editorBtResultadoAnterior).setOnClickListener {
            richEditorFragment.editor.findPrevious()
        }
        findViewById<ImageButton>(R.id.editorBtOcultarBarra).setOnClickListener { mostrarBarra(false) }
        findViewById<ImageButton>(R.id.editorBtMostrarBarra).setOnClickListener { mostrarBarra(true) }
        // The header back button takes the same path as the system back key.
        findViewById<ImageButton>(R.id.editorBtAtras).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageButton>(R.id.editorBtGuardarInfo).setOnClickListener {
            // Runs before the currentEditMode check, so every click sets the id to 1, even when only
            // showing the note info.
            selectedCategoryId = 1
            if (currentEditMode == 3) {
                if (isNewNote()) {
                    validateAndSave(false, true)
                }
                else {
                    // Existing notes need a non-blank name to be saved. New notes reach validateAndSave
                    // without that check here; their name may come from the text.
                    if (findViewById<EditText>(R.id.editorEtNombreNota).text.trim().isNotEmpty()) guardarNota(false)
                    else ToastUtils.showRes(R.string.nombre_nota_obligatorio_guardar, 0)
                }
            }
            else mostrarInformacionNota()
        }
        findViewById<ImageButton>(R.id.editorBtSeleccionarCategoria).setOnClickListener {
            showCategoryDialog()
        }
        // 0 and 1 select the item sets showMenu builds for the top menu and the floating menu.
        findViewById<ImageButton>(R.id.editorBtMenu).setOnClickListener { showMenu(0) }
        findViewById<ImageButton>(R.id.editorBtMenuFlotante).setOnClickListener { showMenu(1) }


        // The category clear button starts hidden with the field's right padding at 36 dp.
        hideCategoryClear()
        etNombreKeyListener = findViewById<EditText>(R.id.editorEtNombreNota).keyListener
        etCategoriaKeyListener = findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).keyListener
        etNombreDrawable = findViewById<EditText>(R.id.editorEtNombreNota).background
        etCategoriaDrawable = findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).background


        // View mode begins read-only through loadCategory; edit mode hides the edit button, since
        // editing is already on.
        if (currentEditMode == 2) {
            loadCategory()
            editable = false

        }
        else {
            findViewById<FloatingActionButton>(R.id.editorFabEditarNota).visibility = View.GONE
            editable = true
        }


        findViewById<EditText>(R.id.editorEtNombreNota).setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {      //pasa el foco a la categoria
                    findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).requestFocus()
                }
                // Returning true consumes every action, so the default handling never runs for
                // this field.
                return true
            }
        })

        findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    // done or next on the category sets categoryEmpty to false, which turns off
                    // the keyboard hiding tied to it.
                    categoryEmpty = false
                }
                return true
            }
        })

        findViewById<EditText>(R.id.editorEtNombreNota).setOnClickListener {
            // Only when currentEditMode is 2 and the name is blank.
            if (currentEditMode == 2) {
                if (findViewById<EditText>(R.id.editorEtNombreNota).text.trim().isEmpty()) {
                    // Tapping the blank name in view mode opens edit mode with the name focused
                    // and sets categoryEmpty to true.
                    activarModoEdicion()
                    findViewById<EditText>(R.id.editorEtNombreNota).requestFocus()
                    categoryEmpty = true
                }
            }

        }

    }




    /**
     * onTextChanged passes the full current text, so programmatic setText calls also fire it. The
     * trim on each focus change of the name and the clear buttons of the name and the search
     * all run these watchers.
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
     * Enters view mode through resetEditorState, then uses PrincipalState.noteCategory once if it
     * is set.
     */
    private fun loadCategory() {
        resetEditorState()

        // A noteCategory is used once: a blank (whitespace-only) value hides the category selector,
        // then the field is cleared so later calls leave the hint and button alone.
        if (PrincipalState.noteCategory != null) {
            if (PrincipalState.noteCategory!!.trim().isEmpty()) {
                editorEtCategoria.hint = ""
                editorBtSeleccionarCategoria.visibility = View.INVISIBLE
            }

            PrincipalState.noteCategory = null
        }

    }

    /**
     * Switches to view mode: the fragment hides its editing UI, given whether search is open, the
     * fields become read-only, the format bar hides, the empty message is checked, the placeholder
     * is cleared and the banner may show.
     */
    private fun activarModoVista() {
        richEditorFragment.hideEditor(enModoAccion)
        resetEditorState()
        mostrarBarra(false)
        // raw false, so the HTML goes through toPlainText and markup alone counts as empty.
        updateEmptyMessage(richEditorFragment.editor.html, false)
        richEditorFragment.editor.setPlaceholder("")
        toggleBanner(true)

    }

    /**
     * View mode state shared by loadCategory and activarModoVista: read-only fields, the edit
     * button chosen by a setting, mode 2, and the keyboard hidden while categoryEmpty is true.
     */
    private fun resetEditorState() {
        setCamposEditables(false)

        // The edit button appears only when this setting holds the fixed value checked here, and
        // is never touched while search is open.
        if (App.loadSetting("mBeV4bnPKUa2ScS") == "v3IShKVmaW4e887") {
            if (! enModoAccion)
                editorFabEditarNota.visibility = View.VISIBLE
        } else {
            if (! enModoAccion)
                editorFabEditarNota.visibility = View.GONE
        }

        // currentEditMode lives in the companion object, so the value outlives this activity.
        currentEditMode = 2

        if (categoryEmpty != null && categoryEmpty!!) {
            tecladoCerrado = true
            if (! enModoAccion)
                toggleKeyboard(false)
        }
    }

    /**
     * Switches to edit mode by reversing activarModoVista, and may open the editor help.
     */
    private fun activarModoEdicion() {
        setCamposEditables(true)
        richEditorFragment.showEditor()

        // The save/info button gets the save icon; its listener in configurarVista saves while the
        // mode is 3.
        editorBtGuardarInfo.imageResource = R.drawable.ic_guardar
        editorBtGuardarInfo.bottomPadding = dip(4)
        richEditorFragment.editor.requestFocus()
        richEditorFragment.editor.focusEditor()
        editorTvMensaje.visibility = View.GONE
        editorFabEditarNota.visibility = View.GONE
        if (! enModoAccion)
            mostrarBarra(true)
        richEditorFragment.editor.setPlaceholder(getString(R.string.contenido))
        // Must be set before mostrarAyudaEditor, which opens the editor help only when mode is 3.
        currentEditMode = 3
        editing = true
        mostrarAyudaEditor()
        editable = true
        // Enables the controls again, including the category button now that the mode is no longer
        // 2.
        habilitarControles()
        toggleBanner(false)
    }

    /**
     * An unsaved note shows only information derived from the content; a saved one adds its dates,
     * preferring the values kept before cargarNota updated the access time.
     */
    private fun mostrarInformacionNota() {
        if (nota == null) {
            NoteInfoDialog().show(mContext, richEditorFragment.editor.html, false)
        } else {
            val ultimoAcceso = lastAccessDate ?: nota!!.fechaUltimoAcceso
            val ultimaModificacion = modificationDate ?: nota!!.fechaUltimaModificacion
            // The !! on the dates means a saved note must carry a modification and an access date.
            NoteInfoDialog().show(mContext, richEditorFragment.editor.html, true,
                    nota!!.fechaCreacion, ultimaModificacion!!, ultimoAcceso!!)
        }
    }

    private fun mostrarAyudaEditor() {
        // En modo edición abrimos la ayuda del editor
        if (currentEditMode == 3 && App.loadSetting("aEmaQ5Lm5GYBiqG") == "fT7I5pNgFwQEcEC") {
            // helpShown makes the onPause caused by starting the help skip both kinds of save.
            helpShown = true
            App.internalNavigation = true
            startActivity(Intent(this, AyudaEditorNotas::class.java))
            overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)
        }
    }

    /**
     * Writes the two temporary-copy settings back to the values that inicializarEditor skips and
     * that guardarYSalir and guardarNota treat as no pending copy, then finishes the activity.
     */
    private fun closeEditor() {
        App.saveSetting("nTiOSkGcb8TeDV3", "dEo4eiITQ448RMZ")
        App.saveSetting("eNDUKrss9CKKYow", "fT7I5pNgFwQEcEC")
        // Stops the temporary copies before finishing.
        saveTempTimer?.cancel()
        activo = false

        if (! needsListRefresh) {
            App.internalNavigation = true
        } else {
            App.internalNavigation = false
        }

        // finalizando must be set before finish(), so the onPause that follows skips the
        // auto-save.
        finalizando = true
        finish()
    }

    private fun hideCategoryClear() {
        editorBtLimpiarCategoria.setImageResource(android.R.color.transparent)
        editorBtLimpiarCategoria.visibility = View.GONE
        // 36 dp leaves room for the selector button; showCategoryClear widens it to 72 dp for the
        // extra clear button.
        editorEtCategoria.rightPadding = dip(36)
    }

    private fun showCategoryClear() {
        editorBtLimpiarCategoria.setImageResource(R.drawable.ic_cerrar)
        editorBtLimpiarCategoria.visibility = View.VISIBLE
        editorEtCategoria.rightPadding = dip(72)
    }

    /**
     * Decides what back does: with auto-save the note is saved and closed; otherwise an untouched
     * editor closes, a changed note raises the exit prompt, and an unchanged one closes.
     */
    private fun guardarYSalir() {
        // With auto-save on, the counter is reset and the note is saved and closed without asking.
        if (guardadoAutomatico) {
            contador = 0
            validateAndSave(true, true)
        } else {
            // Si no has escrito nada, volvemos directamente a la principal
            if (editorEtNombreNota.text.trim().isEmpty() &&
                    editorEtCategoria.text.trim().isEmpty() && toPlainText().isEmpty() &&
                    categoryText.trim().isEmpty() &&
                    nameText.trim().isEmpty()) {

                if (nota == null)
                    PrincipalState.reset()

                closeEditor()

            } else if (nota?.nombre != editorEtNombreNota.text.toString() ||
                    nota?.contenido != richEditorFragment.editor.html ||
                    nota?.categoria != Categoria.capitalizeName(editorEtCategoria.text.toString()) ||
                    nota?.colorFondoEditor != richEditorFragment.editor.backgroundColor ||
                    nota?.tamanoTexto != richEditorFragment.editor.getEditorFontSize() ||
                App.loadSetting("nTiOSkGcb8TeDV3") != "dEo4eiITQ448RMZ") {
                // Solo mostramos el diálogo si tenemos pendiente guardar
                mostrarDialogoGuardar(true)
            } else {
                // Reached only when name, content, category, background color and font size all
                // equal the saved note and the setting holds the value closeEditor writes. For a
                // new note nota is null, so every comparison above differs and the prompt shows
                // once anything was written.
                closeEditor()
            }
        }
    }

    // Loads and decrypts the note in the background, then fills the editor on the UI thread.
    private fun cargarNota() {
        // Database work runs on a background thread.
        doAsync {
            var exito = false
            try {
                // The id comes from PrincipalState.noteId, set before the editor opens.
                nota = App.baseDatos.getNotaDao().getNotaById(PrincipalState.noteId).desencriptar()
                modificationDate = nota?.fechaUltimaModificacion
                lastAccessDate = nota?.fechaUltimoAcceso
                // The previous access date was kept above, so the info dialog can still show it
                // after this update.
                nota?.fechaUltimoAcceso = Date()
                App.baseDatos.getNotaDao().registrarAcceso(nota?.id, nota!!.fechaUltimoAcceso)
                // An exception is not the only failure: the load also fails when
                // PrincipalState.lastDecryptionSucceeded is false.
                exito = PrincipalState.lastDecryptionSucceeded
            } catch (e: Exception) {
                exito = false
                AppLog.error("JSN_EditorNotas", "Error al cargar nota")
                if (PrincipalState.noteId == null) AppLog.info("JSN_EditorNotas", "El id de NotaEdicion SI es null")
                else AppLog.info("JSN_EditorNotas", "El id de NotaEdicion NO es null ${PrincipalState.noteId}")
                if (PrincipalState.noteName == null) AppLog.info("JSN_EditorNotas", "El nombre de NotaEdicion SI es null")
                else AppLog.info("JSN_EditorNotas", "El nombre de NotaEdicion NO es null")
                if (App.userId == null) AppLog.info("JSN_EditorNotas", "El correo del usuario de App SI es null")
                else AppLog.info("JSN_EditorNotas", "El correo del usuario de App NO es null ${App.userId}")
                AppLog.info("JSN_EditorNotas", "Desencriptación correcta ${PrincipalState.lastDecryptionSucceeded}")
                Crashlytics.logException(e)
            }
            // On the main thread a good load builds the settings and starts the editor; a failed
            // one resets the shared state, shows an error and stops any wait timer.
            runOnUiThread {
                if (exito) {
                    estiloNota = RichEditorSettings()
                    estiloNota.setFontSize(nota!!.tamanoTexto)
                    // The hint is shown only in edit mode.
                    estiloNota.setPlaceholder(if (currentEditMode == 3) getString(R.string.contenido) else "")
                    // The top padding leaves room for the name bar in edit mode.
                    estiloNota
                            .setPadding(defaultPadding,
                                    if (currentEditMode == 2)
                                        defaultPadding
                                    else
                                        margenSuperior, defaultPadding, defaultPadding
                            )
                    estiloNota.setBackgroundColor(nota!!.colorFondoEditor)
                    estiloNota.setColorsPaletteBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                    estiloNota.setButtonsBarBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                    estiloNota.setFixedButtonsColor(ContextCompat.getColor(mContext, R.color.botonesFijosEditor))
                    // In view mode the editor starts without its toolbar and takes no input.
                    estiloNota.setToolbarHidden(currentEditMode == 2)
                    editorClPrincipal.backgroundColor = estiloNota.getBackgroundColor()
                    // All settings are filled in before inicializarEditor() runs.
                    inicializarEditor()
                    creationTime = nota!!.fechaCreacion
                    editorEtNombreNota.setText(nota?.nombre)
                    // nameText keeps the loaded name for guardarYSalir's untouched check.
                    nameText = editorEtNombreNota.text.toString()
                    editorEtCategoria.setText(nota?.categoria)
                    // setText on the category fires its watcher; hiding the clear button here
                    // keeps it hidden until the field gains focus.
                    hideCategoryClear()
                    // The loaded note's fields are copied into the shared state, with noteId
                    // keeping the note id used to load it.
                    PrincipalState.pendingAction = 0
                    PrincipalState.noteId = nota?.id
                    PrincipalState.noteName = nota?.nombre
                    PrincipalState.noteCategory = nota?.categoria
                    PrincipalState.creationDate = nota?.fechaCreacion
                    PrincipalState.accessDate = nota?.fechaUltimoAcceso
                    PrincipalState.modificationDate = nota?.fechaUltimaModificacion
                    nota?.temporal = "fT7I5pNgFwQEcEC"
                } else {
                    noteLoaded = false
                    canSave = false
                    PrincipalState.reset()
                    ToastUtils.showRes(R.string.error_cargar_nota, 3)
                    stopEditorTimers()
                }
            }
        }
    }

    // Loads the category names in the background and offers them as suggestions in the category field.
    private fun cargarCategorias() {
        // The category list is read on a background thread.
        doAsync {
            val categoriasDB = App.baseDatos.getCategoriaDao().getAllEntries()
            runOnUiThread {
                for (cat in categoriasDB) {
                    // Blank names are skipped.
                    if (cat.decryptData().nombre.isNotEmpty()) categories.add(cat.nombre)
                }
                // adaptador becomes the first list of showCategoryDialog; taps on it arrive in
                // onCategorySelected.
                adaptador = CategoryAdapter(categories, this@EditorNotas)
                editorEtCategoria.setAdapter(
                        ArrayAdapter<String>(
                                mContext,
                                android.R.layout.simple_spinner_dropdown_item,
                                categories
                        )
                )
            }
        }
    }

    /**
     * Category picker: a text field prefilled with the current category, a search box that filters
     * the known names into the list, and an accept button enabled only while the field is not
     * blank.
     */
    private fun showCategoryDialog(){
        var etNuevaCategoria : EditText? = null
        var rvLista : RecyclerView? = null
        var btAceptar: Button? = null
        var tvMensaje : TextView? = null

        // Kept in dialog so onCategorySelected and the accept button can dismiss it.
        dialog = mContext.alert {

            customView {
                verticalLayout {
                    topPadding = dip(10)
                    leftPadding = dip(10)
                    rightPadding = dip(10)

                    textView{
                        gravity = Gravity.CENTER;
                        textSize = 18f
                        textColorResource = R.color.primaryText
                        text = mContext.getString(R.string.seleccionar_categoria)

                    }

                    view {
                        backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
                        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip(2)).apply {
                            topMargin = dip(5)
                            bottomMargin = dip(5)
                        }
                    }

                    etNuevaCategoria = editText{
                        hint = mContext.getString(R.string.nueva_categoria)
                        contentDescription = "etNuevaCategoria"
                        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(150))
                    }

                    etNuevaCategoria?.let {
                        it.watchText {
                            // btAceptar is still null while the builder runs and is assigned only
                            // after show(), so this watcher acts only on later typing.
                            btAceptar?.isEnabled = !etNuevaCategoria!!.text.trim().isEmpty()
                        }
                    }

                    val campoCategoria = this@EditorNotas.findViewById<AutoCompleteTextView>(ViewIds.editorEtCategoria)

                    if (campoCategoria.text.trim().isNotEmpty()) {
                        // Prefilled with the current category; whether accept starts enabled is
                        // decided from this text after show().
                        etNuevaCategoria?.setText(campoCategoria.text)
                    }

                    etNuevaCategoria?.let{
                        // The cursor goes to the end of the prefilled text.
                        it.setSelection(etNuevaCategoria?.text.toString().length)
                    }

                    view {

                        backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
                        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip(2)).apply {
                            topMargin = dip(5)
                            bottomMargin = dip(5)
                        }

                    }

                    searchView {

                        contentDescription = "editorBuscadorCategorias"
                        queryHint = mContext.getString(R.string.buscar)
                        setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                            override fun onQueryTextSubmit(query: String?): Boolean {

                                return false
                            }

                            // Case-insensitive substring match, e.g. the query "wo" keeps "Work"
                            // and "Homework".
                            override fun onQueryTextChange(texto: String?): Boolean {

                                val categoriasFiltradas = mutableListOf<String>()
                                for(categoria in categories){  //Se recorre la lista de categorias
                                    /*Cuando se escribe se comprueba si las categorias contienen el texto*/
                                    if(categoria.trim().toLowerCase().contains(texto?.trim()!!.toLowerCase())){
                                        categoriasFiltradas.add(categoria)
                                    }
                                }
                                //Se actualiza el adapter y se fuerza el redibujado de la vista
                                rvLista?.adapter = CategoryAdapter(categoriasFiltradas, this@EditorNotas)
                                rvLista?.invalidate()

                                // The message tells apart having no categories at all from having
                                // no match.
                                if(categoriasFiltradas.isEmpty()) {
                                    if(categories.isEmpty()){
                                        tvMensaje?.text = mContext.getString(R.string.no_hay_categorias)
                                    }else{
                                        tvMensaje?.text = mContext.getString(R.string.sin_resultados)
                                    }

                                    tvMensaje?.visibility = View.VISIBLE

                                }else{
                                    tvMensaje?.visibility = View.GONE

                                }

                                return false
                            }
                        })

                    }

                    tvMensaje = textView () {
                        visibility = View.GONE
                        layoutParams = LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                            gravity = Gravity.CENTER
                            topMargin = dip(15)
                            height = dip(38)
                        }
                    }

                    rvLista = recyclerView{
                        layoutManager = LinearLayoutManager(this@EditorNotas)
                        adapter = adaptador
                        contentDescription = "editorListaNotas"
                        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT).apply {
                            topMargin = dip(-1)
                        }
                    }


                    // With no categories at all, the list is hidden and the message shown from the
                    // start.
                    if (categories.isEmpty()) {
                        tvMensaje?.text = mContext.getString(R.string.no_hay_categorias)
                        tvMensaje?.visibility = View.VISIBLE
                        rvLista?.visibility = View.GONE
                    }

                }

            }

            // Both buttons get empty handlers; the positive one is replaced after show() with the
            // listener below.
            positiveButton(mContext.getString(R.string.aceptar)) { }
            negativeButton(mContext.getString(R.string.cancelar)) { }

        }.show()

        (dialog as Dialog).window.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Looked up after show(), once the dialog's buttons exist.
        btAceptar = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)

        if (etNuevaCategoria!!.text.trim().isEmpty()) {
            btAceptar?.isEnabled = false
        }

        // Accept writes the field's text into the category even when it matches no known category,
        // then closes the drop-down and the dialog.
        btAceptar?.setOnClickListener {
            val campoCategoria = findViewById<AutoCompleteTextView>(ViewIds.editorEtCategoria)
            campoCategoria.setText(etNuevaCategoria?.text.toString())
            findViewById<AutoCompleteTextView>(ViewIds.editorEtCategoria).dismissDropDown()
            dialog.dismiss()
            hideCategoryClear()

        }

        //En vertical se oculta el teclado al abrir el dialogo
        try{
            if(categoryEmpty!=null){
                if(categoryEmpty!!) {
                    if(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
                        (dialog as Dialog).window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                    }
                }
            }
        }catch(e : Exception){}

    }

    /**
     * Starts the periodic temporary copy every autoSaveTempValue ms, 30 000 ms, so first after 30
     * s and then every 30 s. The null check keeps its two callers, onCreate and
     * habilitarControles, from starting a second timer.
     */
    private fun startTempSaveTimer() {
        if(saveTempTimer == null) {
            saveTempTimer = timer("enTemporizadorGuardatNotaTemporal", false, autoSaveTempValue, autoSaveTempValue) {
                saveTempNote()
            }
        }
    }

    /**
     * Desa en segon pla una còpia temporal de la nota que s'està editant i
     * guarda en la configuració si hi ha contingut temporal a restaurar.
     */
    private fun saveTempNote() {
        doAsync() {
            try {
                // The first copy fixes the creation date for every later copy in this activity.
                if (this@EditorNotas.lastTempSavedDate == null) this@EditorNotas.lastTempSavedDate =
                        Date()
                // The copy always has id -1, whether or not nota is set.
                val idNota: Long? = -1L
                // While paused the fields are emptied (onPause), so the texts it kept are used.
                val tituloNota =
                        textoNombrePrecreacion.ifEmpty { findViewById<EditText>(R.id.editorEtNombreNota).text.toString() }
                        .trim()
                val contenido =
                        this@EditorNotas.richEditorFragment.editor.html
                val fechaCreacion = this@EditorNotas.lastTempSavedDate!!
                val fechaUltimaModificacion = Date()
                val fechaUltimoAcceso = Date()
                val categoria = Categoria.capitalizeName(
                        textoCategoriaPrecreacion.ifEmpty { findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).text.toString() }
                )
                val colorFondoEditor = this@EditorNotas.richEditorFragment.editor.backgroundColor
                val tamanoTexto =
                        this@EditorNotas.richEditorFragment.editor.getEditorFontSize()
                val fechaEliminacion = null
                val vectorInicializacion: String? = null
                // Both flags get the same fixed value; guardarNota gives its second flag the other
                // value.
                val activa = "v3IShKVmaW4e887"
                val temporal = "v3IShKVmaW4e887"
                val nota = Nota(idNota,
                                tituloNota,
                                contenido,
                                fechaCreacion,
                                fechaUltimaModificacion,
                                fechaUltimoAcceso,
                                fechaEliminacion,
                                categoria,
                                colorFondoEditor,
                                tamanoTexto, activa, temporal, vectorInicializacion)
                // Each run inserts an encrypted copy through the same insertNota call that the
                // real save uses.
                App.baseDatos.getNotaDao().insertNota(nota.encriptar())
                // For a saved note its id is stored, and the next inicializarEditor that finds the
                // flag set assigns this id to the loaded note.
                if (this@EditorNotas.nota != null) {
                    App.saveSetting(
                            "nTiOSkGcb8TeDV3",
                            this@EditorNotas.nota!!.id.toString()
                    )
                }
                // The HTML is not trimmed, so whitespace-only content still selects the first
                // value. An open nota also selects it, even when all fields are blank.
                val notaTemporalAGuardar =
                        if (tituloNota.isNotEmpty()
                                || categoria.isNotEmpty()
                                || this@EditorNotas.richEditorFragment.editor.html.isNotEmpty()
                                || this@EditorNotas.nota != null
                        ) {
                            "v3IShKVmaW4e887"
                        } else {
                            "fT7I5pNgFwQEcEC"
                        }
                // This is the flag that inicializarEditor and guardarNota check and that
                // closeEditor resets.
                App.saveSetting(
                        "eNDUKrss9CKKYow",
                        notaTemporalAGuardar
                )
            } catch (e: Exception) {
                // A failure is only logged; the next tick tries again.
                AppLog.error("JSN_EditorNotas", "Error al guardar la nota temporal")
            }
        }
    }

    /** Restableix la posició dels botons flotants i de la barra */
    private fun resetViewOffsets() {
        findViewById<LinearLayout>(R.id.editorContenedorBotonesFlotantes)
            .translationX = 0f
        findViewById<ConstraintLayout>(R.id.editorCLBarra)
            .translationY = -dip(84).toFloat()
        desProcesando = false
    }

    /**
     * Obri la barra de cerca dins de la nota. Només està disponible per als
     * usuaris premium; als altres se'ls mostra la pantalla de subscripció.
     */
    private fun abrirBusqueda() {
        // Non-premium users get a toast and the subscription screen; autoSaveEnabled set here lets
        // onResume open the search once if they come back as premium.
        if (!App.premiumUser) {
            ToastUtils.showRes(R.string.funcion_solo_para_premium, 1)
            toggleKeyboard(false)
            App.internalNavigation = true
            autoSaveEnabled = true
            startActivity(Intent(mContext, ComprarSuscripcion::class.java))
            overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)

            AnalyticsEvents.logBuyAutoStarted()
            return
        }
        // From here enModoAccion is set until cancelarAccion.
        enModoAccion = true

        findViewById<EditText>(R.id.editorEtBusqueda).requestFocus()
        // The search field takes focus and the keyboard is shown.
        toggleKeyboard(true)

        // Read before mostrarBarra(false), so the stored value is the one from before that call.
        bloqueado = desProcesando
        mostrarBarra(false)
        editing = mostrarFabFlotando
        if (currentEditMode == 3) {
            // Amaguem la barra de botons de l'editor
            mostrarFabFlotando = false
            richEditorFragment.hideButtonsBar(true)
        }

        (richEditorFragment.editor.layoutParams as LinearLayout.LayoutParams).bottomMargin =
                dip(43)
        // The editor gets a 43 dp bottom margin while the search bar is open; cancelarAccion sets
        // it back to 0.
        richEditorFragment.editor.requestLayout()

        // Amaguem el botó d'editar la nota
        if (App.loadSetting("mBeV4bnPKUa2ScS") == "v3IShKVmaW4e887"
                && currentEditMode == 2) {
            if (findViewById<FloatingActionButton>(R.id.editorFabEditarNota).visibility == View.VISIBLE)
                findViewById<FloatingActionButton>(R.id.editorFabEditarNota).visibility =
                        View.GONE
        }

        // Si ja hi ha text de cerca, es torna a buscar
        if (findViewById<EditText>(R.id.editorEtBusqueda).length() > 0) {
            // A query kept from an earlier search runs again at once, so the counter fills without
            // typing.
            richEditorFragment.editor.search("" + findViewById<EditText>(R.id.editorEtBusqueda).text.toString()
                    .trim(), this)

        }

        // Amaguem el loader i els botons de resultats
        findViewById<ProgressBar>(R.id.editorPbBusqueda).alpha = 0F
        findViewById<ImageButton>(R.id.editorBtResultadoAnterior).alpha = 0F
        findViewById<ImageButton>(R.id.editorBtSiguienteResultado).alpha = 0F

        // Mostrem la barra de cerca
        findViewById<LinearLayout>(R.id.editorBarraBusqueda).visibility = View.VISIBLE
        // The show-bar button is hidden during search; cancelarAccion shows it again.
        findViewById<ImageButton>(R.id.editorBtMostrarBarra).visibility = View.GONE

        // enBusqueda marks the editor as searching until cancelarAccion clears it.
        richEditorFragment.editor.enBusqueda = true
        AnalyticsEvents.logNoteTextSearched()
    }

    /** Tanca la barra de cerca i desfà el que va fer abrirBusqueda en obrir-la */
    private fun cancelarAccion() {
        // Reverses abrirBusqueda: leaves search mode, hides the keyboard and the bar, and puts
        // back the show-bar button.
        enModoAccion = false
        toggleKeyboard(false)
        findViewById<LinearLayout>(R.id.editorBarraBusqueda).visibility = View.GONE
        findViewById<ImageButton>(R.id.editorBtMostrarBarra).visibility = View.VISIBLE
        // Deixar la cerca lleva les marques del text
        richEditorFragment.editor.enBusqueda = false
        (richEditorFragment.editor.layoutParams as LinearLayout.LayoutParams).bottomMargin = 0
        richEditorFragment.editor.requestLayout()
        // En mode edició torna la barra de botons de l'editor, que refà el seu marge
        if (currentEditMode == 3) richEditorFragment.showButtonsBar()
        else if (App.loadSetting("mBeV4bnPKUa2ScS") == "v3IShKVmaW4e887")
            findViewById<FloatingActionButton>(R.id.editorFabEditarNota).visibility = View.VISIBLE
    }

    /** Amaga els botons per a desplaçar-se entre resultats */
    private fun hideSearchResults() {
        findViewById<ImageButton>(R.id.editorBtResultadoAnterior).alpha = 0F
        findViewById<ImageButton>(R.id.editorBtSiguienteResultado).alpha = 0F
        findViewById<ImageButton>(R.id.editorBtResultadoAnterior).isEnabled = false
        findViewById<ImageButton>(R.id.editorBtSiguienteResultado).isEnabled = false
    }

    // Rep el resultat de la cerca en la forma "actual/total", o "0" si no n'hi ha
    override fun onText(str: String) {
        currentSearchResults = true
        // The counter becomes visible only while the field has text, but its text is set either
        // way.
        if (findViewById<EditText>(R.id.editorEtBusqueda).length() > 0)
            findViewById<TextView>(R.id.editorTvResultadosBusqueda).visibility = View.VISIBLE

        findViewById<TextView>(R.id.editorTvResultadosBusqueda).text = str
        findViewById<ProgressBar>(R.id.editorPbBusqueda).alpha = 0F

        // Sense resultats
        if (str == "0") {
            hideSearchResults()
            return
        }

        // Any value other than "0" must have the form "actual/total" with integer parts. For
        // example, "2/5" gives currentResult 2 and maxResults 5.
        val currentResult = str.split("/")[0]
        val maxResults = str.split("/")[1]

        // Si només hi ha un resultat no cal desplaçar-se entre resultats
        if (maxResults.toInt() == 1) {
            hideSearchResults()
            return
        }

        // Ara establim el canvi dels botons, si s'pot desplaçar o no
        if (currentResult.toInt() != 1) {
            // With "1/5" previous is disabled at half alpha and next enabled; with "5/5" it is the
            // reverse, and "3/5" enables both.
            findViewById<ImageButton>(R.id.editorBtResultadoAnterior).isEnabled =
                    true
            findViewById<ImageButton>(R.id.editorBtResultadoAnterior).alpha = 1F
        } else {
            findViewById<ImageButton>(R.id.editorBtResultadoAnterior).isEnabled =
                    false
            findViewById<ImageButton>(R.id.editorBtResultadoAnterior).alpha = 0.5F
        }

        if (currentResult.toInt() != maxResults.toInt()) {
            findViewById<ImageButton>(R.id.editorBtSiguienteResultado).isEnabled =
                    true
            findViewById<ImageButton>(R.id.editorBtSiguienteResultado).alpha = 1F
        } else {
            findViewById<ImageButton>(R.id.editorBtSiguienteResultado).isEnabled =
                    false
            findViewById<ImageButton>(R.id.editorBtSiguienteResultado).alpha = 0.5F
        }

        // Canviem el marge del comptador i el padding del EditText perquè no amague el text.
        (findViewById<TextView>(R.id.editorTvResultadosBusqueda).layoutParams as ConstraintLayout.LayoutParams).rightMargin =
                dip(110)
        // Assigning the same params object again makes the view apply the 110 dp right margin.
        findViewById<TextView>(R.id.editorTvResultadosBusqueda).layoutParams =
                findViewById<TextView>(R.id.editorTvResultadosBusqueda).layoutParams

        // S'espera que el comptador tinga ja la seua amplada
        Handler().postDelayed({
            // The field's right padding becomes 120 dp plus the counter's measured width, so typed
            // text does not run under the counter; errors are ignored.
            try {
                findViewById<EditText>(R.id.editorEtBusqueda).rightPadding = (
                        dip(
                                120
                        ) + findViewById<TextView>(R.id.editorTvResultadosBusqueda).width
                )
            } catch (e: Exception) {
            }
        }, 100L)
    }

    // Una nota abierta como nueva sigue siendo nueva tras su primer guardado
    private fun isNewNote() = currentMode == 0

    /**
     * Guarda los cambios en la base de datos local
     *
     */
    @SuppressLint("StaticFieldLeak")
    fun guardarNota(close: Boolean, textNombre: String = "", finalSaving: Boolean = true) {

        // A final save locks the controls until its result arrives; a non-final save, such as the
        // auto-save from onPause, leaves the UI alone.
        if (finalSaving) {
            setToolbarEnabled(false)
        }


        // textNombre wins when given; otherwise the trimmed name field is used.
        var nombreNota = textNombre
        if (textNombre.isEmpty()) {
            nombreNota = findViewById<EditText>(ResourceIds.ViewIds.editorEtNombreNota).text.toString().trim()
        }

        // With no note yet, every part counts as changed.
        val titleChanged = if (nota != null) nota!!.nombre != nombreNota else true
        val categoryChanged = if (nota != null) nota!!.categoria != Categoria.capitalizeName(findViewById<AutoCompleteTextView>(ResourceIds.ViewIds.editorEtCategoria).text.toString()) else true
        val contentChanged = if (nota != null) nota!!.contenido != richEditorFragment.editor.html else true

        val changes = (titleChanged || categoryChanged || contentChanged)

        val textMensajeExito: String = if (nota == null)
            mContext.getString(R.string.guardar_nota_exitoso)
        else
            mContext.getString(R.string.actualizar_nota_exitoso)

        val textMensajeError: String = if (nota == null)
            mContext.getString(R.string.guardar_nota_error)
        else
            mContext.getString(R.string.actualizar_nota_error)

        var success = false

        // The first save builds a Nota with a null id; the id returned by insertNota is written
        // into it below.
        if (nota == null) {
            var fechaCreacion = Date()

            // A pending temporary copy keeps the creation time taken in onCreate.
            if (App.loadSetting("eNDUKrss9CKKYow") == "v3IShKVmaW4e887" && creationDate != null) {
                fechaCreacion = creationDate!!
            }

            nota = Nota(
                null,
                nombreNota,
                richEditorFragment.editor.html,
                fechaCreacion,
                Date(),
                Date(),
                null,
                Categoria.capitalizeName(findViewById<AutoCompleteTextView>(ResourceIds.ViewIds.editorEtCategoria).text.toString()),
                richEditorFragment.editor.backgroundColor,
                richEditorFragment.editor.getEditorFontSize(),
                "v3IShKVmaW4e887",
                "fT7I5pNgFwQEcEC"
            )
        } else {
            nota?.nombre = nombreNota
            nota?.contenido = richEditorFragment.editor.html
            // The modification date moves only when name, category or content changed; color and
            // font size alone do not move it, while the access date is set on every save.
            if (changes) nota?.fechaUltimaModificacion = Date()
            nota?.fechaUltimoAcceso = Date()
            nota?.colorFondoEditor = richEditorFragment.editor.backgroundColor
            nota?.tamanoTexto = richEditorFragment.editor.getEditorFontSize()

            nota?.categoria = Categoria.capitalizeName(findViewById<AutoCompleteTextView>(ResourceIds.ViewIds.editorEtCategoria).text.toString())
        }

        // Actualizar el estado compartido con los datos de la nota
        PrincipalState.pendingAction = if (currentMode == 0) 2 else 1
        PrincipalState.noteId = nota?.id
        PrincipalState.noteName = nota?.nombre
        PrincipalState.noteCategory = nota?.categoria
        PrincipalState.creationDate = nota?.fechaCreacion
        PrincipalState.modificationDate = nota?.fechaUltimaModificacion
        PrincipalState.accessDate = nota?.fechaUltimoAcceso

        // Operación asíncrona
        doAsync {
            try {
                val categoria = nota?.categoria

                // Insertar o actualizar en la base de datos y obtener el id generado
                val id: Long = App.baseDatos.getNotaDao().insertNota(nota!!.encriptar())
                nota?.id = id
                // Ya se guardó correctamente y tenemos el id mediante insert
                PrincipalState.noteId = id


                // The note's category is also stored as a category entry on every save.
                App.baseDatos.getCategoriaDao().insertEntry(Categoria(categoria!!).encryptData())

                if (needsListRefresh) {
                    Principal.recargarNotas = true
                }
                // Each id is recorded once, and noteId (removed from openIds in onDestroy) follows it.
                if (!openIds.contains(id)) {
                    openIds.add(id)
                    noteId = id
                }

                success = true
            } catch (ex: Exception) {
                success = false
                AppLog.error("JSN_EditorNotas", "Error al guardar la nota")
                Crashlytics.logException(ex)
            }


            this@EditorNotas.runOnUiThread {
                if (success) {
                    // Mostrar Toast de éxito
                    if (finalSaving) {
                        // Toasts show only on a final save. The condition skips just one case: a
                        // new note saved with close and no changes. A success toast also needs
                        // currentEditMode == 3.
                        if (currentEditMode == 3 && (isNewNote() && changes || isNewNote() && !close || !isNewNote())) {
                            ToastUtils.showText(textMensajeExito, 1)
                        }
                    }

                    // The analytics event is chosen by comparing the chosen message string;
                    // accionPendiente 1 marks a save from menu item 3, any other value counts as
                    // automatic.
                    if (textMensajeExito == mContext.getString(R.string.guardar_nota_exitoso)) {
                        if (accionPendiente == 1) AnalyticsEvents.logManualNoteCreated()
                        else AnalyticsEvents.logAutoNoteCreated()
                    } else if (textMensajeExito == mContext.getString(R.string.actualizar_nota_exitoso)) {
                        if (accionPendiente == 1) AnalyticsEvents.logManualNoteUpdated()
                        else AnalyticsEvents.logAutoNoteUpdated()
                    }

                    // Refrescar datos
                    if (finalSaving) {
                        // The refresh needs all three: a final save, an editor that is not
                        // closing, and a save not flagged close.
                        if (!finalizando) {
                            if (!close) {
                                loadCategory()
                            }
                        }
                    }
                } else {
                    // Mostrar mensaje de error
                    if (finalSaving) {
                        // The error toast follows the same case rule as the success toast, without
                        // the mode check.
                        if (isNewNote() && changes || isNewNote() && !close || !isNewNote()) {
                            ToastUtils.showText(textMensajeError, 3)
                        }
                    }
                }

                App.removeUnusedCategories()

                // nota passes through desencriptar after the insert, and PrincipalState is
                // refreshed from the result, now holding the database id.
                nota = nota?.desencriptar()
                PrincipalState.noteId = nota?.id
                PrincipalState.noteName = nota?.nombre
                PrincipalState.noteCategory = nota?.categoria
                PrincipalState.accessDate = nota?.fechaUltimoAcceso
                PrincipalState.modificationDate = nota?.fechaUltimaModificacion

                if (close) {
                    // The editor closes only for a close call that succeeded.
                    if (success) closeEditor()
                }
                if (finalSaving) {
                    setToolbarEnabled(true)
                }

                // A final save that does not close returns the screen to view mode.
                if (!close && finalSaving) {
                    activarModoVista()
                }
            }
        }
    }

    /**
     * Receives the code of the item picked in showMenu's popup and runs the matching action:
     * share, delete, help, save, category, info, edit, format bar, export or search.
     */
    override fun onItemSelected(position: Int) {
        when (position) {
            0 -> {
                val title = editorEtNombreNota.text.trim().toString()
                val contenido = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(richEditorFragment.editor.html, Html.FROM_HTML_MODE_LEGACY).toString()
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(richEditorFragment.editor.html).toString()
                }
                // Share text is the name alone, the content alone, or both with a blank line
                // between, e.g. "List" and "milk" give "List\n\nmilk".
                if (title.isEmpty() && contenido.trim().isEmpty()) {
                    ToastUtils.showRes(R.string.nada_para_compartir, Toast.LENGTH_SHORT)
                } else {
                    var text = ""
                    if (title.isNotEmpty() && contenido.trim().isEmpty()) {
                        text = title
                    }
                    if (contenido.isNotEmpty() && title.isEmpty()) {
                        text = contenido
                    }
                    if (title.isNotEmpty() && contenido.trim().isNotEmpty()) {
                        text = "$title\n\n$contenido"
                    }
                    App.shareText(this@EditorNotas, title, text)
                    AnalyticsEvents.logNoteShared()
                }
            }
            1 -> {
                // Eliminar nota
                alert {
                    message = getString(R.string.confirmar_eliminar_editor_visor)
                    neutralPressed(mContext.getString(R.string.cancelar)) {}
                    negativeButton(mContext.getString(R.string.no)) {}
                    positiveButton(mContext.getString(R.string.si)) {
                        doAsync {
                            // Runs off the main thread; nota is set here because showMenu lists
                            // delete only for a saved note.
                            App.baseDatos.getNotaDao().desactivarNota(nota!!.id)
                            runOnUiThread {
                                // pendingAction 3 for a note opened as new, 4 otherwise.
                                PrincipalState.pendingAction = if (mode == 0) 3 else 4
                                PrincipalState.noteId = nota!!.id
                                // closeEditor sets finalizando, so the onPause that follows does
                                // not auto-save the deleted note.
                                closeEditor()
                                if (needsListRefresh) Principal.recargarNotas = true
                            }
                        }
                    }
                }.show()
            }
            2 -> {
                val listaUrl = ArrayList<String>()
                listaUrl.add(HelpLinks.getEditorTopic1Url())
                val bundle = Bundle()
                bundle.putString("ayudaTitulo", getString(R.string.ayuda_general))
                bundle.putStringArrayList("ayudaListaUrls", listaUrl)
                App.internalNavigation = true
                startActivity(Intent(this@EditorNotas, AyudaGeneral::class.java).putExtra("ayudaBundle", bundle))
            }
            3 -> {
                // accionPendiente 1 makes guardarNota log a manual save.
                accionPendiente = 1
                if (guardadoAutomatico) validateAndSave(false, true)
                else {
                    // Without auto-save, a blank name opens the manual save prompt instead of
                    // saving.
                    if (editorEtNombreNota.text.trim().isEmpty()) mostrarDialogoGuardar(false)
                    else guardarNota(false)
                }
            }
            4 -> {
                showCategoryDialog()
            }
            5 -> {
                mostrarInformacionNota()
            }
            6 -> {
                activarModoEdicion()
            }
            7 -> {
                if (botonesVisibles) richEditorFragment.hideButtonsBar(false)
                else richEditorFragment.showButtonsBar()
                botonesVisibles = !botonesVisibles
            }
            8 -> {
                autoFocus = true
                // autoFocus keeps onPause from hiding the keyboard while the permission dialog is
                // shown, and is cleared 1500 ms later. Any exception there is ignored.
                android.os.Handler().postDelayed({
                    try {
                        autoFocus = false
                    } catch(e: Exception) {}
                },1500)
                App.internalNavigation = true
                App.externalScreenOpen = true

                // Request code 2 is matched in onRequestPermissionsResult, which runs the export
                // once access is granted.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2)
            }
            9 -> {
                abrirBusqueda()
            }

        }
    }


    /**
     * Called by CategoryAdapter when a name in the dialog list is tapped; dialog must already hold
     * the shown category dialog.
     */
    override fun onCategorySelected(nombre: String) {
        editorEtCategoria.setText(nombre)
        editorEtCategoria.dismissDropDown()
        hideCategoryClear()
        dialog.dismiss()
    }

    /**
     * Back closes the search first, then an open color palette, and only then reaches the format
     * bar or guardarYSalir.
     */
    override fun onBackPressed() {
        if (enModoAccion) cancelarAccion()
        else {
            try {
                // Any exception from the fragment is ignored, and back continues below.
                if (richEditorFragment.colorsPaletteVisible) {
                    richEditorFragment.hideColorsPalette()
                    return
                }
            } catch (e: Exception) {
            }
            if (!isModified)
                mostrarBarra(true)
            else {
                // The keyboard counts as closed on purpose, so a focus change does not reopen it
                // while closing.
                tecladoCerrado = true
                guardarYSalir()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor_notas)
        AppLog.info("JSN_EditorNotas", "Inicio")
        // mostrarAyudaEditor acts only in mode 3, so an editor opened straight into edit mode can
        // show the help at once.
        mostrarAyudaEditor()
        mContext = this@EditorNotas
        // The companion currentEditMode is static and keeps its value across editor instances.
        tipoEditor = currentEditMode
        // The auto-save setting is read once per activity.
        guardadoAutomatico = App.loadSetting("gNaNt663HvqMoSn") == "v3IShKVmaW4e887"
        esNueva = false
        activo = !guardadoAutomatico

        // The floating buttons start shifted right by 41 dp, and the controls stay disabled until
        // the editor has loaded.
        findViewById<LinearLayout>(R.id.editorContenedorBotonesFlotantes).translationX = dip(41).toFloat()
        setToolbarEnabled(false)

        // A new note (mode 0) gets default styles and the editor at once; otherwise the note is
        // loaded first, and cargarNota starts the editor when done.
        if (currentMode == 0) {
            AppLog.info("JSN_EditorNotas", "Nueva nota")
            estiloNota = RichEditorSettings()
            estiloNota.fontSize = 18
            estiloNota.placeholder = getString(R.string.contenido)
            // The top padding gets margenSuperior (93) and the other three get defaultPadding (10).
            estiloNota.setPadding(defaultPadding, margenSuperior, defaultPadding, defaultPadding)
            estiloNota.isToolbarHidden = false
            estiloNota.backgroundColor = ContextCompat.getColor(mContext, R.color.blanco)
            estiloNota.colorsPaletteBackgroundColor = ContextCompat.getColor(mContext, R.color.colorPrimaryDark)
            estiloNota.buttonsBarBackgroundColor = ContextCompat.getColor(mContext, R.color.colorPrimary)
            estiloNota.fixedButtonsColor = ContextCompat.getColor(mContext, R.color.botonesFijosEditor)
            // Kept as the creation date in case a pending copy is saved later.
            creationDate = Date()

            inicializarEditor()
            editorTvMensaje.visibility = View.GONE
        } else {
            AppLog.info("JSN_EditorNotas", "Modificar/Ver nota")
            // The message shows while the note loads; habilitarControles hides it again.
            editorTvMensaje.visibility = View.VISIBLE
            cargarNota()
        }

        // Runs while the note may still be loading in the background.
        configurarVista()
        cargarCategorias()

        val activityRootView = findViewById<ConstraintLayout>(R.id.editorClPrincipal)

        // Detecta el teclado cuando la parte visible es menor que el 85 % de la altura total
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener {
            try {
                val r = Rect()
                (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!.getWindowVisibleDisplayFrame(r)
                val rootHeight = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!.rootView?.height!!
                val heightDiff = (rootHeight - r.bottom).toDouble()
                // E.g. a root of 2000 px with r.bottom 1400 gives 600 px, above 300 px, so the
                // keyboard counts as visible.
                tecladoVisible = heightDiff > (rootHeight * 0.15)

                // The toolbarEnabledOnce guard makes this run only once per activity. It waits until the
                // editor itself has focus and no category choice is pending, then enables the bar
                // that onCreate disabled.
                if (!toolbarEnabledOnce && richEditorFragment.editor != null && tecladoVisible!! && categoriaPendiente != true && richEditorFragment.editor.isFocused) {
                    setToolbarEnabled(true)
                    toolbarEnabledOnce = true
                }
            } catch (e: Exception) {
            }
        }

        findViewById<FloatingActionButton>(R.id.editorFabEditarNota).setOnClickListener { activarModoEdicion() }
        isModified = true
        // Temporary copies start only when auto-save is off.
        if (!guardadoAutomatico) startTempSaveTimer()
    }

    /**
     * Sets the external-screen and internal-navigation flags before the editor's context menu
     * opens.
     */
    override fun onCreateContextMenu(menu: ContextMenu?, view: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        App.externalScreenOpen = true
        App.internalNavigation = true
        super.onCreateContextMenu(menu, view, menuInfo)
    }

    override fun onDestroy()
    {
        super.onDestroy()
        // Temporary copies stop with the activity.
        saveTempTimer?.cancel()
        if(editable)
        {
            // loadTimer is null before it is assigned, so the !! throws then. The catch swallows
            // that, and cancel is also only tried when editable is set.
            try
            {
                loadTimer!!.cancel()
            }

            catch (e: Exception)
            {

            }
        }

        if(esperandoEditor)
        {
            // The same guard applies to editorTimer, which is only touched when esperandoEditor
            // is set.
            try
            {
                editorTimer!!.cancel()
            }

            catch (e: Exception)
            {

            }
        }

        if(autoSaveTimer != null)
        {
            try
            {
                autoSaveTimer!!.cancel()
            }

            catch (e: Exception)
            {

            }
        }


        // Removes this editor's id from the shared list; with noteId 0 only a stored 0 would
        // match.
        openIds.remove(noteId)

        AppLog.info("JSN_EditorNotas", "Fin del editor de notas", true)

    }

    override fun onPause() {
        super.onPause()

        // The field texts must be copied before the block below clears them, and before the
        // temporary copy reads them in the background. onResume writes them back.
        textoNombrePrecreacion = findViewById<EditText>(R.id.editorEtNombreNota).text.toString()
        textoCategoriaPrecreacion = findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).text.toString()

        // With auto-save on, a note that is not new is saved with no pending action, unless closeEditor is
        // finishing the editor (a deleted note must stay deleted). Otherwise, while activo, the
        // content goes to a temporary note. Both paths are skipped while help is showing or before
        // the editor exists.
        if(guardadoAutomatico)
        {
            if (!esNueva && !helpShown && !finalizando && richEditorFragment.editor != null)
            {
                accionPendiente = 0
                validateAndSave(false, false)
            }
        }

        else
        {
            if(activo)
            {
                if (!helpShown && richEditorFragment.editor != null)
                {
                    saveTempNote()
                }
            }
        }

        if (helpShown) {
            helpShown = false
        }


        // Multi-window needs API 24; earlier versions count as not in multi-window.
        val enMultiventana = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) isInMultiWindowMode else false

        // When a password is asked each time and the session is locked, the note is hidden and its
        // fields blanked, unless captures are allowed or the app is in multi-window; onResume
        // shows the fragment and puts the texts back.
        if (App.userRegistered && !App.sessionUnlocked && App.alwaysAskPassword && richEditorFragment.editor != null) {
            if (!App.screenCapturesAllowed && !enMultiventana) {
                try {
                    richEditorFragment.view?.visibility = View.GONE
                    findViewById<EditText>(R.id.editorEtNombreNota).setText("")

                    findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).setText("")
                    findViewById<ConstraintLayout>(R.id.editorClPrincipal).setBackgroundColor(
                        richEditorFragment.editor.backgroundColor
                    )
                }

                catch (e: Exception) {

                }
            }
        }



        // A null categoryEmpty means no decision yet, so the keyboard is left as it is.
        if(categoryEmpty != null)
        {
            if(categoryEmpty!!)
            {
                if (!autoFocus)
                {
                    toggleKeyboard(false)
                }
            }
        }

        // An editor opened with shared text resets the shared state on every pause.
        if(needsListRefresh)
        {
            PrincipalState.reset()
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An interrupted request delivers empty results; treat it as denied
        if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            AppLog.info("JSN_EditorNotas", "Permisos concedidos")

            if(requestCode == 2)
            {
                // Export builds a separate Nota from the current fields with <mark> tags removed
                // from the HTML; nothing is written to the database here.
                val nota = Nota(
                    null,
                    findViewById<EditText>(R.id.editorEtNombreNota).text.toString().trim(),
                    HtmlSanitizer.removeMarkTags(richEditorFragment.editor.html),
                    Date(),
                    Date(),
                    Date(),
                    null,
                    Categoria.capitalizeName(findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).text.toString()),
                    richEditorFragment.editor.backgroundColor,
                    richEditorFragment.editor.getEditorFontSize(),
                    "v3IShKVmaW4e887",
                    "fT7I5pNgFwQEcEC"
                )

                NoteExporter(this, nota).export()
            }
        }

        else
        {
            AppLog.info("JSN_EditorNotas", "Permisos denegados")

            if(requestCode == 2)
            {
                // A refusal only explains that write access is required.
                alert(getString(R.string.permiso_escritura_requerido)) {
                    positiveButton(getString(R.string.aceptar), onClicked = { })
                }.show()
            }
        }
    }

    override fun onResume()
    {
        super.onResume()

        try
        {
            // Shows the fragment again after onPause may have hidden it.
            richEditorFragment.view?.visibility = View.VISIBLE
        }

        catch (e: Exception)
        {

        }

        // Restores the texts onPause copied, which fires the watchers, then clears the copies so
        // saveTempNote reads the fields again.
        findViewById<EditText>(R.id.editorEtNombreNota).setText(textoNombrePrecreacion)
        findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).setText(textoCategoriaPrecreacion)
        textoNombrePrecreacion = ""
        textoCategoriaPrecreacion = ""

        App.externalScreenOpen = false

        // autoSaveEnabled, set by abrirBusqueda when it sent this editor's user to buy, acts once.
        // It is reset on the next resume even when abrirBusqueda is not called.
        if(autoSaveEnabled)
        {
            if(App.premiumUser)
            {
                abrirBusqueda()
            }

            autoSaveEnabled = false
        }

    }

    override fun onWindowFocusChanged(hasFocus: Boolean)
    {
        super.onWindowFocusChanged(hasFocus)

        if(hasFocus)
        {
            // The keyboard reopens only when categoryEmpty was true at the last focus loss and has
            // not been closed on purpose.
            if(categoriaPendiente != null)
            {
                if(categoriaPendiente!!)
                {
                    if(!tecladoCerrado)
                    {
                        toggleKeyboard(true)
                    }
                }
            }
        }

        else
        {
            // Losing focus records categoryEmpty. When focus returns, the keyboard is shown only
            // if that value was true and the keyboard has not been closed on purpose.
            categoriaPendiente = categoryEmpty
        }
    }

    companion object {
        /**
         * 0 for a new note, 1 for an existing one; onCreate and inicializarEditor treat any value
         * other than 0 and 1 differently, so callers set it through mode before starting.
         */
        private var currentMode: Int = 0
        @JvmStatic
        var mode: Int
            get() = currentMode
            set(value) {
                currentMode = value
            }

        /**
         * Set by abrirBusqueda before the subscription screen; onResume acts on it once and clears
         * it.
         */
        var autoSaveEnabled : Boolean = false
        /**
         * 1 for a save from menu item 3, 0 for the auto-save from onPause; guardarNota picks its
         * analytics event from it.
         */
        private var accionPendiente: Int = 0
        /**
         * 2 is view mode and 3 edit mode; it starts at 2 and is switched by resetEditorState and
         * activarModoEdicion.
         */
        private var currentEditMode: Int = 2
        @JvmStatic
        var editMode: Int
            get() = currentEditMode
            set(value) {
                currentEditMode = value
            }

        /**
         * Ids of notes saved by open editors; each editor adds its id once and removes it in
         * onDestroy.
         */
        val openIds = ArrayList<Long>()

        /**
         * Returns the stored list itself, so callers change the shared list directly.
         */
        fun getOpenNoteIds():ArrayList<Long>{
            return openIds
        }

        /**
         * validateAndSave names a note without a name from up to this many characters of its text,
         * plus "...".
         */
        private var autoNameLength = 80

        /**
         * Editor padding on each side; margenSuperior replaces the top value while the format bar
         * is shown.
         */
        private var defaultPadding = 10

        private var margenSuperior = 93

        private var selectedCategoryId = 0

        private var contador: Int = 0

        /**
         * Delay and period of the temporary copy timer in milliseconds, 30 seconds.
         */
        private var autoSaveTempValue = 30000L
    }
}
