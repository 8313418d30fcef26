/*
 * Stores rows through the note and config DAOs of the app's Room database and reads them back.
 * Every DAO call is sent to a worker thread by enSegundoPlano. Notes are encrypted with
 * App.contrasenaUsuario before insert and decrypted with whatever password is current when read,
 * and PrincipalState.lastDecryptionSucceeded records whether the last decryption worked. The tests
 * cover soft delete, reactivation, hard delete, and a config table that keeps a single user row.
 */
package com.cytabex.securenotes.basedatos

import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.activities.principal.PrincipalState
import com.cytabex.securenotes.basedatos.modelos.Usuario
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import kotlin.concurrent.thread

/** The Room database as App.onCreate opens it, through the hand-written DAOs. */
@RunWith(RobolectricTestRunner::class)
class BaseDatosTest {

    // Room refuses the main thread, as the app's own background tasks avoid it.
    private fun <T> enSegundoPlano(block: () -> T): T {
        var result: Result<T>? = null
        // runCatching holds any exception from the worker thread, and join waits for it to end, so
        // result is set before it is read.
        thread { result = runCatching(block) }.join()
        // getOrThrow rethrows the worker's failure on the test thread, where JUnit reports it.
        return result!!.getOrThrow()
    }

    /**
     * The second date, 2000 ms, is the one read back as the modification time. The last key is the
     * one passed to listaNotasRecyclerView when listing deleted notes.
     */
    private fun nuevaNota() = Nota(null, "Lista", "<p>pan</p>", Date(1000), Date(2000), Date(3000), null, "Casa", 0, 16,
        "v3IShKVmaW4e887", "fT7I5pNgFwQEcEC")

    @Test
    fun noteIsStoredEncryptedAndReadBack() {
        App.contrasenaUsuario = "contrasena1"
        val dao = App.baseDatos.getNotaDao()
        // insertNota returns the id of the new row.
        val id = enSegundoPlano { dao.insertNota(nuevaNota().encriptar()) }
        val guardada = enSegundoPlano { dao.getNotaById(id) }
        assertNotEquals("Lista", guardada.nombre)
        assertNotEquals("<p>pan</p>", guardada.contenido)
        // The dates are stored unencrypted, unlike the name and the content.
        assertEquals(Date(2000), guardada.fechaUltimaModificacion)

        // copy keeps guardada encrypted, so the same row can be decrypted again below under
        // another password.
        val nota = guardada.copy().desencriptar()
        assertEquals(listOf("Lista", "<p>pan</p>", "Casa"), listOf(nota.nombre, nota.contenido, nota.categoria))
        assertTrue(PrincipalState.lastDecryptionSucceeded)
        // The list rows decrypt the same way.
        assertEquals("Lista", enSegundoPlano { dao.listaNotasRecyclerView() }.single().decryptData().nombre)

        // Another password cannot read the note; the field shows the error text instead.
        App.contrasenaUsuario = "otra"
        // With the wrong password, decryption does not throw; it leaves the error string in each
        // field.
        assertEquals(App.instancia.getString(R.string.error_desencriptar), guardada.copy().desencriptar().categoria)
        assertFalse(PrincipalState.lastDecryptionSucceeded)
    }

    @Test
    fun softDeleteAndReactivation() {
        App.contrasenaUsuario = "contrasena1"
        val dao = App.baseDatos.getNotaDao()
        val id = enSegundoPlano { dao.insertNota(nuevaNota().encriptar()) }
        // Marks the note as deleted at 5000 ms instead of removing the row.
        enSegundoPlano { dao.desactivarNota(id, Date(5000)) }
        assertTrue(enSegundoPlano { dao.listaNotasRecyclerView() }.isEmpty())
        // With the key argument, the list returns deleted notes together with their deletion date.
        val eliminada = enSegundoPlano { dao.listaNotasRecyclerView("fT7I5pNgFwQEcEC") }.single()
        assertEquals(Date(5000), eliminada.fechaEliminacion)

        enSegundoPlano { dao.reactivarNota(id) }
        assertEquals(id, enSegundoPlano { dao.listaNotasRecyclerView() }.single().id)
        // deleteNotaById returns the number of rows it removed, which is 1 here.
        assertEquals(1, enSegundoPlano { dao.deleteNotaById(id) })
        assertTrue(enSegundoPlano { dao.getAllNotas() }.isEmpty())
    }

    @Test
    fun userIsOneEncryptedRow() {
        val dao = App.baseDatos.getConfigDao()
        enSegundoPlano { dao.insertConfig(Usuario("primera", "a@ejemplo.com").encryptData()) }
        enSegundoPlano { dao.insertConfig(Usuario("segunda", "b@ejemplo.com").encryptData()) }
        // The count is read with raw SQL to show that the second insert replaced the first instead
        // of adding a row.
        val filas = enSegundoPlano { App.baseDatos.query("SELECT COUNT(*) FROM u5h1vakQCBJsk34", null).use { it.moveToFirst(); it.getInt(0) } }
        assertEquals(1, filas)
        val usuario = enSegundoPlano { dao.getConfig() }
        assertNotNull(usuario)
        // The stored password is ciphertext. decryptData then changes the object in place.
        assertNotEquals("segunda", usuario!!.contrasena)
        usuario.decryptData()
        assertEquals(listOf("segunda", "b@ejemplo.com"), listOf(usuario.contrasena, usuario.correoElectronico))
    }
}
