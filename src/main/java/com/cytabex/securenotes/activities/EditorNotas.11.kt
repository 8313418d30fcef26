package com.cytabex.securenotes.activities

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.Html
import android.view.ContextMenu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import com.cytabex.richeditor.RichEditorFragment
import com.cytabex.richeditor.RichEditorSettings
import com.cytabex.richeditor.TextCallback
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.activities.principal.PrincipalState
import com.cytabex.securenotes.adapter.CategoryAdapter
import com.cytabex.securenotes.adapter.MenuWindowAdapter
import com.cytabex.securenotes.b.HelpLinks
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils
import kotlinx.android.synthetic.main.activity_editor_notas.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.dip
import java.util.Date
import java.util.Timer

/**
 * Editor de notas modos VER, MODIFICAR y NUEVA NOTA
 **/

class EditorNotas : SecureActivity(), TextCallback, CategoryAdapter.OnCategoryClickListener, MenuWindowAdapter.OnMenuItemSelectedListener {

    private var enModoAccion = false
    private var isDirty = false
    private var timerPrincipal: Timer? = null
    private var bannerShowing = false
    private var fechaModificacion: Date? = null
    private var nota: Nota? = null
    private lateinit var mContext: Context
    private lateinit var dialog: DialogInterface
    private var categoriaPending = false
    private var timerSecundario: Timer? = null
    private var notaCargada = false
    private var timerAuxiliar: Timer? = null
    private var creationDate: Date? = null
    private var tecladoVisible: Boolean? = null
    private var cambiosGuardados = false
    private var confirmed = false
    private var esNueva = false
    private var isModified = false
    private var botonesVisibles = false
    private var autoFocus = false
    private var tipoEditor = 2
    private var richEditorFragment = RichEditorFragment()
    private var estiloNota = RichEditorSettings()
    private var listaTextos: List<String> = ArrayList()
    private var activo = true

    override fun onItemSelected(position: Int) {
        when (position) {
            0 -> {
                val title = editorEtNombreNota.text.trim().toString()
                // The flag overload exists from API 24 (N). Older devices need the deprecated
                // single-argument form.
                val contenido = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(richEditorFragment.editor.html, Html.FROM_HTML_MODE_LEGACY).toString()
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(richEditorFragment.editor.html).toString()
                }
                // A title and body that are both blank give a toast and share nothing.
                // Whitespace-only HTML text counts as blank.
                if (title.isEmpty() && contenido.trim().isEmpty()) {
                    ToastUtils.show(R.string.nada_para_compartir, Toast.LENGTH_SHORT)
                } else {
                    var text = ""
                    if (title.isNotEmpty() && contenido.trim().isEmpty()) {
                        text = title
                    }
                    // This is reached only when the first check failed. So if the title is empty
                    // here, the body is not blank.
                    if (contenido.isNotEmpty() && title.isEmpty()) {
                        text = contenido
                    }
                    if (title.isNotEmpty() && contenido.trim().isNotEmpty()) {
                        // When both parts exist, a blank line separates the title from the body.
                        text = "$title\n\n$contenido"
                    }
                    App.shareText(this@EditorNotas, title, text)
                    AnalyticsEvents.trackNoteShared()
                }
            }
            1 -> {
                // Eliminar nota
                alert {
                    message = getString(R.string.confirmar_eliminar_editor_visor)
                    // Cancel and No both just close the dialog.
                    neutralPressed(mContext.getString(R.string.cancelar)) {}
                    negativeButton(mContext.getString(R.string.no)) {}
                    positiveButton(mContext.getString(R.string.si)) {
                        // The deactivation runs off the main thread. The state changes and finish
                        // are then posted back to the UI thread.
                        doAsync {
                            // This requires nota to be loaded; a null nota throws here.
                            App.getInstance().database.desactivarNota(nota!!.id)
                            runOnUiThread {
                                // Reads the companion mode, not anything stored on the note.
                                PrincipalState.sortOrder = if (mode == 0) 3 else 4
                                PrincipalState.lastSyncTime = nota!!.id
                                finalizarEliminacion()
                                if (isSaved()) Principal.recargarNotas = true
                            }
                        }
                    }
                }.show()
            }
            2 -> {
                val listaUrl = ArrayList<String>()
                listaUrl.add(HelpLinks.getEditorTopic1())
                val bundle = Bundle()
                bundle.putString("ayudaTitulo", getString(R.string.ayuda_general))
                bundle.putStringArrayList("ayudaListaUrls", listaUrl)
                App.setExternalActivity(true)
                startActivity(Intent(this@EditorNotas, AyudaGeneral::class.java).putExtra("ayudaBundle", bundle))
            }
            3 -> {
                // The pending action is stored before either save path runs.
                accionPendiente = 1
                if (confirmed) validateAndSave(false, true)
                else {
                    // A blank title opens the save dialog instead of saving directly.
                    if (editorEtNombreNota.text.trim().isEmpty()) mostrarDialogoGuardar(false)
                    else guardarNota(false)
                }
            }
            4 -> {
                accionMenuAdicional()
            }
            5 -> {
                editarNota()
            }
            6 -> {
                compartirNota()
            }
            7 -> {
                if (botonesVisibles) richEditorFragment.hideButtonsBar(false)
                else richEditorFragment.showButtonsBar()
                // The flag flips after the call, so it always describes the bar's new state.
                botonesVisibles = !botonesVisibles
            }
            8 -> {
                autoFocus = true
                // Unlocks 1500 ms later. Any exception from setLocked, for example after the
                // activity is gone, is ignored.
                android.os.Handler().postDelayed({
                    try {
                        setLocked(false)
                    } catch(e: Exception) {}
                },1500)
                App.setExternalActivity(true)
                App.setPinLockSuspended(true)

                // The result comes back to onRequestPermissionsResult with request code 2.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2)
            }
            9 -> {
                exportarNota()
            }

        }
    }


    override fun onCategorySelected(nombre: String) {
        editorEtCategoria.setText(nombre)
        editorEtCategoria.dismissDropDown()
        hideCategoryClear()
        // dialog is lateinit, so it must be assigned before a category is picked. Otherwise this
        // throws UninitializedPropertyAccessException.
        dialog.dismiss()
    }

    override fun onBackPressed() {
        if (enModoAccion) cancelarAccion()
        else {
            try {
                // While the palette is open, Back only closes it. Errors from the fragment fall
                // through to the normal Back handling.
                if (richEditorFragment.isColorsPaletteVisible) {
                    richEditorFragment.hideColorsPalette()
                    return
                }
            } catch (e: Exception) {
            }
            // isModified is set true in onCreate, so this branch is taken only if other code
            // clears it.
            if (!isModified)
                salir(true)
            else {
                bannerShowing = true
                guardarYSalir()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor_notas)
        AppLog.i("JSN_EditorNotas", "Inicio")
        configurarToolbar()
        mContext = this@EditorNotas
        // The companion alt is static and keeps its value across editor instances.
        tipoEditor = altCounter
        confirmed = App.getSetting("gNaNt663HvqMoSn") == "v3IShKVmaW4e887"
        esNueva = false
        activo = !confirmed

        val auxCtl = findViewById<LinearLayout>(R.id.editorContenedorBotonesFlotantes)
        (auxCtl).translationX = dip(41).toFloat()
        setToolbarEnabled(false)

        // Mode 0 takes the new-note path. Callers set the static mode before starting this
        // activity.
        if (currentFilter == 0) {
            AppLog.i("JSN_EditorNotas", "Nueva nota")
            estiloNota = RichEditorSettings()
            estiloNota.fontSize = 18
            estiloNota.placeholder = getString(R.string.contenido)
            // The first padding side gets PAD_S (93) and the other three get PAD_E (10).
            estiloNota.setPadding(PAD_S, PAD_E, PAD_E, PAD_E)
            estiloNota.isEditable = false
            estiloNota.backgroundColor = ContextCompat.getColor(mContext, R.color.blanco)
            estiloNota.textColor = ContextCompat.getColor(mContext, R.color.colorPrimaryDark)
            estiloNota.accentColor = ContextCompat.getColor(mContext, R.color.colorPrimary)
            estiloNota.buttonsColor = ContextCompat.getColor(mContext, R.color.botonesFijosEditor)
            creationDate = Date()

            inicializarNuevaNota()
            editorTvMensaje.visibility = View.GONE
        } else {
            AppLog.i("JSN_EditorNotas", "Modificar/Ver nota")
            editorTvMensaje.visibility = View.VISIBLE
            cargarNota()
        }

        configurarVista()
        configurarListeners()

        val activityRootView = findViewById<ConstraintLayout>(R.id.editorClPrincipal)

        // Detecta el teclado cuando la parte visible es menor que el 85 % de la altura total
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener {
            try {
                val r = Rect()
                (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!.getWindowVisibleDisplayFrame(r)
                val rootHeight = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!.rootView?.height!!
                val heightDiff = (rootHeight - r.bottom).toDouble()
                // With rootHeight 2000 and r.bottom 1200 the gap is 800, above the 300 threshold,
                // so the keyboard counts as shown. A gap of 100 from a navigation bar stays below
                // it.
                tecladoVisible = heightDiff > (rootHeight * 0.15)

                // The isDirty guard makes this run only once per activity. It waits until the
                // editor itself has focus and no category choice is pending.
                if (!isDirty && richEditorFragment.editor != null && tecladoVisible!! && !categoriaPending && richEditorFragment.editor.isFocused) {
                    setToolbarEnabled(false)
                    isDirty = true
                }
            } catch (e: Exception) {
            }
        }

        val myFab = findViewById<FloatingActionButton>(R.id.editorFabEditarNota)
        myFab.setOnClickListener { updateState() }
        isModified = true
        iniciarAutoGuardado()
        cargarUrlsAyuda()
    }

    override fun onCreateContextMenu(menu: ContextMenu?, view: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        App.setPinLockSuspended(true)
        App.setExternalActivity(true)
        super.onCreateContextMenu(menu, view, menuInfo)
    }

    companion object {
        /**
         * This is process-wide state, shared by every EditorNotas until it is set again.
         */
        private var currentFilter: Int = 0
        @JvmStatic
        var mode: Int
            get() = currentFilter
            set(value) {
                currentFilter = value
            }

        fun setEditable(aBool: Boolean) {
            setAutoSaveEnabled(aBool)
        }

        private var accionPendiente: Int = 0
        private var altCounter: Int = 2
        @JvmStatic
        var alt: Int
            get() = altCounter
            set(value) {
                altCounter = value
            }

        fun getSelectedIds(): ArrayList<Long> = getIds()

        private var PAD_E = 10
        private var PAD_S = 93
    }

}
