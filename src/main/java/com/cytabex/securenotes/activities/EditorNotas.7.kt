package com.cytabex.securenotes.activities

import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.widget.ArrayAdapter
import com.crashlytics.android.Crashlytics
import com.cytabex.richeditor.RichEditorFragment
import com.cytabex.richeditor.RichEditorSettings
import com.cytabex.richeditor.TextCallback
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.activities.principal.PrincipalState
import com.cytabex.securenotes.adapter.CategoryAdapter
import com.cytabex.securenotes.adapter.MenuWindowAdapter
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import kotlinx.android.synthetic.main.activity_editor_notas.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.doAsync

class EditorNotas : SecureActivity(), TextCallback, CategoryAdapter.OnCategoryClickListener, MenuWindowAdapter.OnMenuItemSelectedListener {
    /**
     * These values live in the companion object, so every instance in the process shares them and
     * they outlive a recreated activity.
     */
    companion object {
        var selectedCategoryId: Int = 0
        var editable: Boolean = false
        var openMode: Int = 0
        val selectedIds: ArrayList<Long> = ArrayList()
    }
    private var modified: Boolean = false
    private var dirty: Boolean = false
    private var editing: Boolean = false
    private var bloqueado: Boolean = false
    private var paused: Boolean = false
    private var creationTime: Date? = null
    private var confirmed: Boolean = false
    private var nota: Nota? = null
    private var adaptador: CategoryAdapter? = null
    private var dialog: DialogInterface? = null
    private var autoSaveTimer2: Timer? = null
    private var saveTimer: Timer? = null
    private var categoriaPending: Boolean? = null
    private var reminderShowing: Boolean = false
    private var noteLoaded: Boolean = false
    private var saveNote: Boolean = false
    private var canSave: Boolean = false
    private var richEditorFragment: RichEditorFragment = RichEditorFragment()
    private var categories: MutableList<String> = mutableListOf()
    private var modoEscritura: Boolean = true

    // Loads and decrypts the note in the background, then fills the editor on the UI thread.
    private fun cargarNota() {
        doAsync {
            var exito = false
            try {
                nota = App.db.notaDao().vista(PrincipalState.lastSyncTime).desencriptar()
                // The previous save and access dates are read before the access date is
                // overwritten below, so they hold the values from before this opening.
                lastSavedDate = nota?.fechaUltimaModificacion
                lastEditDate = nota?.fechaUltimoAcceso
                nota?.fechaUltimoAcceso = Date()
                App.db.notaDao().registrarAcceso(nota?.id, nota!!.fechaUltimoAcceso)
                // An exception is not the only failure: the load also fails when
                // PrincipalState.desencriptacionCorrecta is false.
                exito = PrincipalState.desencriptacionCorrecta
            } catch (e: Exception) {
                exito = false
                AppLog.error("JSN_EditorNotas", "Error al cargar nota")
                if (PrincipalState.lastSyncTime == null) AppLog.info("JSN_EditorNotas", "El id de NotaEdicion SI es null")
                else AppLog.info("JSN_EditorNotas", "El id de NotaEdicion NO es null ${PrincipalState.lastSyncTime}")
                if (PrincipalState.userEmail == null) AppLog.info("JSN_EditorNotas", "El nombre de NotaEdicion SI es null")
                else AppLog.info("JSN_EditorNotas", "El nombre de NotaEdicion NO es null")
                if (App.userEmail == null) AppLog.info("JSN_EditorNotas", "El correo del usuario de App SI es null")
                else AppLog.info("JSN_EditorNotas", "El correo del usuario de App NO es null ${App.userEmail}")
                AppLog.info("JSN_EditorNotas", "Desencriptación correcta ${PrincipalState.desencriptacionCorrecta}")
                Crashlytics.logException(e)
            }
            // This runs whether or not the load succeeded, and all UI work stays on the main
            // thread.
            runOnUiThread {
                if (exito) {
                    editorSettings = RichEditorSettings()
                    editorSettings.setTextSize(nota!!.tamanoTexto)
                    // The hint is shown only when openMode is 3.
                    editorSettings.setHint(if (openMode == 3) getString(R.string.contenido) else "")
                    // The left padding is altCounter when editorMode is 2 and mode otherwise,
                    // while the top, right and bottom padding are always altCounter.
                    editorSettings
                            .setPadding(
                                    if (editorMode == 2)
                                        altCounter
                                    else
                                        mode, altCounter, altCounter, altCounter
                            )
                    editorSettings.setBackgroundColor(nota!!.colorFondoEditor)
                    editorSettings.setPrimaryDarkColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                    editorSettings.setPrimaryColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    editorSettings.setFixedButtonsColor(ContextCompat.getColor(context, R.color.botonesFijosEditor))
                    // The editor is editable only when openMode is 2.
                    editorSettings.setEditMode(openMode == 2)
                    editorClPrincipal.backgroundColor = editorSettings.getBackgroundColor()
                    // All settings are filled in before configureEditor() runs.
                    configureEditor()
                    showEditor()
                    creationTime = nota!!.fechaCreacion
                    editorEtNombreNota.setText(nota?.nombre)
                    onText(editorEtNombreNota.text.toString())
                    editorEtCategoria.setText(nota?.categoria)
                    clearCategoryField()
                    // The loaded note's fields are copied into the shared state, with lastSyncTime
                    // keeping the note id used to load it.
                    PrincipalState.sortOrder = 0
                    PrincipalState.lastSyncTime = nota?.id
                    PrincipalState.userEmail = nota?.nombre
                    PrincipalState.pinCode = nota?.categoria
                    PrincipalState.lastBackupDate = nota?.fechaCreacion
                    PrincipalState.reminderDate = nota?.fechaUltimoAcceso
                    PrincipalState.lastRestoreDate = nota?.fechaUltimaModificacion
                    nota?.temporal = "fT7I5pNgFwQEcEC"
                } else {
                    // On failure, the shared state is cleared and the timers are stopped, so that
                    // nothing from this note is kept or saved.
                    noteLoaded = false
                    canSave = false
                    PrincipalState.reset()
                    ToastUtils.show(R.string.error_cargar_nota, 3)
                    stopEditorTimers()
                }
            }
        }
    }

    // Loads the category names in the background and offers them as suggestions in the category field.
    private fun configurarListeners() {
        doAsync {
            val categoriasDB = App.db.categoriaDao().obtenerTodas()
            runOnUiThread {
                for (cat in categoriasDB) {
                    // Categories whose name is empty after decryption are skipped.
                    if (cat.decrypt().nombre.isNotEmpty()) categories.add(cat.nombre)
                }
                adaptador = CategoryAdapter(categories, this@EditorNotas)
                // The suggestions and the CategoryAdapter share the same list.
                editorEtCategoria.setAdapter(
                        ArrayAdapter<String>(
                                context,
                                android.R.layout.simple_spinner_dropdown_item,
                                categories
                        )
                )
            }
        }
    }
}
