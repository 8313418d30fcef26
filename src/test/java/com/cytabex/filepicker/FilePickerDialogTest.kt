/*
 * Builds a small tree under Robolectric's external storage, with one folder holding lunes.jsn plus
 * martes.jsn and notas.txt at the root, then opens the picker dialog there and checks three
 * things: what it lists, what it lists after a click into the folder, and the path the callback
 * receives after a file is picked and accepted.
 */
package com.cytabex.filepicker

import android.app.Activity
import android.os.Environment
import android.view.View
import android.widget.ListView
import com.cytabex.filepicker.callback.FilePickerCallback
import com.cytabex.filepicker.config.FilePickerConfig
import com.cytabex.filepicker.dialog.FilePickerDialog
import com.cytabex.securenotes.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The picker lists folders and the files with the wanted extension, and walks into and out of folders. */
@RunWith(RobolectricTestRunner::class)
class FilePickerDialogTest {

    @Test
    fun listaCarpetasYArchivosFiltradosYDevuelveElElegido() {
        val raiz = Environment.getExternalStorageDirectory()
        File(raiz, "copias").mkdirs()
        File(raiz, "copias/lunes.jsn").writeText("x")
        File(raiz, "notas.txt").writeText("x")
        File(raiz, "martes.jsn").writeText("x")
        // Root and starting folder are both the storage root, and jsn is the only accepted
        // extension.
        val config = FilePickerConfig().apply { root = raiz; offset = raiz; extensions = arrayOf("jsn") }
        var elegidos: Array<String>? = null
        val selector = FilePickerDialog(Robolectric.buildActivity(Activity::class.java).setup().get(), config)
        selector.setCallback(object : FilePickerCallback {
            override fun onFilesSelected(files: Array<String>?) { elegidos = files }
        })
        selector.show()
        val lista = selector.findViewById<ListView>(R.id.fpselLista)
        val nombres = { (0 until lista.adapter.count).map { lista.adapter.getItem(it) } }

        // The folder shows with a trailing slash, the extension filter leaves out notas.txt, and
        // the root offers no '..' entry.
        assertEquals(listOf("copias/", "martes.jsn"), nombres())
        // Position 0 is copias/, so this click enters that folder.
        lista.performItemClick(null, 0, 0)
        // Inside the folder, '..' heads the list.
        assertEquals(listOf("..", "lunes.jsn"), nombres())
        // Position 1 is lunes.jsn; the accept button then hands the picked files to the callback.
        lista.performItemClick(null, 1, 0)
        selector.findViewById<View>(R.id.fpselBtAceptar).performClick()
        // The callback gets absolute paths, not the names shown in the list.
        assertEquals(listOf(File(raiz, "copias/lunes.jsn").absolutePath), elegidos?.toList())
    }
}
