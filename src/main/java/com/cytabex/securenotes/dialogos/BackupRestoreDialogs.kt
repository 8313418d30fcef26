/*
 * Writes all notes into an encrypted backup file and reads such a file back into the database,
 * either through a local file picker or through a temporary file that is uploaded to or downloaded
 * from Google Drive. Backup runs startBackup, then generateBackup on a background thread, then
 * showBackupResult, with uploadBackupToDrive in between for the cloud case. Restore runs
 * startBackupSelection, then promptPasswordForRestore, which parses and decrypts the file, then
 * restoreNotes, which inserts the notes. The file holds a 25-character header and a '$', then an
 * informational text ending in '$', then one 'ciphertext?vector$' record per note. The dialog
 * fields are shared across these steps and reassigned as each step opens its own dialog, and
 * silent mode hides the backup dialogs and counts failures in settings instead.
 */
package com.cytabex.securenotes.dialogos

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatDelegate
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RadioButton
import android.widget.RadioGroup
import com.crashlytics.android.Crashlytics
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.gson.Gson
import com.cytabex.filepicker.config.FilePickerConfig
import com.cytabex.filepicker.dialog.FilePickerDialog
import com.cytabex.filepicker.callback.FilePickerCallback
import com.cytabex.securenotes.App
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.R
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.backup.activities.BackupManager
import com.cytabex.securenotes.basedatos.modelos.Categoria
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import com.cytabex.securenotes.encriptacion.AesCipher
import com.cytabex.securenotes.serviciosgoogle.GoogleAccountManager
import com.cytabex.securenotes.serviciosgoogle.GoogleDriveService
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.customView
import org.jetbrains.anko.design.textInputEditText
import org.jetbrains.anko.design.textInputLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.progressDialog
import org.jetbrains.anko.radioButton
import org.jetbrains.anko.radioGroup
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.util.Date

/**
 * Holds one backup or restore session. A lugarAlmacenamiento equal to "local" selects the file
 * picker path, and any other value selects the Drive path. modoTrabajo is only written to the log.
 * modoSilencioso suppresses the backup dialogs and toasts, and it is the only mode in which
 * updateBackupErrors records anything.
 */
class BackupRestoreDialogs(context: Context, private val modoTrabajo: String, private val lugarAlmacenamiento: String, private val modoSilencioso: Boolean = false) {

    companion object {
        /**
         * Three things must agree on this extension: the picker filter for both saving and
         * loading, the names of temporary files, and the Drive file name template. That agreement
         * is why backups written here are the ones the picker lists later.
         */
        private const val EXTENSION_ARCHIVOS = "jsn"
    }

    /**
     * Progress dialog of the restore path. It is reassigned three times: to an indeterminate
     * dialog while the header is read, to a determinate one during validation, and to another
     * during insertion. Being lateinit, it must be assigned before any code reads it.
     */
    private lateinit var dialogoProgreso: ProgressDialog
    /**
     * Progress dialog of the backup path. Every access uses a safe call, so generateBackup,
     * showBackupResult and the upload cancel callback all work when it is null.
     */
    private var loadingDialog: ProgressDialog? = null
    /**
     * The custom dialog currently open, either the password prompt or the restore mode choice. The
     * background parser dismisses it through this field, so promptPasswordForRestore must assign
     * it before parsing starts.
     */
    private lateinit var dialogo: DialogInterface
    private val mContext: Context = context

    /**
     * Inicia el proceso de realizar una copia de seguridad
     */
    fun startBackup(notesCount: Int) {
        AppLog.info("JSN_CopiaSeguridad", "Inicio en modo de $modoTrabajo $lugarAlmacenamiento, silencioso: $modoSilencioso")
        // Deletes files left in backupTMP by earlier cloud runs before this run creates its own,
        // so temporary copies do not accumulate.
        clearTempFiles()
        if (lugarAlmacenamiento == "local") {
            val propiedades = FilePickerConfig()
            // The picker is rooted and opened at external storage, uses /mnt as errorDir, hides
            // hidden entries and filters on the backup extension. Apart from the title and button
            // text, the only setting that differs from the picker in startBackupSelection is
            // saveMode, which is true here.
            propiedades.selectionMode = 0
            propiedades.selectionType = 0
            propiedades.root = File(Environment.getExternalStorageDirectory().absolutePath)
            propiedades.errorDir = File("/mnt")
            propiedades.offset = File(Environment.getExternalStorageDirectory().absolutePath)
            propiedades.showHidden = false
            propiedades.extensions = arrayOf(EXTENSION_ARCHIVOS)
            propiedades.saveMode = true
            val selectorArchivos = FilePickerDialog(mContext, propiedades)
            selectorArchivos.setTitle(mContext.getString(R.string.menu_guardar_backup))
            selectorArchivos.setPositiveButtonText(mContext.getString(R.string.continuar))
            selectorArchivos.setCallback(object : FilePickerCallback {
                override fun onFilesSelected(archivos: Array<String>?) {
                    // Only the first selected path is used. A null array means nothing was chosen,
                    // and the backup does not start.
                    if (archivos != null) {
                        // Handler() binds to the looper of the thread running this callback.
                        // generateBackup therefore runs on that thread 100 ms later, after the
                        // picker callback has returned.
                        Handler().postDelayed({
                            try {
                                generateBackup(archivos[0], notesCount)
                            } catch (e: Exception) {

                            }
                        }, 100)
                    }
                }
            })
            selectorArchivos.show()
        } else {
            // Cloud backups are first written to a private temporary file. An empty path means
            // createTempFile has already reported the failure, so nothing more happens.
            val archivoBackup = createTempFile()
            if (archivoBackup.isNotEmpty()) {
                generateBackup(archivoBackup, notesCount)
            }
        }
    }

    /**
     * Registra en el archivo de logs cuándo ha ocurrido un error al generar el archivo temporal
     */
    private fun logBackupError(e: Exception) {
        // The alert appears only in interactive mode. The log entry and the Crashlytics report are
        // written in both modes, with the caught exception wrapped in a new Exception before
        // reporting.
        if (!modoSilencioso) {
            mContext.alert {
                message = mContext.getString(R.string.error_crear_archivo_temporal)
                positiveButton(mContext.getString(R.string.aceptar)) {

                }
            }.show()
        }
        AppLog.error("JSN_CopiaSeguridad", "Error al crear el archivo temporal para $modoTrabajo en la nube")
        e.printStackTrace()
        Crashlytics.logException(Exception(e))
    }

    /**
     * Crea el archivo temporal para la copia de seguridad en la nube
     */
    private fun createTempFile(): String {
        // Returns the absolute path of a new writable file, or an empty string on any failure.
        // Callers test isNotEmpty instead of catching exceptions.
        var direccionArchivo = ""
        try {
            val backupTempPath = File(mContext.filesDir, "backupTMP")
            // When backupTMP already exists, mkdir returns false without throwing, so repeated
            // runs reuse the folder.
            backupTempPath.mkdir()
            // The name is the current time in milliseconds plus the extension, so runs started in
            // different milliseconds get different files.
            val backupTempFile = File(mContext.filesDir, "backupTMP/${Date().time}.$EXTENSION_ARCHIVOS")
            backupTempFile.createNewFile()
            // A file that exists but cannot be written is reported the same way as an exception,
            // and the returned path stays empty.
            if (backupTempFile.canWrite()) {
                direccionArchivo = backupTempFile.absolutePath
            } else {
                logBackupError(Exception("Error Crear Archivo Temporal"))
            }
        } catch (e: Exception) {
            logBackupError(e)
        }

        return direccionArchivo
    }

    /**
     * Actualiza las preferencias que guardan el número de intentos fallidos de hacer una
     * copia de seguridad automática
     */
    private fun updateBackupErrors(error: String) {
        // Only silent runs record errors; interactive runs return without touching settings.
        if (modoSilencioso) {
            AppLog.info("JSN_CopiaSeguridad", "Se actualizan los errores del backup automático")
            // Stores the last error message first, then updates the counter kept under the second
            // key.
            App.saveSetting("mEbAYOy1xcJ9esm", error)
            try {
                val intentos = App.loadSetting("cEbA701KPSRPMGE")
                // When the stored counter differs from the comparison value, it is incremented, so
                // "3" becomes "4". When it equals that value, it is reset to "0", and any value
                // parseInt rejects also becomes "0" through the catch. A successful upload in
                // uploadBackupToDrive resets it to "0" as well.
                if (intentos != "dEo4eiITQ448RMZ") {
                    App.saveSetting("cEbA701KPSRPMGE", (Integer.parseInt(intentos) + 1).toString())
                } else {
                    App.saveSetting("cEbA701KPSRPMGE", 0.toString())
                }
            } catch (e: Exception) {
                App.saveSetting("cEbA701KPSRPMGE", 0.toString())
            }
        }
    }

    /**
     * Genera la copia de seguridad en local o en Drive
     */
    private fun generateBackup(rutaArchivo: String, notesCount: Int) {

        // modoSilencioso is fixed per instance, so in silent mode loadingDialog is never assigned
        // here and the safe calls below do nothing.
        if (!modoSilencioso) {
            loadingDialog = mContext.progressDialog(mContext.getString(R.string.generando_backup))
        }

        loadingDialog?.setCancelable(false)
        // The bar's maximum is the caller's notesCount, which is also written into the header. The
        // loop below walks the notes actually read from the database.
        loadingDialog?.max = notesCount
        loadingDialog?.show()

        // Database reads, decryption and file writes run on a background thread, and UI work is
        // posted back with runOnUiThread.
        mContext.doAsync {
            var output: FileOutputStream? = null
            try {
                //Se obtienen todas las notas
                val notas = App.baseDatos.getNotaDao().getAllNotas()
                // Attaches the note count to later Crashlytics reports as a custom key.
                Crashlytics.setInt("Total de Notas a Generar", notas.size)

                //Se genera y escribe el archivo de backup
                val archivo = File(rutaArchivo)
                output = FileOutputStream(archivo)
                // Builds the 12-digit count field. The loop adds one zero for each index from the
                // number's length up to 11, which is 12 minus the length. For 42 it adds ten
                // zeros, giving 000000000042.
                var numeroNotasTemp = ""
                for (i in notesCount.toString().length..11) {
                    numeroNotasTemp += "0"
                }
                numeroNotasTemp += notesCount.toString()

                //Cabecera del archivo
                var InfoHeader = ""
                InfoHeader += "JSN"
                InfoHeader += "0000000002" //Versión de backup
                InfoHeader += numeroNotasTemp
                // A '$' closes the header. The restore reader consumes this character without
                // inspecting it.
                output.write("$InfoHeader${"$"}".toByteArray(Charsets.UTF_8))
                // Informational text for anyone who opens the file, framed by blank lines and
                // closed by '$'. The reader skips it only when the character after the header '$'
                // is '\n', so the leading newline is what makes the skip happen.
                output.write("\n\n${mContext.getString(R.string.mensaje_archivos_copia_seguridad)}\n\n${"$"}".toByteArray(Charsets.UTF_8))

                for (nota in notas) {
                    // Setting these fields to null before serializing keeps them out of the JSON
                    // under Gson's default settings. On restore, id, activa and temporal are
                    // assigned again before insertion.
                    var notaTemp = nota.desencriptar()
                    notaTemp.vectorInicializacion = null
                    notaTemp.id = null
                    notaTemp.activa = null
                    notaTemp.temporal = null
                    notaTemp.fechaEliminacion = null

                    //Se cifra la nota con un vector de inicialización propio
                    val vectorInicializacion = AesCipher.generateVector()
                    val gson = Gson()
                    val textoOriginal = gson.toJson(notaTemp)
                    // Encrypted with App.contrasenaUsuario, while restore decrypts with the text
                    // typed in the password dialog. The two must match for the file to be read
                    // back.
                    val textoCifrado = AesCipher.encryptWithVector(App.contrasenaUsuario, textoOriginal, vectorInicializacion)

                    // Record format is ciphertext?vector$. The reader ends a record at '$' and
                    // splits it on '?', taking parts 0 and 1, so neither character may occur
                    // inside the ciphertext or vector strings.
                    output.write("$textoCifrado?$vectorInicializacion${"$"}".toByteArray(Charsets.UTF_8))

                    // Progress counts written notes. In silent mode there is no dialog to advance.
                    if (loadingDialog != null && !modoSilencioso) {
                        loadingDialog!!.progress = loadingDialog!!.progress + 1
                    }
                }

                // Completion runs on the UI thread because both branches show dialogs or start the
                // upload.
                mContext.runOnUiThread {
                    //Determina si el backup se generó en la nube o en local
                    if (lugarAlmacenamiento == "local") {
                        showBackupResult(mContext.getString(R.string.mensaje_generar_backup_correcto), true)
                        AnalyticsEvents.logLocalBackupGenerated(notesCount)
                        AppLog.info("JSN_CopiaSeguridad", "Copia de seguridad generada correctamente")
                    } else {
                        // The stream is closed before the upload so the Drive service reads a
                        // complete file. Closing an already closed FileOutputStream has no effect,
                        // so whichever close runs second does nothing.
                        output!!.close()
                        uploadBackupToDrive(rutaArchivo, notesCount)
                    }
                }
            } catch (e: OutOfMemoryError) {

                // In silent mode nothing is shown or logged for this error; it is only counted.
                if (!modoSilencioso) {
                    mContext.runOnUiThread {
                        mContext.alert(mContext.getString(R.string.error_memoria_RAM)) {
                            isCancelable = false
                            // The progress dialog is cancelled while the alert is being built, so
                            // it is gone before the memory error alert appears.
                            loadingDialog?.cancel()
                            positiveButton(mContext.getString(R.string.aceptar)) {

                            }
                        }.show()
                    }
                    e.localizedMessage
                    AppLog.warn("JSN_CopiaSeguridad", "Error de memoria al generar la copia de seguridad de las notas")
                    Crashlytics.logException(e)
                }
                // The error is passed on in both modes, but updateBackupErrors itself records only
                // in silent mode.
                updateBackupErrors(mContext.getString(R.string.backup_auto_error_archivo))
            } catch (e: Throwable) {
                // Any other failure, such as an IOException while writing, shows the generic
                // failure result and passes the error to updateBackupErrors.
                mContext.runOnUiThread {
                    showBackupResult(mContext.getString(R.string.mensage_generar_backup_error), false)
                    updateBackupErrors(mContext.getString(R.string.backup_auto_error_archivo))
                    AppLog.error("JSN_CopiaSeguridad", "Error al generar la copia de seguridad de las notas")
                    Crashlytics.logException(e)
                }
            } finally {
                // Closes the stream on every path, including when the cloud branch has already
                // closed it.
                try {
                    output?.close()
                } catch (ex: Exception) {

                }
            }
        }
    }

    /**
     * Muestra el resultado de la copia de seguridad
     */
    private fun showBackupResult(mensaje: String, exito: Boolean) {
        // The backup progress dialog is cancelled in every mode, so silent callers still release
        // it. The alert and toast appear only interactively.
        loadingDialog?.cancel()
        if (!modoSilencioso) {
            mContext.alert(mensaje) {

                positiveButton(mContext.getString(R.string.aceptar)) {

                }
            }.show()

            if (exito) {
                ToastUtils.showText(mContext.getString(R.string.generar_backup_correcto), 1)
            } else {
                ToastUtils.showText(mContext.getString(R.string.generar_backup_error), 3)
            }
        }
    }

    /**
     * Pregunta el modo de restauración e inserta las notas en la base de datos
     */
    private fun restoreNotes(notas: List<Nota>) {
        // These views are assigned inside the Anko builder and read later by the Continue handler
        // and its background task, so they are declared outside the builder as lateinit locals.
        lateinit var rgModoRestauracion: RadioGroup
        lateinit var rbCombinar: RadioButton
        lateinit var rbRemplazar: RadioButton
        // Offers the merge or replace choice for notes that are already parsed and decrypted.
        // Nothing touches the database until Continue is pressed, and Cancel leaves it unchanged.
        dialogo = mContext.alert {
            customView {
                isCancelable = false
                scrollView {
                    verticalLayout {
                        padding = dip(10)
                        // Enables vector drawables from resources before fondo_4esquinas is loaded
                        // for the separator below.
                        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

                        //Título
                        textView(mContext.getString(R.string.metodo_restauracion)) {
                            gravity = Gravity.CENTER
                            textSize = 18f
                            textColorResource = R.color.primaryText
                        }

                        view {
                            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
                        }.lparams(width = matchParent, height = dip(2)) {
                            topMargin = dip(5)
                            bottomMargin = dip(5)
                        }

                        //Elementos que contiene el diálogo
                        rgModoRestauracion = radioGroup {
                            rbCombinar = radioButton {
                                // Html.fromHtml with a flags argument exists from API 24 (N), and
                                // older versions use the single-argument form. Both render the
                                // title in bold and the description as plain text.
                                text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Html.fromHtml("<b>${mContext.getString(R.string.metodo_restauracion_combinar_titulo)}</b> ${mContext.getString(R.string.metodo_restauracion_combinar_desc)}", Html.FROM_HTML_MODE_COMPACT)
                                } else {
                                    Html.fromHtml("<b>${mContext.getString(R.string.metodo_restauracion_combinar_titulo)}</b> ${mContext.getString(R.string.metodo_restauracion_combinar_desc)}")
                                }
                                textColorResource = R.color.primaryText
                                contentDescription = "rbCombinar"
                            }.lparams {
                                topMargin = dip(5)
                            }
                            rbRemplazar = radioButton {
                                text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Html.fromHtml("<b>${mContext.getString(R.string.metodo_restauracion_sobrescribir_titulo)}</b> ${mContext.getString(R.string.metodo_restauracion_sobrescribir_desc)}", Html.FROM_HTML_MODE_COMPACT)
                                } else {
                                    Html.fromHtml("<b>${mContext.getString(R.string.metodo_restauracion_sobrescribir_titulo)}</b> ${mContext.getString(R.string.metodo_restauracion_sobrescribir_desc)}")
                                }
                                textColorResource = R.color.primaryText
                                contentDescription = "rbRemplazar"
                            }.lparams {
                                topMargin = dip(10)
                            }
                        }
                        // Merge is preselected, so the replace mode, which deletes existing notes,
                        // needs an explicit choice.
                        rbCombinar.isChecked = true

                        //En los dispositivos con Android 4.4 o inferior se implementa un método que sólo permite seleccionar una opción del RadioGroup
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            rbCombinar.setOnCheckedChangeListener { buttonView, isChecked ->
                                if (isChecked) {
                                    rbRemplazar.isChecked = false
                                }
                            }
                            rbRemplazar.setOnCheckedChangeListener { buttonView, isChecked ->
                                if (isChecked) {
                                    rbCombinar.isChecked = false
                                }
                            }
                        }
                    }
                }
            }

            negativeButton(mContext.getString(R.string.cancelar)) {

            }
            // The progress maximum is the number of parsed notes, and each inserted note advances
            // it by one step.
            positiveButton(mContext.getString(R.string.continuar)) {
                dialogoProgreso = mContext.progressDialog(mContext.getString(R.string.restauracion_insertando_notas))
                dialogoProgreso.setCancelable(false)
                dialogoProgreso.max = notas.size
                dialogoProgreso.show()
                mContext.doAsync {
                    try {
                        //Se insertan las notas en la base de datos
                        var notasTotales = 0

                        //Selección del modo de combinación de notas
                        val idSeleccionado = rgModoRestauracion.checkedRadioButtonId
                        if (idSeleccionado == rbCombinar.id) {
                            // Merge keeps the existing notes, so the new total adds to
                            // BackupManager.noteCount. If neither option is checked, notasTotales
                            // stays 0 and nothing is deleted.
                            notasTotales = BackupManager.noteCount + notas.size
                            AppLog.info("JSN_CopiaSeguridad", "Modo combinar notas")
                        } else if (idSeleccionado == rbRemplazar.id) {
                            // Replace clears both the notes and the entries tables before
                            // inserting, so the new total is only the restored notes.
                            notasTotales = notas.size

                            App.baseDatos.getLimpiezaDao().clearNotas()
                            App.baseDatos.getLimpiezaDao().clearEntries()
                            AppLog.info("JSN_CopiaSeguridad", "Modo remplazar notas")
                        }

                        for (nota in notas) {
                            // The id is cleared, and activa and temporal get the fixed values the
                            // code stores for them. The backup wrote these three fields as null.
                            nota.id = null
                            nota.activa = "v3IShKVmaW4e887"
                            nota.temporal = "fT7I5pNgFwQEcEC"

                            //Se inserta la nota y su etiqueta
                            val etiquetaColor = nota.categoria
                            App.baseDatos.getNotaDao().insertNota(nota.encriptar())
                            val etiqueta = Categoria(etiquetaColor)
                            App.baseDatos.getCategoriaDao().insertEntry(etiqueta.encryptData())

                            //Se actualiza el progreso del ProgressDialog
                            dialogoProgreso.progress = dialogoProgreso.progress + 1
                        }

                        // These flags make Principal reload and show its loading state.
                        // BackupManager.noteCount takes the total computed above, so merging 5
                        // notes into 10 existing ones gives 15.
                        mContext.runOnUiThread {
                            if (lugarAlmacenamiento == "local") {
                                AnalyticsEvents.logLocalRestore(notas.size)
                            } else {
                                AnalyticsEvents.logCloudRestore(notas.size)
                            }
                            dialogoProgreso.cancel()
                            ToastUtils.showRes(R.string.restauracion_exitosa, 1)
                            AppLog.info("JSN_CopiaSeguridad", "Copia de seguridad restaurada correctamente")
                            Principal.recargarNotas = true
                            Principal.mostrarCargando = true
                            BackupManager.noteCount = notasTotales
                        }
                    } catch (e: Exception) {
                        // On failure the progress dialog closes, and the alert's OK sets the same
                        // reload flags and sets noteCount to the number of parsed notes.
                        mContext.runOnUiThread {
                            dialogoProgreso.cancel()
                            mContext.alert(mContext.getString(R.string.error_restauración)) {
                                isCancelable = false
                                positiveButton(mContext.getString(R.string.aceptar)) {
                                    Principal.recargarNotas = true
                                    Principal.mostrarCargando = true
                                    BackupManager.noteCount = notas.size
                                }
                            }.show()
                            AppLog.error("JSN_CopiaSeguridad", "Error al restaurar la copia de seguridad")
                            Crashlytics.logException(e)
                        }
                    }
                }
            }
        }.show()
    }

    /**
     * Muestra o oculta el teclado virtual
     */
    private fun toggleKeyboard(activar: Boolean, view: View?) {
        // To show the keyboard, the method focuses the given view and toggles the soft keyboard
        // with SHOW_FORCED. To hide it, the method uses the view's window token. Any exception is
        // ignored.
        try {
            val imm: InputMethodManager = mContext.getSystemService(android.app.Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            if (activar) {
                view?.requestFocus()
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
            } else {
                imm.hideSoftInputFromWindow(view?.windowToken, 0)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Avisa de que el archivo de la copia de seguridad está dañado
     */
    private fun showDamagedFileAlert() {
        // Posts to the UI thread, so the background parser can call it. In local mode OK reopens
        // the file picker for another attempt; in cloud mode OK only closes the alert.
        mContext.runOnUiThread {
            mContext.alert(mContext.getString(R.string.archivo_danado)) {
                isCancelable = false
                positiveButton(mContext.getString(R.string.aceptar)) {
                    if (lugarAlmacenamiento == "local") {
                        startBackupSelection()
                    }
                }
            }.show()
        }
    }

    /**
     * Sube el archivo de la copia de seguridad a Drive
     */
    private fun uploadBackupToDrive(rutaArchivo: String, notesCount: Int) {
        // Signs in silently and uploads only on success. A cancelled sign-in always reports
        // failure, but it is counted and sent to Crashlytics only when a network is available, so
        // a device that is merely offline is not recorded as an account error.
        GoogleAccountManager(mContext).trySilentSignIn(true, object : GoogleAccountManager.AccountCallback {
            override fun onCancelled() {
                showBackupResult(mContext.getString(R.string.backup_nube_error_cuenta), false)
                if (isNetworkAvailable()) {
                    updateBackupErrors(mContext.getString(R.string.backup_auto_error_cuenta_google))
                    AppLog.error("JSN_CopiaSeguridad", "Error al iniciar la sesión en la cuenta de google en modo silencioso")
                    Crashlytics.logException(Exception("Error Cuenta Backup"))
                }
            }

            override fun onSignedIn(account: GoogleSignInAccount?) {
                val googleService = GoogleDriveService(mContext, account!!)
                // The Drive file name is filled from a string template with the note count and the
                // extension, and notesCount is also passed as appPropValue.
                val nombreArchivo = mContext.getString(R.string.plantilla_nombre_archivo_backup, notesCount.toString(), EXTENSION_ARCHIVOS)
                googleService.uploadFile(nombreArchivo, rutaArchivo, true, 6, appPropValue = notesCount, modoSilencioso = modoSilencioso, callback = object : GoogleDriveService.UploadCallback {
                    override fun onSuccess() {
                        showBackupResult(mContext.getString(R.string.mensaje_generar_backup_correcto_nube), true)
                        if (!modoSilencioso) {
                            AnalyticsEvents.logCloudBackupGenerated(notesCount)
                        } else {
                            AnalyticsEvents.logCloudAutoBackupGenerated(notesCount)
                        }
                        // Raises Principal.copiaPendiente and resets the counter kept by
                        // updateBackupErrors to "0" after every successful upload.
                        Principal.copiaPendiente = true
                        App.saveSetting("cEbA701KPSRPMGE", 0.toString())
                        AppLog.info("JSN_CopiaSeguridad", "Copia de seguridad generada correctamente")
                    }

                    override fun onError(causa: String?, error: Boolean) {
                        // The cause is appended only when one is given and error is true. Failures
                        // are counted only when error is true, so an onError with error false
                        // shows a message but leaves the counter unchanged.
                        if (causa != null && error) {
                            showBackupResult("${mContext.getString(R.string.generar_backup_nube_error_subir_archivo)}\n\n${mContext.getString(R.string.generar_backup_nube_error_causa, causa)}", false)
                        } else {
                            showBackupResult(mContext.getString(R.string.generar_backup_nube_error_subir_archivo), false)
                        }
                        if (error) {
                            updateBackupErrors(mContext.getString(R.string.backup_auto_error_drive))
                        }
                    }

                    // Runs when the user cancels the upload, and closes the progress dialog opened
                    // in generateBackup.
                    override fun onCancel() {
                        loadingDialog?.cancel()
                    }
                })
            }
        })
    }

    /**
     * Limpia los archivos temporales
     */
    private fun clearTempFiles() {
        // listFiles returns null when backupTMP does not exist yet. Iterating over null then
        // throws, and the catch ends the method with nothing to delete.
        try {
            val listaArchivos = File(mContext.filesDir, "backupTMP").listFiles()
            for (archivo in listaArchivos) {
                archivo.delete()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Verifica si existe una conexión a Internet
     */
    private fun isNetworkAvailable(): Boolean {
        // activeNetworkInfo is null when there is no active network, which gives false. A
        // connection still being set up counts as available.
        val cm = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnectedOrConnecting
    }

    /**
     * Ejecuta la función indicada cada vez que cambia el texto del campo
     */
    private fun TextInputEditText.onChange(cb: (String) -> Unit) {
        // Only afterTextChanged forwards the text; the other two callbacks are empty. It is used
        // to clear the password error as soon as the user edits the field.
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                cb(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Inicia la selección del backup a restaurar
     */
    fun startBackupSelection() {
        AppLog.info("JSN_CopiaSeguridad", "Inicio en modo de $modoTrabajo $lugarAlmacenamiento")
        // Also removes earlier downloads, since cloud restores reuse backupTMP as the download
        // target.
        clearTempFiles()
        if (lugarAlmacenamiento == "local") {
            val propiedades = FilePickerConfig()
            propiedades.selectionMode = 0
            propiedades.selectionType = 0
            propiedades.root = File(Environment.getExternalStorageDirectory().absolutePath)
            propiedades.errorDir = File("/mnt")
            propiedades.offset = File(Environment.getExternalStorageDirectory().absolutePath)
            propiedades.showHidden = false
            propiedades.extensions = arrayOf(EXTENSION_ARCHIVOS)
            propiedades.saveMode = false
            val selectorArchivos = FilePickerDialog(mContext, propiedades)
            selectorArchivos.setTitle(mContext.getString(R.string.menu_cargar_backup))
            selectorArchivos.setCallback(object : FilePickerCallback {
                override fun onFilesSelected(archivos: Array<String>?) {
                    if (archivos != null) {
                        // A local restore goes straight to the password prompt with the chosen
                        // path.
                        promptPasswordForRestore(archivos[0])
                    }
                }
            })
            selectorArchivos.show()
        } else {
            // For a cloud restore, the temporary file is the download target handed to
            // restoreBackup.
            val archivoTemp = createTempFile()
            if (archivoTemp.isNotEmpty()) {
                val googleAuth = GoogleAccountManager(mContext)

                googleAuth.trySilentSignIn(true, object : GoogleAccountManager.AccountCallback {
                    override fun onSignedIn(account: GoogleSignInAccount?) {
                        val googleService = GoogleDriveService(mContext, account!!)
                        // onDownloaded carries the path of the file to parse. onSuccess is the
                        // case reported to the user as no backups found, and onCancel does
                        // nothing.
                        googleService.restoreBackup(archivoTemp, object : GoogleDriveService.DownloadCallback {
                            override fun onCancel() {

                            }

                            override fun onError(tipoError: String?, error: Boolean, accionActual: String) {
                                val mensajeError: String
                                // accionActual "lista" selects the message for failing to list
                                // backups; any other value selects the message for failing to
                                // download a file.
                                mensajeError = if (accionActual == "lista") {
                                    mContext.getString(R.string.generar_backup_nube_error_descargar_lista)
                                } else {
                                    mContext.getString(R.string.generar_backup_nube_error_descargar_archivo)
                                }

                                if (tipoError != null && error) {
                                    showAlert("$mensajeError\n\n${mContext.getString(R.string.generar_backup_nube_error_causa, tipoError)}")
                                } else {
                                    showAlert(mensajeError)
                                }
                            }

                            override fun onDownloaded(ruta: String) {
                                promptPasswordForRestore(ruta)
                            }

                            override fun onSuccess() {
                                showAlert(mContext.getString(R.string.restaurar_backup_nube_sin_resultados))
                            }
                        })
                    }

                    // Unlike uploadBackupToDrive, a failed sign-in here only alerts and logs, and
                    // it never touches the error counter.
                    override fun onCancelled() {
                        showAlert(mContext.getString(R.string.backup_nube_error_cuenta))
                        if (isNetworkAvailable()) {
                            AppLog.error("JSN_CopiaSeguridad", "Error al iniciar la sesión en la cuenta de google en modo silencioso")
                            Crashlytics.logException(Exception("Error Cuenta Backup"))
                        }
                    }

                })
            }
        }
    }

    /**
     * Plain alert with a single OK button that takes no action. The cloud restore callbacks use it
     * to report errors and empty results.
     */
    private fun showAlert(mensaje: String) {
        mContext.alert(mensaje) {

            positiveButton(mContext.getString(R.string.aceptar)) {

            }
        }.show()
    }

    /**
     * Se solicita la contraseña para poder descifrar los datos del archivo
     */
    private fun promptPasswordForRestore(rutaArchivo: String) {
        // Nullable locals filled inside the Anko builder, then used by the Continue handler and
        // the background parser.
        var loginLayout: TextInputLayout? = null
        var etContrasena: TextInputEditText? = null
        // Builds the password dialog and stores it in dialogo, so the parser and the restore flow
        // can dismiss it later.
        dialogo = mContext.alert {
            customView {
                isCancelable = false
                scrollView {
                    verticalLayout {
                        padding = dip(10)
                        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

                        //Título
                        textView(mContext.getString(R.string.menu_cargar_backup)) {
                            gravity = Gravity.CENTER
                            textSize = 18f
                            textColorResource = R.color.primaryText
                        }

                        view {
                            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
                        }.lparams(width = matchParent, height = dip(2)) {
                            topMargin = dip(5)
                            bottomMargin = dip(5)
                        }

                        //Elementos que contiene el diálogo
                        textView(mContext.getString(R.string.restauracion_mensaje)) {
                            textColorResource = R.color.primaryText
                        }.lparams(width = wrapContent, height = wrapContent) {
                            topMargin = dip(10)
                        }
                        loginLayout = textInputLayout {
                            isPasswordVisibilityToggleEnabled = true
                            etContrasena = textInputEditText {
                                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                                transformationMethod = PasswordTransformationMethod()
                                // Input is limited to 30 characters. The text is trimmed only for
                                // the empty check and passed to decryptWithVector unchanged.
                                filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
                                maxLines = 1
                                contentDescription = "etContrasena"
                            }
                        }.lparams(width = matchParent, height = wrapContent) {
                            topMargin = dip(5)
                        }
                        // Any edit clears the error left by a previous failed attempt.
                        etContrasena?.onChange {
                            loginLayout?.error = null
                        }

                        //Se muestra el teclado sólo en orientación vertical
                        if (mContext.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            toggleKeyboard(true, etContrasena)
                        }
                    }
                }
            }

            // Cancel only hides the keyboard; no file is read.
            negativeButton(mContext.getString(R.string.cancelar)) {
                toggleKeyboard(false, etContrasena)
            }

            // This handler stays empty because a listener is set directly on the button after
            // show(). A default button handler would close the AlertDialog, while a listener on
            // the button itself keeps the dialog open so a missing or wrong password can be
            // reported in place.
            positiveButton(mContext.getString(R.string.continuar)) {

            }

        }.show()

        //El botón continuar comprueba la contraseña antes de procesar el archivo
        val botonContinuar = (dialogo as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        botonContinuar.setOnClickListener {
            // A password made only of whitespace counts as empty, because the check uses the
            // trimmed text.
            if (etContrasena!!.text!!.trim().isEmpty()) {
                loginLayout?.error = mContext.getString(R.string.restauracion_contrasena_requerida)
            } else {
                // The button stays disabled while an attempt runs. It is re-enabled on a wrong
                // password or an incompatible header.
                botonContinuar.isEnabled = false
                dialogoProgreso = mContext.indeterminateProgressDialog(mContext.getString(R.string.backup_procesando)) {}
                dialogoProgreso.setCancelable(false)
                dialogoProgreso.show()
                mContext.doAsync {
                    var inputStream: FileInputStream? = null
                    var inputStreamReader: InputStreamReader? = null
                    var bufferReader: BufferedReader? = null
                    try {
                        // Filled from the header's count field and used only as the validation
                        // progress maximum; the notes restored are the ones actually parsed.
                        var notasTotales = 0
                        inputStream = FileInputStream(File(rutaArchivo))
                        inputStreamReader = InputStreamReader(inputStream)
                        bufferReader = BufferedReader(inputStreamReader)
                        val InfoHeader = StringBuilder()
                        // Reads the first 25 characters one at a time. When the loop ends,
                        // posCharActual already holds the 26th character, the '$' after the
                        // header.
                        var posCharActual: Int = bufferReader.read()
                        val longitudCabecera = 25

                        while (posCharActual != -1 && InfoHeader.length < longitudCabecera) {
                            InfoHeader.append(posCharActual.toChar()) //se agrega el caracter original a la línea
                            posCharActual = bufferReader.read()
                        }

                        //Se analiza si el archivo es un backup válido
                        var mensajeError = mContext.getString(R.string.archivo_no_compatible)
                        var backupCompatible = false
                        // A file shorter than 25 characters keeps backupCompatible false and shows
                        // the generic message.
                        if (InfoHeader.length >= longitudCabecera) {
                            var identificadorArchivo = ""
                            // Splits the header at fixed indices: 0..2 identifier, 3..12 version,
                            // 13..24 count. For JSN0000000002000000000042 this gives JSN,
                            // 0000000002 and 000000000042.
                            for (i: Int in 0..2) {
                                identificadorArchivo += InfoHeader[i]
                            }
                            var versionBackup = ""
                            for (i: Int in 3..12) {
                                versionBackup += InfoHeader[i]
                            }
                            var cantidadNotas = ""
                            for (i: Int in 13..24) {
                                cantidadNotas += InfoHeader[i]
                            }
                            Crashlytics.setString("Identificador", identificadorArchivo + versionBackup + cantidadNotas)

                            //1.Analiza el identificador
                            if (identificadorArchivo == "JSN") {
                                try {
                                    val versionBackupInt = Integer.parseInt(versionBackup)
                                    notasTotales = Integer.parseInt(cantidadNotas)

                                    //2.Analiza la versión del backup
                                    if (versionBackupInt == Integer.parseInt("0000000002") || versionBackupInt == Integer.parseInt("0000000002") - 1) {
                                        backupCompatible = true
                                    } else {
                                        mensajeError = mContext.getString(R.string.archivo_no_compatible_version)

                                    }
                                } catch (e: Exception) {
                                    mensajeError = mContext.getString(R.string.archivo_no_compatible)

                                }
                            }
                        }

                        //Si el archivo es un backup compatible se salta el mensaje informativo de la cabecera
                        if (backupCompatible) {
                            // Reads the character after the header '$'. If it is '\n', everything
                            // up to and including the next '$', which ends the informational text,
                            // is skipped, and posCharActual moves to the first character of the
                            // first record. Otherwise parsing starts at that character.
                            posCharActual = bufferReader.read()
                            if (posCharActual.toChar() == '\n') {
                                while (posCharActual != -1) {
                                    val caracter = posCharActual.toChar()
                                    if (caracter != '$') {
                                        posCharActual = bufferReader.read()
                                    } else {
                                        break
                                    }
                                }
                                if (posCharActual != -1) {
                                    posCharActual = bufferReader.read()
                                }
                            }
                        }
                        // The indeterminate dialog is closed before a determinate one replaces it
                        // in dialogoProgreso.
                        mContext.runOnUiThread {
                            dialogoProgreso.dismiss()
                        }

                        //Procesamiento del archivo
                        if (backupCompatible) {
                            mContext.runOnUiThread {
                                //Se muestra un nuevo diálogo con el progreso de la validación
                                dialogoProgreso = mContext.progressDialog(mContext.getString(R.string.validando_archivo_contrasena))
                                dialogoProgreso.setCancelable(false)
                                dialogoProgreso.max = notasTotales
                                dialogoProgreso.show()
                            }

                            // Characters are collected into notaEncriptada until each '$'.
                            // Trailing text after the last '$' is never decoded.
                            val notas = ArrayList<Nota>()
                            var notaEncriptada = StringBuilder()
                            while (posCharActual != -1) {
                                val caracterOriginal = posCharActual.toChar()
                                if (caracterOriginal == '$') {
                                    val textoCifrado: String
                                    val vectorInicializacion: String
                                    try {
                                        // In a record without '?', index 1 fails. That is treated
                                        // as a damaged file: both dialogs close and parsing stops.
                                        textoCifrado = notaEncriptada.toString().split("?")[0]
                                        vectorInicializacion = notaEncriptada.toString().split("?")[1]
                                    } catch (e: Exception) {
                                        mContext.runOnUiThread {
                                            dialogoProgreso.dismiss()
                                            dialogo.dismiss()
                                        }
                                        toggleKeyboard(false, etContrasena)
                                        showDamagedFileAlert()
                                        return@doAsync
                                    }
                                    try {
                                        // Decrypts with the typed text exactly as entered, then
                                        // maps the JSON to a Nota.
                                        val jsonDesencriptado = AesCipher.decryptWithVector(etContrasena?.text.toString(), textoCifrado, vectorInicializacion)
                                        val nota: Nota = Gson().fromJson(jsonDesencriptado, Nota::class.java)
                                        notas.add(nota)
                                        notaEncriptada = StringBuilder()
                                        dialogoProgreso.progress = dialogoProgreso.progress + 1
                                        // The keyboard is hidden once, after the first record
                                        // decrypts, that is, once the password has worked.
                                        if (notas.size == 1) {
                                            mContext.runOnUiThread {
                                                toggleKeyboard(false, etContrasena)
                                            }
                                        }
                                        // A record that decrypts but lacks a name, content or
                                        // category marks the whole file as damaged, and nothing is
                                        // restored.
                                        if (nota.nombre == null || nota.contenido == null || nota.categoria == null) {
                                            mContext.runOnUiThread {
                                                dialogoProgreso.dismiss()
                                                dialogo.dismiss()
                                            }
                                            toggleKeyboard(false, etContrasena)
                                            showDamagedFileAlert()
                                            return@doAsync
                                        }
                                    } catch (e: Exception) {
                                        // A failure on the first record is taken as a wrong
                                        // password: the prompt stays open with the error shown and
                                        // the button enabled for another try. If some records have
                                        // already decrypted, the same failure is treated as
                                        // damage, and all dialogs close.
                                        mContext.runOnUiThread {
                                            botonContinuar.isEnabled = true
                                            dialogoProgreso.dismiss()
                                            loginLayout?.error = mContext.getString(R.string.contrasena_incorrecta)
                                        }
                                        if (notas.size > 0) {
                                            mContext.runOnUiThread {
                                                dialogoProgreso.dismiss()
                                                dialogo.dismiss()
                                            }
                                            toggleKeyboard(false, etContrasena)
                                            showDamagedFileAlert()
                                        }
                                        return@doAsync
                                    }
                                } else {
                                    notaEncriptada.append(caracterOriginal) //se agrega el caracter original a la línea
                                }
                                posCharActual = bufferReader.read()
                            }

                            Crashlytics.setInt("Total de Notas a Procesar", notas.size)
                            // restoreNotes receives the list only after the whole file has parsed,
                            // so a failure at any record leaves the database untouched.
                            if (notas.size > 0) {
                                mContext.runOnUiThread {
                                    dialogoProgreso.dismiss()
                                    dialogo.dismiss()
                                    restoreNotes(notas)
                                }
                            } else {
                                // A compatible header with no complete record is also reported as
                                // damaged.
                                mContext.runOnUiThread {
                                    dialogoProgreso.dismiss()
                                    dialogo.dismiss()
                                }
                                toggleKeyboard(false, etContrasena)
                                showDamagedFileAlert()
                            }
                        } else {
                            // Incompatible header: the dialogs close, and in local mode OK reopens
                            // the picker. Errors from dismissing the dialogs are ignored.
                            mContext.runOnUiThread {
                                toggleKeyboard(false, etContrasena)
                                try {
                                    botonContinuar.isEnabled = true
                                    dialogo.dismiss()
                                    dialogoProgreso.cancel()
                                } catch (e: Exception) {

                                }
                                mContext.alert(mensajeError) {
                                    positiveButton(mContext.getString(R.string.aceptar)) {
                                        if (lugarAlmacenamiento == "local") {
                                            startBackupSelection()
                                        }
                                    }
                                }.show()
                            }
                        }
                    } catch (e: OutOfMemoryError) {
                        toggleKeyboard(false, etContrasena)
                        // Memory errors while reading get their own non-cancelable alert. Errors
                        // from dismissing the dialogs are ignored.
                        mContext.runOnUiThread {
                            try {
                                dialogo.dismiss()
                                dialogoProgreso.cancel()
                            } catch (ex: Exception) {

                            }
                            mContext.alert(mContext.getString(R.string.error_memoria_RAM)) {
                                isCancelable = false
                                positiveButton(mContext.getString(R.string.aceptar)) {

                                }
                            }.show()
                            AppLog.warn("JSN_CopiaSeguridad", "Error de memoria al restaurar la copia de seguridad de las notas")
                            Crashlytics.logException(e)
                        }
                    } catch (e: Throwable) {
                        toggleKeyboard(false, etContrasena)
                        mContext.runOnUiThread {
                            try {
                                dialogo.dismiss()
                                dialogoProgreso.cancel()
                            } catch (ex: Exception) {

                            }
                            mContext.alert(mContext.getString(R.string.error_cargar_archivo)) {
                                positiveButton(mContext.getString(R.string.aceptar)) {

                                }
                            }.show()
                            AppLog.error("JSN_CopiaSeguridad", "Error al restaurar la copia de seguridad de las notas")
                            Crashlytics.logException(e)
                        }
                    } finally {
                        // Closes the reader chain; all three close calls reach the same underlying
                        // file stream.
                        try { //se cierran todos los flujos
                            inputStream?.close()
                            inputStreamReader?.close()
                            bufferReader?.close()
                        } catch (ex: Exception) {

                        }
                    }
                }
            }
        }
    }
}
