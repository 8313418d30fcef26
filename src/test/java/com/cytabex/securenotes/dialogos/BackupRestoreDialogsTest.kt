/*
 * Saves and restores local backup files through the BackupManager screen. Each test starts with a
 * registered user, two notes in two categories and the screen open. guardarCopia presses the save
 * button, grants the storage permission, names the file in the picker and waits for the success
 * message. restaurar presses the restore button, picks the file in the picker and types a
 * password. The file is a header followed by records separated by $, each one "ciphertext?vector"
 * holding a note's JSON encrypted with the password. Restore is checked in combine and replace
 * modes and with a wrong or blank password, a damaged file and a foreign file.
 */
package com.cytabex.securenotes.dialogos

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import com.cytabex.filepicker.dialog.FilePickerDialog
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.activities.CuentaTestUtil.enSegundoPlano
import com.cytabex.securenotes.activities.CuentaTestUtil.esperar
import com.cytabex.securenotes.activities.CuentaTestUtil.mensajeDialogo
import com.cytabex.securenotes.activities.CuentaTestUtil.pulsarDialogo
import com.cytabex.securenotes.activities.principal.NotasTestUtil.abrir
import com.cytabex.securenotes.activities.principal.NotasTestUtil.buscar
import com.cytabex.securenotes.activities.principal.NotasTestUtil.nota
import com.cytabex.securenotes.activities.principal.NotasTestUtil.usuarioRegistrado
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.backup.activities.BackupManager
import com.cytabex.securenotes.basedatos.modelos.Categoria
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import com.cytabex.securenotes.encriptacion.AesCipher
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Local backup and restore from the backup manager, through the file picker and the password dialog. */
@RunWith(RobolectricTestRunner::class)
class BackupRestoreDialogsTest {

    /**
     * Used both to decrypt the saved records and as the password typed in the restore dialog, so
     * the tests depend on it matching the password the copy was encrypted with.
     */
    private val contrasena = "Secreto#1"
    private lateinit var gestor: BackupManager

    private fun texto(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Before
    fun antes() {
        usuarioRegistrado()
        nota("Compra", "Casa", creada = 1, modificada = 2, accedida = 3)
        nota("Idea", "Trabajo", creada = 2, modificada = 3, accedida = 4)
        // Kept equal to the two notes stored above. The restore tests check that it becomes 4 or
        // stays 2.
        BackupManager.noteCount = 2
        gestor = abrir(BackupManager::class.java).get()
    }

    /**
     * Calls the permission callback directly, as if the user had granted it. Request code 0 is the
     * save path and 1 the restore path.
     */
    private fun permisoConcedido(codigo: Int) = gestor.onRequestPermissionsResult(codigo,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))

    private fun selector() = ShadowDialog.getLatestDialog() as FilePickerDialog

    /**
     * Turns a failure while reading the dialog message into null, so esperar can keep polling
     * until the message appears.
     */
    private fun mensaje() = runCatching { mensajeDialogo() }.getOrNull()

    /** "Save a local copy", named in the picker; returns the written file. */
    private fun guardarCopia(nombre: String): File {
        gestor.findViewById<View>(R.id.backmTvGuardarCopiaLocal).performClick()
        permisoConcedido(0)
        selector().findViewById<EditText>(R.id.fpselEtNombre).setText(nombre)
        selector().findViewById<View>(R.id.fpselBtAceptar).performClick()
        // Runs main-looper tasks that fall due within the next 150 ms before polling for the
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        esperar { mensaje() == texto(R.string.mensaje_generar_backup_correcto) }
        // Dismisses the success dialog, so later dialogs are the latest ones.
        pulsarDialogo()
        // The copy lands in the external storage root with the .jsn extension added to the given
        // name.
        return File(Environment.getExternalStorageDirectory(), "$nombre.jsn")
    }

    /** "Restore a local copy": picks the file and types the password; returns the password dialog. */
    private fun restaurar(archivo: File, clave: String): AlertDialog {
        gestor.findViewById<View>(R.id.backmTvRestaurarCopiaLocal).performClick()
        permisoConcedido(1)
        val lista = selector().findViewById<ListView>(R.id.fpselLista)
        // Clicks the row whose adapter item equals the file name; first throws if no row matches.
        lista.performItemClick(null, (0 until lista.adapter.count).first { lista.adapter.getItem(it) == archivo.name }, 0)
        selector().findViewById<View>(R.id.fpselBtAceptar).performClick()
        val dialogo = ShadowDialog.getLatestDialog() as AlertDialog
        // The password field is found by walking the dialog's view tree.
        buscar(dialogo.window!!.decorView, TextInputEditText::class.java)!!.setText(clave)
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return dialogo
    }

    /**
     * Restore modes are told apart by content description, not by visible text.
     */
    private fun opcion(nombre: String): RadioButton? = ShadowDialog.getLatestDialog()?.window?.decorView?.let { raiz ->
        buscar(raiz, RadioButton::class.java) { it.contentDescription == nombre }
    }

    /** Confirms the restore mode and waits for the success toast. */
    private fun confirmarModo(nombre: String) {
        // The mode choice appears only after the password has been checked, so the test waits for
        // it.
        esperar { opcion(nombre) != null }
        opcion(nombre)!!.performClick()
        pulsarDialogo()
        esperar { ShadowToast.getTextOfLatestToast() == texto(R.string.restauracion_exitosa) }
    }

    /**
     * Reads every note and decrypts it with the current password.
     */
    private fun notasGuardadas(): List<Nota> = enSegundoPlano { App.baseDatos.getNotaDao().getAllNotas().map { it.desencriptar() } }

    private fun categorias(): Set<String> = enSegundoPlano { App.baseDatos.getCategoriaDao().getAllEntries().map { it.decryptData().nombre }.toSet() }

    private fun errorContrasena(dialogo: AlertDialog) = buscar(dialogo.window!!.decorView, TextInputLayout::class.java)!!.error?.toString()

    @Test
    fun copiaLocalGuardaLaCabeceraYUnRegistroCifradoPorNota() {
        val contenido = guardarCopia("copia").readText()

        val cabecera = "JSN0000000002000000000002\$\n\n${texto(R.string.mensaje_archivos_copia_seguridad)}\n\n\$"
        assertTrue(contenido.startsWith(cabecera))
        // The file ends with $, so splitting leaves two records followed by one empty string.
        val registros = contenido.removePrefix(cabecera).split("$")
        assertEquals(listOf(""), registros.drop(2))
        val notas = registros.take(2).map {
            // Each record splits at ? into ciphertext and initialization vector.
            val (cifrado, vector) = it.split("?")
            Gson().fromJson(AesCipher.decryptWithVector(contrasena, cifrado, vector), JsonObject::class.java)
        }
        assertEquals(listOf("Compra", "Idea"), notas.map { it["nombre"].asString }.sorted())
        assertEquals(listOf("Casa", "Trabajo"), notas.map { it["categoria"].asString }.sorted())
        assertEquals("<p>Texto de Compra</p>", notas.first { it["nombre"].asString == "Compra" }["contenido"].asString)
        for (nota in notas) {
            // These fields are left out of each record, so a restore cannot carry ids, state or
            // vectors over.
            for (campo in listOf("id", "activa", "temporal", "fechaEliminacion", "vectorInicializacion")) assertFalse(nota.has(campo))
        }
    }

    @Test
    fun restaurarCombinandoAnadeLasNotasDeLaCopiaTalComoSeGuardaron() {
        val archivo = guardarCopia("copia")
        val originales = notasGuardadas()

        restaurar(archivo, contrasena)
        confirmarModo("rbCombinar")

        val todas = notasGuardadas()
        assertEquals(4, todas.size)
        // Ids and vectors are cleared before comparing, because restored notes get new ones.
        val sinId = { n: Nota -> n.copy(id = null, vectorInicializacion = null) }
        // Removing the original notes leaves the restored ones, which must equal the originals in
        // every other field.
        assertEquals(originales.map(sinId).sortedBy { it.nombre }, (todas - originales.toSet()).map(sinId).sortedBy { it.nombre })
        assertEquals(setOf("Casa", "Trabajo"), categorias())
        assertEquals(4, BackupManager.noteCount)
        // Signals the main list to reload.
        assertTrue(Principal.recargarNotas)
    }

    @Test
    fun restaurarReemplazandoDejaSoloLasNotasYCategoriasDeLaCopia() {
        val archivo = guardarCopia("copia")
        nota("Nueva", "Otra", creada = 5, modificada = 5, accedida = 5)
        // This note and category are added after the copy was made, so replace mode has to remove
        // them.
        enSegundoPlano { App.baseDatos.getCategoriaDao().insertEntry(Categoria("Otra").encryptData()) }

        restaurar(archivo, contrasena)
        confirmarModo("rbRemplazar")

        assertEquals(listOf("Compra", "Idea"), notasGuardadas().map { it.nombre }.sorted())
        assertEquals(setOf("Casa", "Trabajo"), categorias())
        assertEquals(2, BackupManager.noteCount)
    }

    @Test
    fun contrasenaIncorrectaSeMarcaEnElCampoYNoRestauraNada() {
        val dialogo = restaurar(guardarCopia("copia"), "Otra#2")
        // A wrong password shows as an error on the input layout, and the dialog stays open for
        // another try.
        esperar { errorContrasena(dialogo) == texto(R.string.contrasena_incorrecta) }
        assertTrue(dialogo.isShowing)
        assertEquals(2, notasGuardadas().size)
    }

    @Test
    fun contrasenaVaciaSePide() {
        val dialogo = restaurar(guardarCopia("copia"), "  ")
        // Two spaces count as no password, and the error appears without waiting.
        assertEquals(texto(R.string.restauracion_contrasena_requerida), errorContrasena(dialogo))
        assertTrue(dialogo.isShowing)
    }

    @Test
    fun archivoDanadoSeAvisa() {
        val archivo = File(Environment.getExternalStorageDirectory(), "danada.jsn")
        // The header is well formed but its one record has no ? separator.
        archivo.writeText("JSN0000000002000000000001\$\n\naviso\n\n\$registroSinVector\$")
        restaurar(archivo, contrasena)
        esperar { mensaje() == texto(R.string.archivo_danado) }
        assertEquals(2, notasGuardadas().size)
    }

    @Test
    fun archivoAjenoSeRechazaComoNoCompatible() {
        val archivo = File(Environment.getExternalStorageDirectory(), "lista.jsn")
        // Text with no backup header at all.
        archivo.writeText("Lista de la compra: pan, leche y huevos")
        restaurar(archivo, contrasena)
        esperar { mensaje() == texto(R.string.archivo_no_compatible) }
        assertEquals(2, notasGuardadas().size)
    }
}
