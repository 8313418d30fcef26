/*
 * Builds its views once in init, where the config also decides whether the name field shows and
 * what it starts with. show picks the root and the first folder. abrir fills entradas and the
 * adapter's row names in the same order, elegir acts on a tapped row by that position, and aceptar
 * builds one absolute path and passes it to the callback after dismissing. Without setCallback an
 * accepted path goes nowhere. The config is read again in show, abrir and aceptar, so changes made
 * to it between those calls take effect.
 */
package com.cytabex.filepicker.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.cytabex.filepicker.b.ToastHelper
import com.cytabex.filepicker.callback.FilePickerCallback
import com.cytabex.filepicker.config.FilePickerConfig
import com.cytabex.securenotes.R
import java.io.File

/**
 * Diálogo que lista las carpetas y los archivos (filtrados por extensión) bajo la carpeta raíz.
 * En modo guardar el usuario escribe el nombre y se devuelve la ruta completa con la extensión;
 * en modo abrir se devuelve el archivo elegido.
 */
class FilePickerDialog(context: Context, private val config: FilePickerConfig) : Dialog(context) {

    private val tvTitulo: TextView
    private val tvRuta: TextView
    private val lista: ListView
    private val etNombre: EditText
    private val btAceptar: Button
    /**
     * Kept index for index with the adapter's rows: row i shows entradas[i], which is how the
     * click listener turns a position back into a File.
     */
    private val entradas = ArrayList<File>()
    private val adaptador: ArrayAdapter<String>
    private var callback: FilePickerCallback? = null
    /**
     * Cleared by every abrir, so a file marked in one folder is never accepted after moving to
     * another.
     */
    private var seleccionado: File? = null
    private lateinit var raiz: File
    private lateinit var carpetaActual: File

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialogo_selector_archivos)
        tvTitulo = findViewById(R.id.fpselTvTitulo)
        tvRuta = findViewById(R.id.fpselTvRuta)
        lista = findViewById(R.id.fpselLista)
        etNombre = findViewById(R.id.fpselEtNombre)
        btAceptar = findViewById(R.id.fpselBtAceptar)
        // Single-choice rows, so setItemChecked in elegir shows a radio mark on the chosen file.
        adaptador = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, ArrayList<String>())
        lista.adapter = adaptador
        lista.emptyView = findViewById(R.id.fpselTvVacio)
        etNombre.visibility = if (config.saveMode) View.VISIBLE else View.GONE
        etNombre.setText(config.newFileName)
        lista.setOnItemClickListener { _, _, posicion, _ -> elegir(entradas[posicion], posicion) }
        findViewById<Button>(R.id.fpselBtCancelar).setOnClickListener { dismiss() }
        btAceptar.setOnClickListener { aceptar() }
    }

    override fun setTitle(title: CharSequence?) {
        tvTitulo.text = title
    }

    fun setPositiveButtonText(texto: String) {
        btAceptar.text = texto
    }

    fun setCallback(callback: FilePickerCallback) {
        this.callback = callback
    }

    override fun show() {
        // Only root's readability is checked; errorDir is used as given.
        raiz = if (config.root.canRead()) config.root else config.errorDir
        // Se abre en offset cuando está dentro de la raíz; si no, en la raíz.
        val inicio = config.offset
        // Example: with raiz /storage and offset /storage/docs the dialog opens in docs; an offset
        // of /mnt, or one that is not a readable folder, opens raiz.
        abrir(if (inicio.isDirectory && inicio.canRead() && inicio.absolutePath.startsWith(raiz.absolutePath)) inicio else raiz)
        super.show()
    }

    /**
     * An empty extensions array, or any empty entry in it, accepts every file; otherwise the match
     * ignores case, so ["txt"] accepts "a.TXT" and rejects "a.md".
     */
    private fun aceptada(archivo: File) = config.extensions.isEmpty() ||
            config.extensions.any { it.isEmpty() || archivo.extension.equals(it, ignoreCase = true) }

    private fun abrir(carpeta: File) {
        carpetaActual = carpeta
        seleccionado = null
        lista.clearChoices()
        // An unreadable folder gives null from listFiles and is shown as empty. Sorting puts
        // folders first, then compares names in lower case, so [b.txt, A/, a.txt] becomes A/,
        // a.txt, b.txt.
        val hijos = (carpeta.listFiles() ?: arrayOf())
                .filter { (config.showHidden || !it.isHidden) && (it.isDirectory || aceptada(it)) }
                .sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() }))
        entradas.clear()
        val nombres = ArrayList<String>()
        // La primera entrada sube a la carpeta superior mientras no se esté en la raíz.
        val superior = carpeta.parentFile
        // Paths are compared as absolute strings, so the ".." row never appears in the root and
        // navigation cannot climb above it.
        if (carpeta.absolutePath != raiz.absolutePath && superior != null) {
            entradas.add(superior)
            nombres.add("..")
        }
        for (hijo in hijos) {
            entradas.add(hijo)
            nombres.add(if (hijo.isDirectory) "${hijo.name}/" else hijo.name)
        }
        tvRuta.text = carpeta.absolutePath
        adaptador.clear()
        adaptador.addAll(nombres)
    }

    private fun elegir(archivo: File, posicion: Int) {
        when {
            archivo.isDirectory -> abrir(archivo)
            config.saveMode -> etNombre.setText(archivo.nameWithoutExtension)
            else -> {
                seleccionado = archivo
                lista.setItemChecked(posicion, true)
            }
        }
    }

    private fun aceptar() {
        val ruta: String
        if (config.saveMode) {
            val nombre = etNombre.text.toString().trim()
            if (nombre.isEmpty()) {
                etNombre.error = context.getString(R.string.fp_nombre_requerido)
                return
            }
            // Only the first non-empty extension is added, unless the name already ends with it in
            // any case. With ["txt","md"], "nota" gives "nota.txt" and "nota.TXT" stays as typed;
            // with no extensions the name is used unchanged.
            val extension = config.extensions.firstOrNull { it.isNotEmpty() }
            val archivo = if (extension == null || nombre.endsWith(".$extension", ignoreCase = true)) nombre else "$nombre.$extension"
            ruta = File(carpetaActual, archivo).absolutePath
        } else {
            val archivo = seleccionado
            if (archivo == null) {
                ToastHelper(context).showMessage(R.string.fp_seleccione_archivo, 2)
                return
            }
            ruta = archivo.absolutePath
        }
        // The dialog is closed before the callback runs, so the callback may open another dialog.
        dismiss()
        callback?.onFilesSelected(arrayOf(ruta))
    }
}
