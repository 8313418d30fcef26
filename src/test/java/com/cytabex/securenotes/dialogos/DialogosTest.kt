/*
 * Opens the sort, settings and note information dialogs from Principal and reads them through
 * their view trees. Sorting is checked for every criterion, for the direction each one offers, for
 * the values saved to settings and for cancel. Settings are checked on six switches: what they
 * show, what they store, the App flags they change and the window's FLAG_SECURE. The information
 * dialog is checked for its date lines and for word and character counts on sample HTML.
 */
package com.cytabex.securenotes.dialogos

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds.ViewIds
import com.cytabex.securenotes.activities.CuentaTestUtil.esperar
import com.cytabex.securenotes.activities.CuentaTestUtil.pulsarDialogo
import com.cytabex.securenotes.activities.principal.NotasTestUtil.NO
import com.cytabex.securenotes.activities.principal.NotasTestUtil.SI
import com.cytabex.securenotes.activities.principal.NotasTestUtil.abrir
import com.cytabex.securenotes.activities.principal.NotasTestUtil.buscar
import com.cytabex.securenotes.activities.principal.NotasTestUtil.fila
import com.cytabex.securenotes.activities.principal.NotasTestUtil.nota
import com.cytabex.securenotes.activities.principal.NotasTestUtil.pulsarTexto
import com.cytabex.securenotes.activities.principal.NotasTestUtil.ultimaVentana
import com.cytabex.securenotes.activities.principal.NotasTestUtil.usuarioRegistrado
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.util2.DateFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** The sort, settings and note info dialogs, opened from the main screen as the user opens them. */
@RunWith(RobolectricTestRunner::class)
class DialogosTest {

    private lateinit var principal: Principal
    /**
     * The root view of the most recently shown dialog.
     */
    private fun dialogo(): View = ShadowDialog.getLatestDialog().window!!.decorView
    /**
     * Finds a radio button by its visible text; !! fails the test when none matches.
     */
    private fun radio(texto: Int) = buscar(dialogo(), RadioButton::class.java) { it.text == principal.getString(texto) }!!
    private fun textos(): List<String> {
        val todos = mutableListOf<String>()
        fun recorrer(v: View) {
            // Switch and RadioButton extend Button, so they are left out along with dialog
            // buttons. Hidden and empty texts are skipped too. Texts are collected in depth-first
            // view order.
            if (v is TextView && v !is android.widget.Button && v.isShown && v.text.isNotEmpty()) todos.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) recorrer(v.getChildAt(i))
        }
        recorrer(dialogo())
        return todos
    }

    private fun iniciar() {
        principal = abrir(Principal::class.java).get()
        // Waits until the loading spinner is gone, so the list and menu are ready.
        esperar { principal.findViewById<View>(R.id.conPBCargando).visibility == View.GONE }
    }

    private fun menuLateral(id: Int) {
        // Fires the menu item as if it were tapped; idling the looper runs the posted work that
        // shows the dialog.
        principal.findViewById<NavigationView>(R.id.prinNavHeaderMenu).menu.performIdentifierAction(id, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun ordenarGuardaCadaCriterioYDireccionYLosMuestraAlVolver() {
        // Starts with creation date and oldest to newest selected, as the two asserts below check.
        usuarioRegistrado(criterio = "mOfCpCUvIGHkoAO", modo = "mDwt92MFmECdqPu")
        iniciar()
        menuLateral(R.id.menOrdenarPor)
        assertTrue(radio(R.string.fecha_creacion).isChecked)
        assertTrue(radio(R.string.atiguas_a_recientes).isChecked)

        val criterios = mapOf(R.string.nombre to "mOneie9Iw21JTm4l", R.string.categoria to "mOcdw3GGy0zSANq",
                R.string.fecha_creacion to "mOfCpCUvIGHkoAO", R.string.fecha_modificacion to "mOfMAgHhqOAKMNw",
                R.string.fecha_ultimo_acceso to "mOfUaQ7RRcRyHWN")
        for ((texto, valor) in criterios) {
            radio(texto).performClick()
            // Name and category offer ascending, while date criteria offer newest to oldest. Both
            // labels store the same direction value, as the assert below shows.
            val fecha = valor != "mOneie9Iw21JTm4l" && valor != "mOcdw3GGy0zSANq"
            radio(if (fecha) R.string.recientes_a_antiguas else R.string.ascendente).performClick()
            pulsarDialogo(DialogInterface.BUTTON_POSITIVE)
            assertEquals(valor, App.loadSetting("mOSo3a9vGIll5tl"))
            assertEquals("mAlHimhU46FAG5c", App.loadSetting("tOV0qtkjh6k3CAV"))
            menuLateral(R.id.menOrdenarPor)
            // Reopening the dialog shows the criterion that was just saved.
            assertTrue(radio(texto).isChecked)
        }
        // The map keeps insertion order, so the loop ends on last access. Only the direction
        // changes here, back to the starting value.
        radio(R.string.atiguas_a_recientes).performClick()
        pulsarDialogo(DialogInterface.BUTTON_POSITIVE)
        assertEquals("mDwt92MFmECdqPu", App.loadSetting("tOV0qtkjh6k3CAV"))

        // Cancel keeps what was stored.
        menuLateral(R.id.menOrdenarPor)
        radio(R.string.nombre).performClick()
        radio(R.string.ascendente).performClick()
        pulsarDialogo(DialogInterface.BUTTON_NEGATIVE)
        // Cancel leaves last access and the restored direction untouched.
        assertEquals("mOfUaQ7RRcRyHWN", App.loadSetting("mOSo3a9vGIll5tl"))
        assertEquals("mDwt92MFmECdqPu", App.loadSetting("tOV0qtkjh6k3CAV"))
    }

    @Test
    fun informacionDeLaNotaCuentaPalabrasYCaracteresYMuestraLasTresFechas() {
        usuarioRegistrado()
        // Dates are given in days since the epoch: creada = 10 is 10 × 86,400,000 ms. The empty
        // category is dropped by textos, so it never appears.
        nota("Lista", "", creada = 10, modificada = 20, accedida = 30)
        iniciar()
        val lista = principal.findViewById<RecyclerView>(R.id.conRVLista)
        fila(lista, ViewIds.elnTvNombreNota, "Lista").findViewById<View>(ViewIds.elnBtMas).performClick()
        // Picks Información from the row's popup menu.
        pulsarTexto(ultimaVentana(), principal.getString(R.string.informacion))
        esperar { ShadowDialog.getLatestDialog() != null }

        val dia = 86_400_000L
        // The helper's content is "Texto de <name>", as the backup test shows for Compra. For
        // Lista that is 3 words, 5 + 2 + 5 = 12 letters, and 14 characters with the two spaces.
        assertEquals(listOf("Lista",
                DateFormatter.formatMediumDateShortTime(Date(10 * dia)),
                DateFormatter.formatMediumDateShortTime(Date(20 * dia)),
                DateFormatter.formatMediumDateShortTime(Date(30 * dia)),
                principal.getString(R.string.palabras, "3"),
                principal.getString(R.string.caracteres_sin_espacios, "12"),
                principal.getString(R.string.caracteres_con_espacios, "14")), textos())
    }

    @Test
    fun conteoIgnoraImagenesSaltosYEspaciosDuros() {
        val actividad = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Worked count: uno, dos and tres make 3 words and 3 + 3 + 4 = 10 characters. The two
        // &nbsp; add one space each, giving 12, while the image and the <br> tags add nothing.
        NoteInfoDialog().show(actividad, "<p>uno&nbsp;&nbsp;dos</p><img src=\"x.png\"><br>tres<br><br>", false)
        val visibles = textos()
        assertEquals(listOf(actividad.getString(R.string.informacion),
                actividad.getString(R.string.palabras, "3"),
                actividad.getString(R.string.caracteres_sin_espacios, "10"),
                actividad.getString(R.string.caracteres_con_espacios, "12")), visibles)

        NoteInfoDialog().show(actividad, "<img src=\"x.png\">", false)
        // With only an image, both counts are zero. Index 1 is the word line and index 3 the
        // character-with-spaces line.
        assertEquals(actividad.getString(R.string.palabras, "0"), textos()[1])
        assertEquals(actividad.getString(R.string.caracteres_con_espacios, "0"), textos()[3])
    }

    @Test
    fun ajustesGuardanLosSeisInterruptoresYLosAplican() {
        usuarioRegistrado()
        App.fingerprintHardwareDetected = true
        App.fingerprintCipherReady = true
        // The first switch's key is not stored, yet its switch shows on.
        val iniciales = mapOf("gNaNt663HvqMoSn" to SI, "pBaFcCbsns2VveQ" to NO, "hDhbZ2AJmrppBvp" to NO,
                "mCaRb21BbDjIw6b" to NO, "mBeV4bnPKUa2ScS" to SI)
        iniciales.forEach { (clave, valor) -> App.saveSetting(clave, valor) }
        iniciar()
        // Kotlin's infix and binds tighter than !=, so this tests the masked flag against zero. It
        // starts true because screenshots are off.
        val seguro = { principal.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0 }
        assertTrue(seguro())

        // Each row is named by its content description; its switch is inside it.
        val filas = listOf("switchSiempreContrasena" to "sScX5BsxNeYjm5w", "switchGuardarNotasAuto" to "gNaNt663HvqMoSn",
                "switchBotonPatron" to "pBaFcCbsns2VveQ", "switchHuellaDigital" to "hDhbZ2AJmrppBvp",
                "switchCapturaEnAppsRecientes" to "mCaRb21BbDjIw6b", "switchBotonVisor" to "mBeV4bnPKUa2ScS")
        fun fila(nombre: String) = buscar(dialogo(), LinearLayout::class.java) { it.contentDescription == nombre }!!
        fun interruptor(nombre: String) = buscar(fila(nombre), Switch::class.java)!!

        menuLateral(R.id.menAjustes)
        // Switch states in the order of filas.
        assertEquals(listOf(true, true, false, false, false, true), filas.map { interruptor(it.first).isChecked })
        // Drawn at full alpha while the first switch is on.
        assertEquals(1f, fila("switchBotonPatron").alpha)
        filas.forEach { interruptor(it.first).performClick() }
        // After every switch has been toggled, the fingerprint row is dimmed to 0.4.
        assertEquals(.4f, fila("switchHuellaDigital").alpha)
        pulsarDialogo(DialogInterface.BUTTON_POSITIVE)

        // Each stored value is flipped. The unset first key is now stored as NO.
        assertEquals(listOf(NO, NO, SI, SI, SI, NO), filas.map { App.loadSetting(it.second) })
        assertFalse(App.alwaysAskPassword)
        assertTrue(App.fingerprintUnlockEnabled)
        assertTrue(App.screenCapturesAllowed)
        // Allowing screenshots clears FLAG_SECURE on the open window immediately.
        assertFalse(seguro())
        assertEquals(principal.getString(R.string.ajustes_guardados), ShadowToast.getTextOfLatestToast())

        // Reopened, it shows what was saved; turning the pattern and screenshots off applies too.
        menuLateral(R.id.menAjustes)
        assertEquals(listOf(false, false, true, true, true, false), filas.map { interruptor(it.first).isChecked })
        assertEquals(.4f, fila("switchBotonPatron").alpha)
        interruptor("switchSiempreContrasena").performClick()
        interruptor("switchBotonPatron").performClick()
        interruptor("switchCapturaEnAppsRecientes").performClick()
        pulsarDialogo(DialogInterface.BUTTON_POSITIVE)
        assertEquals(SI, App.loadSetting("sScX5BsxNeYjm5w"))
        // Turning always-ask back on keeps the current session unlocked.
        assertTrue(App.alwaysAskPassword && App.sessionUnlocked)
        // Turning the pattern off also writes this separate setting.
        assertEquals("mCOOUMRn9Nm2SCv", App.loadSetting("mPaymIeF6OD8uo0"))
        assertFalse(App.screenCapturesAllowed)
        assertTrue(seguro())

        // Cancel writes nothing.
        menuLateral(R.id.menAjustes)
        interruptor("switchGuardarNotasAuto").performClick()
        pulsarDialogo(DialogInterface.BUTTON_NEGATIVE)
        // The value saved before the cancelled change is still there.
        assertEquals(NO, App.loadSetting("gNaNt663HvqMoSn"))
    }
}
