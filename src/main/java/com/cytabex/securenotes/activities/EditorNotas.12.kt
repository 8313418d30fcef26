package com.cytabex.securenotes.activities

import android.content.pm.PackageManager
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import com.cytabex.richeditor.HtmlSanitizer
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
import com.cytabex.securenotes.dialogos.NoteExporter
import com.cytabex.securenotes.util.AppLog
import org.jetbrains.anko.alert
import java.util.Date
import java.util.Timer

class EditorNotas : SecureActivity() , TextCallback, CategoryAdapter.OnCategoryClickListener, MenuWindowAdapter.OnMenuItemSelectedListener
{

    companion object
    {
        // Companion fields are shared by every EditorNotas instance in the process.
        var autoSaveEnabled : Boolean = false
        var accionPendiente : Int = 0
        var mode : Int = 0

        val activeNoteIds = ArrayList<Long>()
    }


    private var autoSaveTimer : Timer? = null
    private var helpShown : Boolean = false
    private var lastSaveDate : Date? = null
    private var needsListRefresh: Boolean = false
    private var noteId: Long = 0
    private var nota: Nota? = null
    private lateinit var temporizadorCargarNota : Timer
    private var editable = false
    private lateinit var temporizadorInstanciarEditor : Timer
    private var cambiosPendientes : Boolean = false
    private var saveTimer : Timer? = null
    private var categorianula : Boolean? = null
    private var categoriaPendiente : Boolean? = null
    private var bannerMostrado : Boolean = false
    private var confirmado : Boolean = false
    private var esNueva : Boolean = false
    private var dirty : Boolean = false
    private var autoFocus : Boolean = false
    private var richEditorFragment : RichEditorFragment = RichEditorFragment()
    private var activo : Boolean = true
    private var textoNombrePrecreacion = ""
    private var textoCategoriaPrecreacion = ""

    override fun onDestroy()
    {
        super.onDestroy()
        saveTimer?.cancel()
        if(editable)
        {
            // temporizadorCargarNota is lateinit, so reading it before it is assigned throws. The
            // catch swallows that, and cancel is also only tried when editable is set.
            try
            {
                temporizadorCargarNota.cancel()
            }

            catch (e: Exception)
            {

            }
        }

        if(cambiosPendientes)
        {
            // The same guard applies to the lateinit temporizadorInstanciarEditor, which is only
            // touched when cambiosPendientes is set.
            try
            {
                temporizadorInstanciarEditor.cancel()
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


        // Removes only the first entry equal to noteId. If the same id was added twice, one copy
        // stays in the shared list.
        activeNoteIds.remove(noteId)

        AppLog.info("JSN_EditorNotas", "Fin del editor de notas", true)

    }

    override fun onPause() {
        super.onPause()

        // A confirmed note that is not new is saved with no pending action. Otherwise, while
        // activo, the content goes to a temporary note. Both paths are skipped while help is
        // showing or before the editor exists.
        if(confirmado)
        {
            if (!esNueva && !helpShown && richEditorFragment.editor != null)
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

        // helpShown suppresses saving for a single pause only.
        if (helpShown) {
            helpShown = false
        }


        // The field texts must be copied before the block below clears them. onResume writes them
        // back.
        textoNombrePrecreacion = findViewById<EditText>(R.id.editorEtNombreNota).text.toString()
        textoCategoriaPrecreacion = findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).text.toString()


        // isInMultiWindowMode exists only from API 24, so older devices count as single-window.
        val enMultiventana = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) isInMultiWindowMode else false

        if (App.getCryptoReady() && !App.getAnalytics() && App.getInstance() && richEditorFragment.editor != null) {
            // Outside multi-window, the editor view is hidden, the name and category fields are
            // emptied and the layout takes the editor's background colour. Any failure here is
            // ignored.
            if (!App.getUserId() && !enMultiventana) {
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



        // A null categorianula means no decision yet, so the keyboard is left as it is.
        if(categorianula != null)
        {
            if(categorianula!!)
            {
                if (!autoFocus)
                {
                    toggleKeyboard(false)
                }
            }
        }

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
                // Request code 2 builds a throwaway note from the current editor state for export.
                // It has a null id, mark tags stripped and all three dates set to now, and it is
                // not stored.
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
                    richEditorFragment.editor.geteditorFontSize(),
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
            richEditorFragment.view?.visibility = View.VISIBLE
        }

        catch (e: Exception)
        {

        }

        findViewById<EditText>(R.id.editorEtNombreNota).setText(textoNombrePrecreacion)
        findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).setText(textoCategoriaPrecreacion)
        // These are cleared so a later resume does not restore stale text. Each pause overwrites
        // them anyway.
        textoNombrePrecreacion = ""
        textoCategoriaPrecreacion = ""

        App.setFingerprintEnabled(false)

        // autoSaveEnabled acts once. It is reset on the next resume even when reloadState is not
        // called.
        if(autoSaveEnabled)
        {
            if(App.getConfig().isPremiumUser() == true)
            {
                reloadState()
            }

            autoSaveEnabled = false
        }

    }

    override fun onWindowFocusChanged(hasFocus: Boolean)
    {
        super.onWindowFocusChanged(hasFocus)

        if(hasFocus)
        {
            if(categoriaPendiente != null)
            {
                if(categoriaPendiente!!)
                {
                    if(!bannerMostrado)
                    {
                        toggleKeyboard(true)
                    }
                }
            }
        }

        else
        {
            // Losing focus records categorianula. When focus returns, the keyboard is shown only
            // if that value was true and no banner has been shown.
            categoriaPendiente = categorianula
        }
    }
}
