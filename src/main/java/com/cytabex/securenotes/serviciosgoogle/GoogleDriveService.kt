package com.cytabex.securenotes.serviciosgoogle

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatDelegate
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.media.MediaHttpDownloader
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener
import com.google.api.client.googleapis.media.MediaHttpUploader
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.backup.activities.BackupManager
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils
import com.cytabex.securenotes.util2.DateFormatter
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.net.SocketTimeoutException
import java.util.Date
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.padding
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.selector
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

private const val TAG = "JSN_CtrlGoogleDrive"

/**
 * All Drive requests run on doAsync background threads, and every callback method is invoked on
 * the UI thread. The account must already be signed in with access to the Drive scope.
 */
class GoogleDriveService(private val contexto: Context, cuenta: GoogleSignInAccount) {
    private var driveService: Drive

    /** Crea la instacia al servicio de Google Drive */
    init {
        // The DRIVE_FILE scope only exposes files this app created or opened, so every list query
        // below sees only the app's own folders and backups, not the user's whole Drive.
        val credential = GoogleAccountCredential.usingOAuth2(contexto, setOf(DriveScopes.DRIVE_FILE))
        credential.selectedAccount = cuenta.account

        driveService = Drive.Builder(AndroidHttp.newCompatibleTransport(), GsonFactory(), credential)
                .setApplicationName(contexto.getString(R.string.app_name))
                .setRootUrl(rootUrl)
                .build()
    }

    companion object {
        /** The system property drive.rootUrl points the Drive clients at another server; by default, Drive's own. */
        val rootUrl: String get() = System.getProperty("drive.rootUrl") ?: Drive.DEFAULT_ROOT_URL
    }

    interface UploadCallback {
        fun onSuccess()
        fun onError(message: String?, hasInternet: Boolean)
        fun onCancel()
    }

    interface DownloadCallback {
        fun onSuccess()
        fun onDownloaded(path: String)
        fun onError(message: String?, hasInternet: Boolean, label: String)
        fun onCancel()

        companion object
    }

    /** Metodo para subir el archivo a Google Drive. Luego de subir el archivo se eliminan los anteriores si se habilito la opcion.
     * @param nombre nombre con el que se almacenara el archivo
     * @param rutaLocal ruta del archivo local que se va a subir
     * @param borrarAntiguos si es true se borran los archivos anteriores
     * @param numArchivosConservar un entero con la cantidad de archivos que se debe conservar, los mas nuevos
     * @param tipoMime tipo MIME del archivo
     * @param appPropValue valor que se guarda en las propiedades del archivo en Drive
     * @param modoSilencioso un boolean para indicar si se debe mostrar en pantalla el cuadro de progreso
     * @param callback es un interface que se ejecuta dependiendo que rumbo siga el metodo
     *
     */
    fun uploadFile(nombre: String, rutaLocal: String, borrarAntiguos: Boolean, numArchivosConservar: Int, tipoMime: String = "text/plain", appPropValue: Int, modoSilencioso: Boolean, callback: UploadCallback) {
        AppLog.info(TAG, "Inicia proceso para subir el archivo a Google Drive, modoSilencioso: $modoSilencioso", true)

        var progresoTxt: TextView? = null
        var dialog: DialogInterface? = null
        var cancelado = false

        /// Dialogo ///
        if (!modoSilencioso) { // Si no esta modo silencioso se muestra el dialogo con el estado de la carga
            dialog = contexto.alert {
                isCancelable = false
                customView {
                    verticalLayout {
                        padding = context.dip(10) // Padding all
                        progresoTxt = textView {
                            text = contexto.getString(R.string.subiendo_archivo)
                            gravity = Gravity.CENTER
                            topPadding = contexto.dip(10)
                        }
                        horizontalProgressBar {
                            isIndeterminate = true
                            topPadding = contexto.dip(10)
                        }
                    }
                }
                positiveButton(contexto.getString(R.string.cancelar)) {
                    callback.onCancel()
                    cancelado = true
                    AppLog.info(TAG, "El usuario cancela el proceso", true)
                }
            }.show()
        }
        /// Fin Dialogo ///

        contexto.doAsync { // Se ejecuta otro hilo para hacer el proceso
            var inputStream: FileInputStream? = null
            var inputReader: InputStreamReader? = null
            var bufferedReader: BufferedReader? = null
            try {
               // Lista los folders
                val fileList = driveService.files().list().setQ("mimeType='application/vnd.google-apps.folder'").setOrderBy("createdTime").execute()
                // Si no hay ningun folder se crea uno
                val folder = if (fileList.files.size == 0) {
                    val fileMetadata = File()
                            .setParents(listOf("root"))
                            .setMimeType("application/vnd.google-apps.folder")
                            .setName("Secure Notes")
                    driveService.files().create(fileMetadata).execute()
                } else
                    fileList.files[0] // De lo contrario se establece el primer folder encontrado

                // Metadatos para subir el archivo
                val appProperties = hashMapOf<String, String>()
                // restoreBackup reads this key back to show the value next to each version, so the
                // key must stay the same in both places.
                appProperties["datJSNGD"] = appPropValue.toString()

                // Parametros del archivo
                val metaDatosArchivo = File()
                        .setParents(listOf(folder.id))
                        .setMimeType(tipoMime)
                        .setName(nombre)
                        .setAppProperties(appProperties)
                        .setDescription(contexto.getString(R.string.descripcion_archivo_backup))

                // Se lee el archivo local
                val file = java.io.File(rutaLocal)
                inputStream = FileInputStream(file)
                inputReader = InputStreamReader(inputStream)
                bufferedReader = inputReader.buffered()
                // The whole file is read into memory as one string. ByteArrayContent.fromString
                // then sends it as UTF-8 bytes.
                val archivoJson = buildString {
                    append(bufferedReader.readText())
                }
                // Se crea el contenido del archivo
                val mediaContent = ByteArrayContent.fromString(tipoMime, archivoJson)
                val createFile = driveService.files().create(metaDatosArchivo, mediaContent)
                // The uploader requires chunk sizes that are multiples of 256 KiB. 1 MiB is 4 such
                // units.
                createFile.mediaHttpUploader.chunkSize = 1 * 1024 * 1024 // Tamanio de la parte del archivo que se enviara
                createFile.mediaHttpUploader.progressListener = object : MediaHttpUploaderProgressListener {
                    override fun progressChanged(uploader: MediaHttpUploader) {
                        contexto.runOnUiThread {
                            // progress runs from 0.0 to 1.0 and is truncated, so 0.456 shows as
                            // 45%.
                            val progreso = (uploader.progress * 100).toInt() // Porcentaje como entero
                            if (progreso > 0) // Si es cero no se muestra el progreso
                                progresoTxt?.text = "${contexto.getString(R.string.subiendo_archivo)} ($progreso%)"
                        }
                    }
                }
                // createdTime must be requested here because the success branch stores it. If
                // Drive omits it, the device time is used instead.
                val archivo = createFile.setFields("id, name, createdTime").execute()
                contexto.runOnUiThread { dialog?.dismiss() } // Se cierra el dialogo de la carga
                // Cancelling does not stop the transfer. The flag is only checked after the upload
                // finishes, and a cancelled upload is then deleted from Drive below.
                if (!cancelado)
                    contexto.runOnUiThread { // Se devuelve el control al hilo principal
                        callback.onSuccess()
                        AppLog.info(TAG,"El archivo se subio correctamente", true)
                        val fechaCarga = archivo.createdTime?.value ?: Date().time
                        App.saveSetting("fUcSnC8vNToGTNy", fechaCarga.toString())
                        BackupManager.refreshPending = true
                        if (borrarAntiguos)
                            // Deletion starts its own background thread, so onSuccess has already
                            // been delivered before any old backup is removed.
                            deleteOldBackups(folder.id, archivo.id, numArchivosConservar)
                    }
                else { // Si el usuario cancelo el proceso pero si se pudo subir a Drive el archivo, se borra el archivo
                    AppLog.info(TAG,"El archivo se subio correctamente, pero el usuario cancelo el proceso", true)
                    driveService.files().delete(archivo.id).execute()
                }
            } catch (e: Exception) {
                // After a cancel the caller has already received onCancel, so later failures are
                // not reported a second time.
                if (!cancelado) reportError(e, dialog, "Error al subir el archivo", callback)
            } finally {
                // Only the streams that were actually opened are closed. Any that stayed null
                // because an earlier step failed are skipped.
                inputStream?.close()
                inputReader?.close()
                bufferedReader?.close()
            }
        }
    }

    /** Metodo para restaurar el backup de Google Drive
     * @param rutaLocalAlmacenar es la ruta local donde se almacenara el archivo descargado
     * @param callback un interface con las opciones de salida del metodo
     */
    fun restoreBackup(rutaLocalAlmacenar: String, callback: DownloadCallback) {
        val messageDialog = contexto.indeterminateProgressDialog(contexto.getString(R.string.backup_cargando_lista_archivos))
        messageDialog.setCancelable(false)

        contexto.doAsync {
            try {
                // This search is not limited to the backup folder. It matches any visible file
                // whose name contains "jsn". Results are oldest first, so the last entry is the
                // newest backup. Every page of the answer is read.
                val fileList = listAllPages(driveService.files().list().setQ("name contains 'jsn'").setFields("nextPageToken, files(id, createdTime, size, appProperties)").setOrderBy("createdTime"))
                // With no backups, the loading dialog closes and onSuccess is called without
                // downloading anything.
                if (fileList.files.isEmpty()) {
                    contexto.runOnUiThread {
                        messageDialog.dismiss()
                        callback.onSuccess()
                    }
                    return@doAsync
                }

                // This is declared outside the UI block so the version selector can close the main
                // dialog once a choice is made.
                var dialog: DialogInterface? = null
                // Entries are added in the same order as fileList.files, so selector index i maps
                // to fileList.files[i].
                val versiones = arrayListOf<String>()
                for (file in fileList.files) {
                    val appPropValue = if (file.appProperties != null) file.appProperties["datJSNGD"] else contexto.getString(R.string.no_disponible_abreviado)
                    val tamanio = try {
                        // If size is missing or unreadable, the catch shows the "not available"
                        // text instead. Example: 1023 becomes "1023" bytes, and 1536 / 1024 = 1.5
                        // rounds to 2 KB.
                        val tamanioArchivo = file.getSize().toLong()
                        if (tamanioArchivo < 1024L) // 1024b = 1kb
                            contexto.getString(R.string.bytes, tamanioArchivo.toString())
                        else
                            contexto.getString(R.string.KB, Math.round(tamanioArchivo.toFloat() / 1024).toString())
                    } catch (e: Exception) {
                        contexto.getString(R.string.no_disponible_abreviado)
                    }
                    val formateado = contexto.getString(R.string.google_drive_detalles_archivo, DateFormatter.formatMediumDateTime(Date(file.createdTime.value)), appPropValue, tamanio)
                    versiones.add(formateado)
                }

                contexto.runOnUiThread {
                    messageDialog.dismiss()
                    dialog = contexto.alert {
                        customView {
                            scrollView {
                                verticalLayout {
                                    padding = context.dip(10) // Padding all
                                    // This flag is process-wide. It is enabled before the bar
                                    // background drawable is loaded below.
                                    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
                                    // Titulo
                                    textView {
                                        gravity = Gravity.CENTER
                                        textSize = 18f
                                        textColorResource = R.color.primaryText
                                        text = contexto.getString(R.string.seleccionar_version)
                                    }
                                    // Barra
                                    view {
                                        backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
                                        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.dip(2)).apply {
                                            topMargin = context.dip(5)
                                            bottomMargin = context.dip(5)
                                        }
                                    } // Fin barra
                                    // Mensaje
                                    textView {
                                        textColorResource = R.color.secondaryText
                                        text = contexto.getString(R.string.seleccionar_version_mensaje)
                                    }
                                    // Version mas reciente (por defecto)
                                    textView {
                                        textColorResource = R.color.colorPrimary
                                        setTypeface(null, Typeface.BOLD)
                                        // The list is never empty here because of the empty check
                                        // above. The last entry is the newest version, which is what
                                        // Continue downloads.
                                        text = versiones[versiones.size - 1]
                                    }
                                    // Otros enlaces
                                    textView {
                                        textColorResource = R.color.colorAccent
                                        setTypeface(null, Typeface.BOLD_ITALIC)
                                        text = contexto.getString(R.string.seleccionar_otra_version)
                                        setOnClickListener {
                                            // With a single version, the bold entry above already
                                            // shows it, so only a toast appears.
                                            if (versiones.size <= 1)
                                                ToastUtils.showText(contexto.getString(R.string.seleccionar_version_no_hay_mas), Toast.LENGTH_SHORT)
                                            else
                                                contexto.selector(contexto.getString(R.string.seleccionar_version), versiones) { _, i ->
                                                    dialog?.dismiss()
                                                    val archivoID = fileList.files[i].id
                                                    downloadFile(archivoID, rutaLocalAlmacenar, callback)
                                                }
                                        }
                                    }
                                }
                            }
                        }
                        positiveButton(R.string.continuar) {
                            // The default action downloads the newest file, the last one in the
                            // oldest-first list.
                            val archivoID = fileList.files[fileList.files.size - 1].id
                            downloadFile(archivoID, rutaLocalAlmacenar, callback)
                        }
                        negativeButton(R.string.cancelar) {
                            callback.onCancel()
                        }
                    }.show()
                }
            } catch (e: Exception) {
                // The "lista" label tells the callback that listing failed. The download path
                // passes "archivo".
                reportError(e, messageDialog, "Error al obtener la lista de archivos para descargar", callback, "lista")
            }
        }
    }

    /** Drive answers a list a page at a time: the files of every page, in one list */
    private fun listAllPages(consulta: Drive.Files.List): FileList {
        val fileList = consulta.execute()
        while (fileList.nextPageToken != null) {
            val pagina = consulta.setPageToken(fileList.nextPageToken).execute()
            fileList.files.addAll(pagina.files)
            fileList.nextPageToken = pagina.nextPageToken
        }
        return fileList
    }

    /** Borra archivos antiguos de google Drive
     * @param carpetaID el id de la carpeta en la que estan almacenados los archivos
     * @param archivoID a archivo que no se debe borrar(el mas reciente)
     * @param numArchivosConservar es la cantidad de archivos que se debe conservar
     */
    private fun deleteOldBackups(carpetaID: String, archivoID: String, numArchivosConservar: Int) {
        contexto.doAsync {
            try {
                // Sorted oldest first, so the lowest indices are the oldest backups in the folder.
                val fileList = listAllPages(driveService.files().list().setQ("'$carpetaID' in parents and name contains 'jsn'").setOrderBy("createdTime").setFields("nextPageToken, files(id, name, createdTime)"))

                // Example: 7 files and keep 5 gives 2, so indices 0 and 1 are deleted. A count at
                // or below the keep number gives zero or a negative value, and nothing is deleted.
                val cantidadEliminados = fileList.files.size - numArchivosConservar
                var borrados = 0
                for ((index, file) in fileList.files.withIndex()) {
                    // El archivo reciente no se borra
                    if (file.id != archivoID && index < cantidadEliminados) {
                        driveService.files().delete(file.id).execute()
                        borrados++
                    }
                }
                AppLog.info(TAG,"borrarArchivosAntiguos, total encontrados: ${fileList.files.size}, conservados: ${fileList.files.size - borrados}, eliminados $borrados", true)
            } catch (e: Exception) {
                // Failures while offline are dropped silently. No callback exists for this step in
                // either case.
                if (isNetworkAvailable()) {
                    AppLog.warn(TAG, "Error al borrar archivos antiguos: ${e.message}")
                    e.printStackTrace()
                    Crashlytics.logException(e)
                }
            }
        }
    }

    /** Descarga el archivo llamado por el id
     * @param archivoID es el identificador del archivo
     * @param rutaLocalAlmacenar es la ruta local donde se almacenara el archivo descargado
     * @param callback es un interface que se ejecuta dependiendo que rumbo siga el metodo
     */
    private fun downloadFile(archivoID: String, rutaLocalAlmacenar: String, callback: DownloadCallback) {
        var progresoTxt: TextView? = null
        var cancelado = false

        // The dialog cannot be dismissed by tapping outside or pressing back. The Cancel button is
        // the only way out.
        val dialog: DialogInterface = contexto.alert {
            isCancelable = false
            customView {
                verticalLayout {
                    padding = context.dip(10) // Padding all
                    progresoTxt = textView {
                        text = contexto.getString(R.string.descargando_archivo)
                        gravity = Gravity.CENTER
                        topPadding = contexto.dip(10)
                    }
                    horizontalProgressBar {
                        isIndeterminate = true
                        topPadding = contexto.dip(10)
                    }
                }
            }
            positiveButton(contexto.getString(R.string.cancelar)) {
                callback.onCancel()
                cancelado = true
                AppLog.info(TAG,"El usuario cancela el proceso", true)
            }
        }.show()

        contexto.doAsync {
            var fileOutputStream: FileOutputStream? = null
            try {
                val archivoRuta = java.io.File(rutaLocalAlmacenar)
                // Opening the stream creates or truncates the destination. Any previous content at
                // that path is gone even if the download later fails.
                fileOutputStream = FileOutputStream(archivoRuta)

                val downloadRequest = driveService.files().get(archivoID) // Define cual archivo se debe descargar
                downloadRequest.mediaHttpDownloader.chunkSize = 1*1024*1024 // Tamanio de la parte del archivo que se guardara del servidor de Google Drive en el dispositivo
                downloadRequest.mediaHttpDownloader.progressListener = object : MediaHttpDownloaderProgressListener {
                    override fun progressChanged(downloader: MediaHttpDownloader) {
                        contexto.runOnUiThread {
                            val progreso = (downloader.progress * 100).toInt()
                            if (progreso > 0) // Si es cero no se muestra el progreso
                                progresoTxt?.text = "${contexto.getString(R.string.descargando_archivo)} ($progreso%)"
                        }
                    }
                }
                // Cancelling does not interrupt this call. The file is fully written, and only the
                // callback is skipped afterwards.
                downloadRequest.executeMediaAndDownloadTo(fileOutputStream)
                contexto.runOnUiThread {
                    // When cancelled, the dialog was already closed by its button and onCancel was
                    // already called.
                    if (!cancelado) {
                        dialog.dismiss()
                        callback.onDownloaded(archivoRuta.absolutePath) // Se envia al metodo la ruta con el archivo descargado
                    } else { AppLog.info(TAG,"Archivo descargado, proceso cancelado por el usuario", true) }
                }
            } catch (e: Exception) {
                if (!cancelado) reportError(e, dialog, "Error al descargar el archivo", callback, "archivo")
            } finally {
                fileOutputStream?.close()
            }
        }
    }

    /** Reporta una falla
     * @param e es la excepcion que se capturo
     * @param message mensaje a mostrar en la consola
     * @param dialog dialogo que debe ser cerrado
     * @param callback es un interface que se ejecuta dependiendo que rumbo siga el metodo
     * @param label texto personalizado
     */
    private fun reportError(e: Exception, dialog: DialogInterface?, message: String, callback: Any, label: String? = null) {
        // A socket timeout counts as no internet even when a network is reported. In that case it
        // is logged as a warning and not sent to Crashlytics.
        var hasInternet = isNetworkAvailable()
        when (e) {
            is SocketTimeoutException -> { hasInternet = false; AppLog.warn(TAG, "java.net.SocketTimeoutException"); }
        }
        if (hasInternet) {
            AppLog.error(TAG, "$message: ${e.message}")
            e.printStackTrace()
            Crashlytics.logException(e)
        } else
            AppLog.warn(TAG, "$message, no hay internet: ${e.message}")

        contexto.runOnUiThread { // Se devuelve el control al hilo principal
            dialog?.dismiss() // Se cierra el dialogo de la carga
            // callback is typed Any and dispatched by interface. Any other type receives no
            // notification, and DownloadCallback callers must pass a non-null label or the !!
            // throws.
            if (callback is UploadCallback)
                callback.onError(e.localizedMessage, hasInternet)
            else if (callback is DownloadCallback)
                callback.onError(e.localizedMessage, hasInternet, label!!)
        }
    }

    /** Comprueba si existe acceso a internet */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = contexto.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // isConnectedOrConnecting is also true while a connection is still being set up. It does
        // not prove the server is reachable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

}
