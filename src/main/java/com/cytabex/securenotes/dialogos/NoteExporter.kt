/*
 * Exports a note's content to a file, either saved on device storage or uploaded to Google Drive,
 * and then shows a result dialog. Only premium users can export, and only when the note has
 * visible text. An options dialog collects the format (html or txt) and the destination. A local
 * export goes through a file picker to saveLocalFile. A Drive export needs a network, Google Play
 * services and a silent sign-in, then writes a temporary file under filesDir/exportarTMP that
 * uploadToDrive reads back and uploads. Both paths finish in showExportResult, which stores the
 * shown dialog in resultDialog.
 */
package com.cytabex.securenotes.dialogos

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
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
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.cytabex.filepicker.callback.FilePickerCallback
import com.cytabex.filepicker.config.FilePickerConfig
import com.cytabex.filepicker.dialog.FilePickerDialog
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import com.cytabex.securenotes.facturacionintegrada.activities.ComprarSuscripcion
import com.cytabex.securenotes.serviciosgoogle.GoogleAccountManager
import com.cytabex.securenotes.serviciosgoogle.GoogleDriveService
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.net.SocketTimeoutException
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.radioButton
import org.jetbrains.anko.radioGroup
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.design.textInputEditText
import org.jetbrains.anko.design.textInputLayout

/**
 * Exporta el contenido de una [Nota] a los formatos soportados (html o txt).
 * Puede realizarse de manera local o remota a Google Drive.
 */
class NoteExporter(private val activity: Activity, private val note: Nota) {
    /**
     * Set each time showExportResult shows a dialog; reading it through getResultDialog before any
     * export has finished throws UninitializedPropertyAccessException.
     */
    private lateinit var resultDialog:DialogInterface
    /**
     * Set in the sign-in callback of validateAndExport; uploadToDrive reads it, and that method is
     * only reached through the Drive path that runs after this assignment.
     */
    private lateinit var googleAccount: GoogleSignInAccount

    /**
     * Entry point: non-premium users are sent to the subscription screen and nothing is exported;
     * otherwise the note is checked for text before the options dialog opens.
     */
    fun export(mostrarNombre: Boolean = false){
        val premium = App.premiumUser
        if (!premium) {
            ToastUtils.showRes(R.string.funcion_solo_para_premium, Toast.LENGTH_LONG)
            this.toggleKeyboard(false)

            // Set before starting the purchase screen, so the app treats this as navigation within
            // the app.
            App.internalNavigation = true
            activity.startActivity(Intent(activity, ComprarSuscripcion::class.java))
            activity.overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)

            AnalyticsEvents.logBuyAutoStarted()
            return
        }

        // Markup and line breaks are removed and the result trimmed, so a note holding only empty
        // tags or blank lines, such as "<p> </p><br>", gives "" and counts as having nothing to
        // share.
        val texto = htmlToText(note.contenido, true)
        if (texto.isEmpty()) {
            ToastUtils.showRes(R.string.nada_para_compartir, Toast.LENGTH_SHORT)
        } else {
            this.showExportOptions(mostrarNombre)
            this.toggleKeyboard(false)
            // Clears temporary files left by an earlier Drive export before a new one can create
            // more in the same folder.
            this.deleteTempFiles()

            AppLog.info("JSN_ExportarNota", "Inicio")
        }
    }

    /**
     * Only afterTextChanged forwards the new text; the other two callbacks are left empty.
     */
    private fun addTextWatcher(text: TextInputEditText, callback: (String) -> Unit) = text.addTextChangedListener(object: TextWatcher{
        override fun afterTextChanged(s: Editable?) = callback(s.toString())
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })

    /**
     * Se muestra el cuadro de dialogo para seleccionar la ruta en el directorio local.
     */
    private fun showFilePicker(extension: String){
        // The picker only lists files with the chosen extension; an unknown extension gives a
        // single empty entry.
        val extensiones = when (extension) {
            TXT -> arrayOf("txt")
            HTML -> arrayOf("html")
            else -> arrayOf("")
        }

        val properties = FilePickerConfig().apply {
            selectionMode = 0
            selectionType = 0
            root = File(Environment.getExternalStorageDirectory().absolutePath)
            errorDir = File("/mnt")
            offset = File(Environment.getExternalStorageDirectory().absolutePath)
            showHidden = false
            extensions = extensiones
            // Save mode lets the user pick a folder and type a new file name instead of selecting
            // an existing file.
            saveMode = true
            if (note.nombre.isNotEmpty()){
                // Slashes and backslashes are removed so the note name cannot add folders to the
                // path; "a/b\c" gives "abc".
                newFileName = note.nombre.replace("/", "").replace("\\", "")
            }
        }

        val dialog = FilePickerDialog(activity, properties)

        dialog.apply {
            setTitle(activity.getString(R.string.exportar_seleccion_ubicacion_nombre))
            setPositiveButtonText(activity.getString(R.string.continuar))
            setCallback(object: FilePickerCallback {
                override fun onFilesSelected(files: Array<String>?) {
                    files?.let {
                        // Saving is posted 100 ms later on the main looper instead of running
                        // inside the picker callback; only the first selected path is used.
                        Handler().postDelayed({
                            saveLocalFile(extension, files[0])
                        }, 100)
                    }
                }
            })
        }

        dialog.show()
    }

    /**
     * Checks run in order: network, then Google Play services, then account sign-in. Each failure
     * shows a toast and leaves the options dialog open so the user can retry.
     */
    private fun validateAndExport(extension: String, nombreArchivo: String, di:DialogInterface, layout:TextInputLayout){
        if (!this.isNetworkAvailable()) {
            ToastUtils.showRes(R.string.mensaje_internet_requerido, Toast.LENGTH_SHORT)
        } else if (!this.isGooglePlayAvailable()) {
            ToastUtils.showRes(R.string.exportar_nota_servicios_google_play_requeridos, Toast.LENGTH_SHORT)
        } else {
            val progress = activity.indeterminateProgressDialog(activity.getString(R.string.por_favor_espera))
            // The progress dialog cannot be dismissed by the user, so it stays until the sign-in
            // callback closes it.
            progress.setCancelable(false)
            progress.show()

            val googleAccountManager = GoogleAccountManager(activity)
            googleAccountManager.trySilentSignIn(false, object : GoogleAccountManager.AccountCallback {
                override fun onCancelled() {
                    progress.dismiss()
                    ToastUtils.showRes(R.string.backup_mensaje_cuenta_requerida, Toast.LENGTH_SHORT)
                }

                override fun onSignedIn(account: GoogleSignInAccount?) {
                    googleAccount = account!!
                    progress.dismiss()
                    try {
                        val carpeta = File(activity.filesDir, "exportarTMP")
                        // mkdir returns false without throwing when the folder already exists, so
                        // repeated exports reuse it.
                        carpeta.mkdir()
                        val file = File(activity.filesDir, "exportarTMP/$nombreArchivo.$extension")
                        // A name the file system rejects fails here. For example, "a/b" points
                        // into a missing subfolder "a", so createNewFile throws and the catch
                        // shows the invalid-name error on the field.
                        file.createNewFile()

                        // The options dialog is closed only after the temp file exists, so the
                        // user can fix a bad name without reopening it.
                        di.dismiss()
                        // The temp path is written first, and saveLocalFile then hands it to
                        // uploadToDrive because conNube is true.
                        saveLocalFile(extension, file.absolutePath, true)
                    } catch (e: Exception) {
                        layout.error =  activity.getString(R.string.exportar_nota_nombre_archivo_invalido)
                    }
                }
            })
        }
    }

    /**
     * Sube el archivo exportado a Google Drive.
     */
    private fun uploadToDrive(extension:String, path:String, nombreArchivo:String) {
        AppLog.info("JSN_ExportarNota", "Inicia proceso para subir a Google Drive", true)

        // Written by the Cancel button on the main thread and read by the background task after
        // the upload and in the catch.
        var cancelado = false
        var textoProgreso: TextView? = null
        var cargandoImg: ProgressBar? = null

        // The dialog cannot be dismissed by touching outside it; its only button is the cancel
        // action, which sets the flag but does not stop the request.
        val dialogoProgreso = activity.alert {
            this.isCancelable = false

            this.customView {
                verticalLayout {
                    padding = dip(10)

                    textoProgreso = textView {
                        text = activity.getString(R.string.subiendo_archivo)
                        gravity = Gravity.CENTER
                        topPadding = activity.dip(10)
                    }

                    cargandoImg = horizontalProgressBar {
                        isIndeterminate = true
                        topPadding = activity.dip(10)
                    }
                }
            }

            positiveButton(activity.getString(R.string.cancelar)) {
                cancelado = true
                AppLog.info("JSN_ExportarNota", "El usuario cancela el proceso", true)
            }
        }.show()

        // Runs the whole upload off the main thread; every change to the dialogs is posted back
        // with runOnUiThread.
        activity.doAsync {
            var fis: FileInputStream? = null
            var isr: InputStreamReader? = null
            var br: BufferedReader? = null

            try {
                // Creando Servicio
                val credential = GoogleAccountCredential.usingOAuth2(activity, setOf(DriveScopes.DRIVE_FILE))
                credential.setSelectedAccount(googleAccount.account)
                val googleDriveService = Drive.Builder(AndroidHttp.newCompatibleTransport(), GsonFactory(), credential)
                        .setApplicationName(activity.getString(R.string.app_name))
                        .setRootUrl(GoogleDriveService.rootUrl)
                        .build()

                // Cargando archivo
                val contentMime = when(extension){
                    HTML -> "text/html"
                    else -> "text/plain"
                }

                // The file is created in the root of the user's Drive with the typed name and the
                // chosen extension.
                val fileMetadata = com.google.api.services.drive.model.File()
                        .setParents(listOf("root"))
                        .setMimeType(contentMime)
                        .setName("$nombreArchivo.$extension")

                val filePath = java.io.File(path)

                fis = FileInputStream(filePath)
                isr = InputStreamReader(fis)
                br = BufferedReader(isr)

                // The whole temp file is read into memory as one string, which is then sent as the
                // request body.
                val textoArchivo = br.readText()

                val mediaContent = ByteArrayContent.fromString(contentMime, textoArchivo)
                val result = googleDriveService.files().create(fileMetadata, mediaContent).apply {
                    // Chunk size is 1 MiB, that is 1024 * 1024 = 1048576 bytes.
                    mediaHttpUploader.setChunkSize(1024 * 1024)
                    mediaHttpUploader.setProgressListener(MediaHttpUploaderProgressListener { uploader ->
                        activity.runOnUiThread {
                            // Progress is a fraction from 0 to 1; 0.42 becomes 42 and shows as the
                            // upload text followed by " (42%)". A value of 0 leaves the text
                            // unchanged.
                            val porcentaje = (uploader.progress * 100).toInt()
                            if (porcentaje > 0) {
                                textoProgreso?.text = activity.getString(R.string.subiendo_archivo) + " ($porcentaje%)"
                            }
                        }
                    })
                }.execute()

                // Actualizando interfaz
                if (!cancelado) {
                    activity.runOnUiThread {
                        dialogoProgreso.dismiss()
                        val resultado = activity.getString(R.string.exportar_correcto_nube)
                        this@NoteExporter.showExportResult(extension, path, nombreArchivo, resultado, true)
                    }
                } else {
                    AppLog.info("JSN_ExportarNota", "El archivo se subio correctamente, pero el usuario cancelo el proceso", true)
                    // When the user cancelled, the file that was just created is deleted from
                    // Drive again using its returned id.
                    googleDriveService.files().delete(result.id).execute()
                }
            } catch (ex: Exception) {
                if (!cancelado) {
                    var internetAvailable = this@NoteExporter.isNetworkAvailable()

                    // A socket timeout is treated as having no internet even when the device
                    // reports a connection, so it is logged as a warning and not sent to
                    // Crashlytics.
                    if (ex is SocketTimeoutException) {
                        internetAvailable = false
                        AppLog.warn("JSN_ExportarNota", "java.net.SocketTimeoutException")
                    }

                    if (internetAvailable) {
                        AppLog.error("JSN_ExportarNota", "Error al subir el archivo: ${ex.message}")
                        ex.printStackTrace()
                        Crashlytics.logException(ex)
                    } else {
                        AppLog.warn("JSN_ExportarNota", "Error al subir el archivo, no hay internet: ${ex.message}")
                    }

                    // The exception text is added to the user message only when the network seemed
                    // available and the text is not null.
                    val errorMensaje =  if (ex.localizedMessage != null && internetAvailable) {
                        activity.getString(R.string.error_subir_archivo_google_drive) + "\n\n" + ex.localizedMessage
                    } else {
                        activity.getString(R.string.error_subir_archivo_google_drive)
                    }

                    activity.runOnUiThread {
                        dialogoProgreso.dismiss()
                        activity.alert {
                            this.message = errorMensaje
                            positiveButton(activity.getString(R.string.aceptar)) {}
                        }.show()
                    }
                } else {
                    // Errors after a cancel are only logged; no dialog is shown.
                    AppLog.info("JSN_ExportarNota", "Se produjo una excepción, pero el usuario había cancelado el proceso: ${ex.message}", true)
                }
            } finally {
                // The three streams wrap each other; each one is closed only if it was opened
                // before the failure.
                fis?.close()
                isr?.close()
                br?.close()
            }
        }
    }

    /**
     * Informa al usuario sobre el exito de la exportacion
     */
    private fun showExportResult(extension: String, path: String, nombreArchivo: String, mensaje: String, conNube: Boolean = false){
        // ShareDialogBuilder receives this exporter together with the message, path, extension and
        // file name.
        val alertDialog = activity.alert(ShareDialogBuilder(this, mensaje, path, extension, nombreArchivo))
        // The shown dialog is kept in resultDialog, which the share row dismisses.
        resultDialog = alertDialog.show()

        // One analytics event is logged per format and destination; an extension other than html
        // or txt logs nothing.
        when (extension) {
            HTML -> when (!conNube) {
                true -> AnalyticsEvents.logNoteExportedHtml()
                else -> AnalyticsEvents.logNoteExportedHtmlCloud()
            }
            TXT -> when (!conNube) {
                true ->  AnalyticsEvents.logNoteExportedTxt()
                else -> AnalyticsEvents.logNoteExportedTxtCloud()
            }
        }
    }

    /**
     * Crea el archivo de manera local con el contenido de la nota
     */
    private fun saveLocalFile(extension: String, path: String, conNube: Boolean = false) {
        // Writing runs in the background; the outcome is reported on the main thread through
        // upload, result dialog or error alert.
        activity.doAsync {
            var output: FileOutputStream? = null

            try {
                output = FileOutputStream(File(path))

                // When the note has no name, the title is taken from the file name without its
                // extension, so "/sdcard/notas.v2.html" gives "notas.v2". If that fails, the title
                // is empty.
                val filename = if (note.nombre.isNotEmpty()) {
                    note.nombre
                } else {
                    try {
                        val partes = path.split("/")
                        partes[partes.size - 1].substringBeforeLast(".")
                    } catch (e: Exception) {
                        ""
                    }
                }

                val data = when (extension) {
                    HTML -> {
                        val size: Point
                        size = Point()
                        // The screen width in pixels becomes the body's max-width, so the html
                        // page is laid out no wider than the device that exported it.
                        activity.windowManager.defaultDisplay.getSize(size)
                        val width = size.x

                        val noteWithoutCheckboxes = convertCheckboxes(note.contenido)

                        val appName = activity.getString(R.string.cytabex_secure_notes)
                        val appPackageName = activity.packageName

                        val fontStyle = buildCss()

                        // The alpha byte is dropped to build a CSS hex color. An editor color of
                        // 0xFFFFF0E0 is masked to 0xFFF0E0 and formatted as "#FFF0E0".
                        val htmlColor = "#%06X".format(0xFFFFFF and note.colorFondoEditor)

                        " <!--\n          " + appName + "\n          https://play.google.com/store/apps/details?id=" + appPackageName + "\n -->\n" + "\n" +
                        "<html>\n" +
                        " <head>\n" +
                        "  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +
                        " <style>$fontStyle</style> \n" +
                        "</head>\n" +
                        " <header>\n" +
                        "  <title>$filename</title>\n" +
                        " </header>\n" +
                        "<body style=\"background-color:$htmlColor; max-width: ${width}px; margin:auto; font-size:${note.tamanoTexto}px; padding: 10px\">" +
                            noteWithoutCheckboxes +
                        "</body>\n" +
                        "</html>"
                    }
                    TXT -> {
                        val resultado = htmlToText(note.contenido, false)
                        // Removes the object replacement character U+FFFC that Html.fromHtml puts
                        // where images were, so images leave no symbol in the text file.
                        resultado.replace("\uFFFC", "")
                    }
                    else -> note.contenido
                }

                // Kotlin's toByteArray encodes in UTF-8, which matches the charset declared in the
                // html meta tag.
                val myByteArray = data.toByteArray()
                output.write(myByteArray)

                activity.runOnUiThread {
                    val nombreArchivo: String
                    // For Drive, the upload name is recovered from the temp path, taking
                    // everything before the extension's dot. "exportarTMP/acta v1.2.html" gives
                    // "acta v1.2".
                    if (conNube) {
                        val partes = path.split("/")
                        nombreArchivo = partes[partes.size - 1].substringBeforeLast(".")
                        this@NoteExporter.uploadToDrive(extension, path, nombreArchivo)
                    } else {
                        // Local exports report the note name or the name taken from the path, not
                        // the path itself.
                        val resultado = activity.getString(R.string.exportar_correcto)
                        this@NoteExporter.showExportResult(extension, path, filename, resultado)
                    }
                }

            } catch (ex: OutOfMemoryError) {
                activity.runOnUiThread {
                    val mensaje = activity.getString(R.string.error_memoria_RAM)
                    activity.alert(mensaje) {
                        isCancelable = false
                        positiveButton(activity.getString(R.string.aceptar)) {}
                    }.show()

                    AppLog.warn("JSN_ExportarNota", "Error de memoria al exportar la nota")
                    ex.printStackTrace()
                    Crashlytics.logException(ex)
                }
            } catch (ex: Throwable) {
                activity.runOnUiThread {
                    val mensaje = activity.getString(R.string.exportar_nota_error)
                    activity.alert(mensaje) {
                        isCancelable = false
                        positiveButton(activity.getString(R.string.aceptar)) {}
                    }.show()

                    AppLog.warn("JSN_ExportarNota", "Error al exportar la nota")
                    ex.printStackTrace()
                    Crashlytics.logException(ex)
                }
            } finally {
                // Close errors are ignored so they cannot hide the result already reported.
                try {
                    output?.close()
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * Reemplaza las imagenes de checkbox de la nota por checkboxes html.
     */
    private fun convertCheckboxes(nota: String): String {
        // One width is read from the first checkbox tag found and used for every replacement. Only
        // tags written exactly as "width: N px; height: Npx;\">" with equal width and height
        // become html inputs; any other size stays as an image. checkboxSize stays "0" when no tag is
        // found.
        var checkboxSize = "0"
        // The offset ends right after "width:", because the added length is that of a constant
        // with the same text as the tag searched for. From "width: 24px; height: 24px;" the next
        // 10 chars are " 24px; hei", the split on "px" gives " 24", and trimming gives "24".
        try {
            if (nota.contains(IMG_CHECK_NOTE_TEG_START)) {
                val indice = nota.indexOf(IMG_CHECK_NOTE_TEG_START) + IMG_STYLE_WIDTH_START.length
                // substring throws when fewer than 10 chars follow the offset; the catch leaves
                // checkboxSize at "0".
                val widthTmp = nota.substring(indice, indice + 10)
                if (widthTmp.contains(PIXEL)) {
                    checkboxSize = widthTmp.split(PIXEL)[0].trim()
                }
            }
        } catch (ignored: Exception) {
        }

        // The unchecked image is tried only when no size came from a checked image.
        if (checkboxSize == "0") {
            try {
                if (nota.contains(IMG_UNCHECK_NOTE_TEG_START)) {
                    val indice = nota.indexOf(IMG_UNCHECK_NOTE_TEG_START) + IMG_STYLE_WIDTH_END.length
                    val widthTmp = nota.substring(indice, indice + 10)
                    if (widthTmp.contains(PIXEL)) {
                        checkboxSize = widthTmp.split(PIXEL)[0].trim()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        try {
            // Any text that does not parse as a number, such as "1em", resets the size to "0".
            checkboxSize.toFloat()
        } catch (ignored: Exception) {
            checkboxSize = "0"
        }

        // Rebuilds the exact tag text the note would contain for this size. Size "24" gives the
        // start constant followed by " 24px; height: 24px;\">".
        val imgChecked =  IMG_CHECK_NOTE_TEG_START + " " + checkboxSize + PIXEL + IMG_STYLE_HEIGHT_START + checkboxSize + PIXEL + ";\">"
        val imgUnchecked = IMG_UNCHECK_NOTE_TEG_START + " " + checkboxSize + PIXEL + IMG_STYLE_HEIGHT_START + checkboxSize + PIXEL + ";\">"

        // Checked tags are replaced before unchecked ones; both become plain html checkbox inputs.
        return nota.replace(imgChecked, "<input type=\"checkbox\" checked>").replace(imgUnchecked, "<input type=\"checkbox\">")
    }

    /**
     * Muestra el cuadro de dialogo para seleccionar el tipo de archivo
     * y el lugar de almacenamiento
     */
    private fun showExportOptions(mostrarNombre:Boolean) {
        // The views are assigned while the dialog layout is built and are read later by the
        // listeners and the Continue button.
        lateinit var rbHtml: RadioButton
        lateinit var rbTxt: RadioButton
        lateinit var rbLocal: RadioButton
        lateinit var rbNube: RadioButton
        lateinit var rgTipoArchivo: RadioGroup
        lateinit var rgLugarAlmacenamiento: RadioGroup
        var etNombreArchivo: TextInputEditText? = null
        var layoutNombre: TextInputLayout? = null

        val di = activity.alert {
            customView {
                scrollView {
                    verticalLayout {
                        padding = dip(10)

                        // Lets AppCompat views load vector drawables from resources while this
                        // layout is inflated.
                        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

                        textView {
                            // The note name is shown as the title only when the caller asks for it
                            // and the name is not empty; otherwise a centered generic title is
                            // used.
                            if (mostrarNombre && note.nombre.isNotEmpty()) {
                                textSize = 17f
                                text = activity.getString(R.string.exportar_nomnbre_nota, note.nombre)
                                gravity = Gravity.START
                                leftPadding = dip(4)
                                rightPadding = dip(4)
                            } else {
                                textSize = 18f
                                text = activity.getString(R.string.exportar_nota)
                                gravity = Gravity.CENTER
                            }
                            topPadding = dip(3)
                            bottomPadding = dip(3)
                            textColorResource = R.color.primaryText
                        }

                        view {
                            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
                        }.lparams(width = matchParent, height = dip(2)) {
                            topMargin = dip(5)
                            bottomMargin = dip(5)
                        }

                        rgTipoArchivo = radioGroup {
                            rbHtml = radioButton {
                                text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Html.fromHtml("<b>" + activity.getString(R.string.exportar_html_titulo) + "</b> " + activity.getString(R.string.exportar_html_desc), Html.FROM_HTML_MODE_COMPACT)
                                } else {
                                    Html.fromHtml("<b>" + activity.getString(R.string.exportar_html_titulo) + "</b> " + activity.getString(R.string.exportar_html_desc))
                                }
                                textColorResource = R.color.primaryText
                                contentDescription = "rbHtml"
                            }.lparams(width = wrapContent, height = wrapContent) {
                                topMargin = dip(5)
                            }
                            rbTxt = radioButton {
                                text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Html.fromHtml("<b>" + activity.getString(R.string.exportar_txt_titulo) + "</b> " + activity.getString(R.string.exportar_txt_desc), Html.FROM_HTML_MODE_COMPACT)
                                } else {
                                    Html.fromHtml("<b>" + activity.getString(R.string.exportar_txt_titulo) + "</b> " + activity.getString(R.string.exportar_txt_desc))
                                }
                                textColorResource = R.color.primaryText
                                contentDescription = "rbTxt"
                            }.lparams(width = wrapContent, height = wrapContent) {
                                topMargin = dip(10)
                            }
                        }

                        view {
                            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
                        }.lparams(width = matchParent, height = dip(1)) {
                            topMargin = dip(10)
                            bottomMargin = dip(5)
                        }

                        textView(activity.getString(R.string.lugar_almacenamiento)) {
                            textColorResource = R.color.primaryText
                            textSize = 15f
                        }.lparams(width = wrapContent, height = wrapContent) {
                            topMargin = dip(10)
                            bottomMargin = dip(3)
                            gravity = Gravity.CENTER
                        }

                        rgLugarAlmacenamiento = radioGroup{
                            rbLocal = radioButton {
                                text = activity.getString(R.string.local)
                            }
                            rbNube = radioButton {
                                text = activity.getString(R.string.google_drive)
                            }.lparams(width = wrapContent, height = wrapContent) {
                                leftMargin = dip(10)
                            }

                            orientation = RadioGroup.HORIZONTAL
                        }

                        layoutNombre = textInputLayout{
                            etNombreArchivo = textInputEditText{
                                hint = activity.getString(R.string.exportar_nota_nombre_archivo)
                                maxLines = 1
                                inputType = InputType.TYPE_CLASS_TEXT
                                textSize = 15f

                                // The field starts with the note name unless that name is blank;
                                // trimming is used only for this check.
                                if (!note.nombre.trim().isEmpty()) setText(note.nombre)
                            }
                        }.lparams(width = matchParent, height = wrapContent) {
                            topMargin = dip(8)
                        }

                        // Any edit clears a previous validation error on the name field.
                        etNombreArchivo?.let { addTextWatcher(it) { layoutNombre?.error = null } }
                        // The name field is hidden at first because Local is selected by default;
                        // it only matters for Drive.
                        layoutNombre?.visibility = View.GONE

                        view {
                            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
                        }.lparams(width = matchParent, height = dip(1)) {
                            topMargin = dip(10)
                        }

                        textView(activity.getString(R.string.exportar_nota_encriptacion)).lparams(width = wrapContent, height = wrapContent) {
                            topMargin = dip(10)
                        }

                        rbHtml.isChecked = true
                        rbLocal.isChecked = true

                        // Each listener unchecks its partner as well, so only one option in each
                        // pair is checked.
                        rbHtml.setOnCheckedChangeListener { buttonView, isChecked ->
                            if (isChecked) {
                                rbTxt.isChecked = false
                            }
                        }

                        rbTxt.setOnCheckedChangeListener { buttonView, isChecked ->
                            if (isChecked) {
                                rbHtml.isChecked = false
                            }
                        }

                        rbLocal.setOnCheckedChangeListener { buttonView, isChecked ->
                            if (isChecked) {
                                rbNube.isChecked = false
                                // Choosing Local hides the name field, and choosing Drive shows
                                // it.
                                layoutNombre!!.visibility = View.GONE
                            }
                        }

                        rbNube.setOnCheckedChangeListener { buttonView, isChecked ->
                            if (isChecked) {
                                rbLocal.isChecked = false
                                layoutNombre!!.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }

            negativeButton(activity.getString(R.string.cancelar)) {}
            // The button is defined empty here and replaced after show, because the default click
            // would always close the dialog.
            positiveButton(activity.getString(R.string.continuar)) {}
        }.show()

        (di as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            // HTML is the default when neither format id matches.
            var extension = HTML

            when (rgTipoArchivo.checkedRadioButtonId) {
                rbHtml.id -> extension = HTML
                rbTxt.id -> {
                    extension = TXT
                }
            }

            when (rgLugarAlmacenamiento.checkedRadioButtonId) {
                rbLocal.id -> {
                    // The file picker opens before the options dialog is closed.
                    this.showFilePicker(extension)
                    di.dismiss()
                }
                rbNube.id -> {
                    // A name that is empty after trimming is rejected; the trimmed name is passed
                    // on.
                    if (etNombreArchivo!!.text.toString().trim().isEmpty()){
                        layoutNombre!!.error = activity.getString(R.string.exportar_nota_nombre_archivo_obligatorio)
                    } else {
                        validateAndExport(extension, etNombreArchivo!!.text.toString().trim(), di, layoutNombre!!)
                    }
                }
            }
        }
    }

    private fun isNetworkAvailable(): Boolean {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        // True when a network is connected or still connecting; no network, meaning a null info,
        // gives false.
        return info != null && info.isConnectedOrConnecting
    }

    /**
     * Oculta o muestra el teclado dependiendo del parametro <i>show</i>.
     *
     * @param show true-muestra el teclado; false-oculta el teclado
     */
    private fun toggleKeyboard(show: Boolean) {
        // The check is posted 50 ms later, which gives the layout time to update before it is
        // measured.
        val handler = Handler()
        handler.postDelayed({
            try {
                val r = Rect()

                val alertLayout = (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
                alertLayout.getWindowVisibleDisplayFrame(r)
                val screenHeight = alertLayout.rootView.height

                // The keyboard counts as open when more than 15% of the root view is below the
                // visible frame. With a root of 2000 px and a visible bottom of 1400, 600 > 300,
                // so it is open.
                val keypadHeight = screenHeight - r.bottom
                val keypadAbierto = keypadHeight > screenHeight * 0.15
                var mgr: InputMethodManager? = null

                try {
                    mgr = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                } catch (ignored: Exception) {
                }

                // The keyboard is only shown when it is closed and only hidden when it is open,
                // because toggleSoftInput flips its current state.
                if (show && !keypadAbierto) {
                    activity.window
                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                    mgr!!.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                } else if (!show && keypadAbierto) {
                    mgr!!.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
                }
            } catch (ignored: Exception) {
            }
        }, 50)
    }

    private fun isGooglePlayAvailable(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(activity)
        // Only ConnectionResult.SUCCESS gives true; every other status, resolvable or not, gives
        // false.
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                return false
            }
            return false
        }
        return true
    }

    /**
     * Elimina todos los archivos temporales creados para exportar.
     */
    private fun deleteTempFiles(){
        try {
            // When the folder does not exist, listFiles returns null; the loop then throws, the
            // catch swallows it, and nothing is deleted.
            for (myFile in File(activity.filesDir, "exportarTMP").listFiles()) {
                myFile.delete()
            }
        } catch (ignored: Exception) {}
    }

    companion object {
        private const val HTML = "html"
        private const val TXT = "txt"

        /**
         * Each tag start ends at "width:"; convertCheckboxes appends the size and the height part
         * to rebuild full tags.
         */
        private const val IMG_CHECK_NOTE_TEG_START = "<img src=\"Images/checkbox_check.png\" onclick=\"changeCheckboxState(this)\" class=\"customCheckbox\" style=\"width:"
        private const val IMG_UNCHECK_NOTE_TEG_START = "<img src=\"Images/checkbox_uncheck.png\" onclick=\"changeCheckboxState(this)\" class=\"customCheckbox\" style=\"width:"

        private const val IMG_STYLE_WIDTH_START = "<img src=\"Images/checkbox_check.png\" onclick=\"changeCheckboxState(this)\" class=\"customCheckbox\" style=\"width:"
        private const val IMG_STYLE_WIDTH_END = "<img src=\"Images/checkbox_uncheck.png\" onclick=\"changeCheckboxState(this)\" class=\"customCheckbox\" style=\"width:"
        private const val IMG_STYLE_HEIGHT_START = "; height: "

        private const val PIXEL = "px"

        /**
         * Exposes the private activity and result dialog to code outside this class that only
         * holds the exporter.
         */
        fun getActivity(exporter: NoteExporter) = exporter.activity

        fun getResultDialog(exporter: NoteExporter) = exporter.resultDialog

        /**
         * Gives exported html tables collapsed 2px grey borders, full width and left-aligned
         * padded cells.
         */
        private fun buildCss(): String{
            return """
            |table {
            |    border-collapse: collapse;
            |    width: 100%;
            |}
            |
            |td, th {
            |    border: 2px solid #dddddd;
            |    text-align: left;
            |    padding: 8px;
            |}""".trimMargin()
        }

        /**
         * Elimina el contenido de tipo html, devolviendo unicamente texto.
         * Si <i>incluyeBreaks</i> es true, se eliminan los saltos de linea '\n'.
         */
        private fun htmlToText(value: String, incluyeBreaks: Boolean): String {
            // FROM_HTML_MODE_LEGACY is used from Android N on; older versions use the one-argument
            // form. Both sides trim the result.
            val resultado = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY).toString()
            } else {
                Html.fromHtml(value).toString()
            }

            return if (incluyeBreaks) resultado.replace("\n", "").trim() else resultado.trim()
        }
    }
}
