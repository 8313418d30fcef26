package com.cytabex.securenotes.activities

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.design.widget.FloatingActionButton
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.cytabex.richeditor.RichEditorFragment
import com.cytabex.richeditor.TextCallback
import com.cytabex.securenotes.App
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.adapter.CategoryAdapter
import com.cytabex.securenotes.adapter.MenuWindowAdapter
import com.cytabex.securenotes.basedatos.modelos.Categoria
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import com.cytabex.securenotes.facturacionintegrada.activities.ComprarSuscripcion
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import kotlin.concurrent.timer
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.dip
import org.jetbrains.anko.setRightPadding

/**
 * Activitat d'edició de les notes.
 *
 * @see RichEditorFragment
 */
class EditorNotas : SecureActivity(), TextCallback, CategoryAdapter.OnCategoryClickListener, MenuWindowAdapter.OnMenuItemSelectedListener {

    private var cambiosEnNota = false

    private var desactivarGuardado = false
    private var mostrarFabFlotando = false

    private var enModoAccion = false

    /** Valor de [desProcesando] en obrir la cerca */
    private var bloqueado: Boolean  = false
    /** Valor de [mostrarFabFlotando] en obrir la cerca */
    private var editing: Boolean = false

    private var desProcesando = false
    private var autoSaveTask: Timer? = null

    private var mrRichEditorFragment = RichEditorFragment()
    private var mostrando = false

    private var mostrarFabConfirmar = false

    private var helpShown = false

    private var currentSearchResults = false

    private var mNota: Nota? = null

    private lateinit var mContext: Context

    private var refresh: Timer? = null

    private var saveTempTimer: Timer? = null

    private var confirmedAutoSave = false

    companion object {
        private var editable: Boolean = false
        fun setEditable(editable: Boolean) {
            this.editable = editable
        }

        var altCounter: Int = 0

        var mode: Int = 2

        /**
         * 30000 ms, which is 30 s, used as both the first delay and the period of the temp-save
         * timer.
         */
        private var autoSaveTempValue = 30000L

        /**
         * Lives in the companion, so every EditorNotas instance shares this one list.
         */
        val selectedIds: ArrayList<Long> = arrayListOf()
    }

    /**
     * Only one timer is ever created. Later calls do nothing while saveTempTimer is non-null.
     */
    private fun startTempSaveTimer() {
        if(saveTempTimer == null) {
            // The timer runs on a non-daemon thread. The first copy is written 30 s after start,
            // then every 30 s.
            saveTempTimer = timer("enTemporizadorGuardatNotaTemporal", false, autoSaveTempValue, autoSaveTempValue) {
                saveTempNote()
            }
        }
    }

    /**
     * Desa en segon pla una còpia temporal de la nota que s'està editant i
     * guarda en la configuració si hi ha contingut temporal a restaurar.
     */
    private fun saveTempNote() {
        doAsync() {
            try {
                // Set only on the first save and reused as the creation date, so every temp copy
                // carries that first save time.
                if (this@EditorNotas.lastTempSavedDate == null) this@EditorNotas.lastTempSavedDate =
                        Date()
                // The copy always has id -1, whether or not mNota is set.
                val idNota2: Long? = -1L
                val textNota2 =
                        findViewById<EditText>(R.id.editorEtNombreNota).text.toString()
                        .trim()
                val tituloNota2 = textNota2
                val textoNota2 =
                        this@EditorNotas.mrRichEditorFragment.mEditor.html
                val fechaCreacion2 = this@EditorNotas.lastTempSavedDate!!
                val fechaEdicion2 = Date()
                val fechaMostrar2 = Date()
                val categoria2 = Categoria.capitalizeName(
                        findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).text.toString()
                )
                val idColor2 = this@EditorNotas.mrRichEditorFragment.mEditor.backgroundColor
                val textSize2 =
                        this@EditorNotas.mrRichEditorFragment.mEditor.geteditorFontSize()
                val urlNota2 = null
                val notaGemela2: Long? = null
                val lockStatus = "v3IShKVmaW4e887"
                val lockType = "v3IShKVmaW4e887"
                val nota = Nota(idNota2,
                                tituloNota2,
                                textoNota2,
                                fechaCreacion2,
                                fechaEdicion2,
                                fechaMostrar2,
                                urlNota2,
                                categoria2,
                                idColor2,
                                textSize2, lockStatus, lockType, notaGemela2)
                // The copy is stored in its encrypted form.
                App.getDatabase().notaDao().insertar(nota.encriptar())
                // The id of the edited note is saved only when an existing note is open.
                if (this@EditorNotas.mNota != null) {
                    App.saveSetting(
                            "nTiOSkGcb8TeDV3",
                            this@EditorNotas.mNota!!.id.toString()
                    )
                }
                // The HTML is not trimmed, so whitespace-only content still selects the first
                // value. An open mNota also selects it, even when all fields are blank.
                val notaTemporalAGuardar =
                        if (findViewById<EditText>(R.id.editorEtNombreNota).text.toString()
                                .trim().isNotEmpty()
                                || findViewById<AutoCompleteTextView>(R.id.editorEtCategoria).text.toString()
                                        .trim().isNotEmpty()
                                || this@EditorNotas.mrRichEditorFragment.mEditor.html.isNotEmpty()
                                || this@EditorNotas.mNota != null
                        ) {
                            "v3IShKVmaW4e887"
                        } else {
                            "fT7I5pNgFwQEcEC"
                        }
                App.saveSetting(
                        "eNDUKrss9CKKYow",
                        notaTemporalAGuardar
                )
            } catch (e: Exception) {
                AppLog.error("JSN_EditorNotas", "Error al guardar la nota temporal")
            }
        }
    }

    /** Restableix la posició dels botons flotants i de la barra */
    private fun resetViewOffsets() {
        findViewById<LinearLayout>(R.id.editorContenedorBotonesFlotantes)
            .translationX = 0f
        // The bar goes back to 84dp above its laid-out position.
        findViewById<ConstraintLayout>(R.id.editorCLBarra)
            .translationY = -dip(84).toFloat()
        desProcesando = false
    }

    /**
     * Obri la barra de cerca dins de la nota. Només està disponible per als
     * usuaris premium; als altres se'ls mostra la pantalla de subscripció.
     */
    private fun exportarNota() {
        if (!App.isPremiumUser()) {
            ToastUtils.show(R.string.funcion_solo_para_premium, 1)
            toggleKeyboard(false)
            App.setFingerprintEnrolled(true)
            startActivity(Intent(mContext, ComprarSuscripcion::class.java))
            overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)

            AnalyticsEvents.trackPremiumPrompt()
            return
        }
        enModoAccion = true

        findViewById<EditText>(R.id.editorEtBusqueda).requestFocus()
        toggleKeyboard(true)

        // Read before salir(false), so the stored value is the one from before that call.
        bloqueado = desProcesando
        salir(false)
        editing = mostrarFabFlotando
        // The editor's button bar is hidden only in mode 3.
        if (mode == 3) {
            // Amaguem la barra de botons de l'editor
            mostrarFabFlotando = false
            mrRichEditorFragment.hideButtonsBar(true)
        }

        (mrRichEditorFragment.mEditor.layoutParams as LinearLayout.LayoutParams).bottomMargin =
                dip(43)
        mrRichEditorFragment.mEditor.requestLayout()

        // Amaguem el botó d'editar la nota
        if (App.loadSetting("mBeV4bnPKUa2ScS") == "v3IShKVmaW4e887"
                && mode == 2) {
            if (findViewById<FloatingActionButton>(R.id.editorFabEditarNota).visibility == View.VISIBLE)
                findViewById<FloatingActionButton>(R.id.editorFabEditarNota).visibility =
                        View.GONE
        }

        // Si ja hi ha text de cerca, es torna a buscar
        if (findViewById<EditText>(R.id.editorEtBusqueda).length() > 0) {
            // This activity is the callback, so results arrive in onText.
            mrRichEditorFragment.mEditor.buscarTexto("" + findViewById<EditText>(R.id.editorEtBusqueda).text.toString()
                    .trim(), this)

            restoreFocus()
        }

        // Amaguem el loader i els botons de resultats
        findViewById<ProgressBar>(R.id.editorPbBusqueda).alpha = 0F
        findViewById<ImageButton>(R.id.editorBtResultadoAnterior).alpha = 0F
        findViewById<ImageButton>(R.id.editorBtSiguienteResultado).alpha = 0F

        // Mostrem la barra de cerca
        findViewById<LinearLayout>(R.id.editorBarraBusqueda).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.editorBtMostrarBarra).visibility = View.GONE

        mrRichEditorFragment.mEditor.enBusqueda = true
        AnalyticsEvents.trackSearchOpened()
    }

    // Rep el resultat de la cerca en la forma "actual/total", o "0" si no n'hi ha
    override fun onText(str: String) {
        // Set before the "0" early return, so every callback marks that results arrived, even an
        // empty search.
        currentSearchResults = true
        if (findViewById<EditText>(R.id.editorEtBusqueda).length() > 0)
            findViewById<TextView>(R.id.editorTvResultadosBusqueda).visibility = View.VISIBLE

        findViewById<TextView>(R.id.editorTvResultadosBusqueda).text = str
        findViewById<ProgressBar>(R.id.editorPbBusqueda).alpha = 0F

        // Sense resultats
        if (str == "0") {
            hideSearchResults()
            return
        }

        // Any value other than "0" must have the form "actual/total" with integer parts. For
        // example, "2/5" gives userPut 2 and maxResults 5.
        val userPut = str.split("/")[0]
        val maxResults = str.split("/")[1]

        // Si només hi ha un resultat no cal desplaçar-se entre resultats
        if (maxResults.toInt() == 1) {
            hideSearchResults()
            return
        }

        // Ara establim el canvi dels botons, si s'pot desplaçar o no
        if (userPut.toInt() != 1) {
            findViewById<ImageButton>(R.id.editorBtResultadoAnterior).isEnabled =
                    true
            findViewById<ImageButton>(R.id.editorBtResultadoAnterior).alpha = 1F
        } else {
            findViewById<ImageButton>(R.id.editorBtResultadoAnterior).isEnabled =
                    false
            findViewById<ImageButton>(R.id.editorBtResultadoAnterior).alpha = 0.5F
        }

        // At the last result, "next" is disabled. For "5/5" only "previous" stays active.
        if (userPut.toInt() != maxResults.toInt()) {
            findViewById<ImageButton>(R.id.editorBtSiguienteResultado).isEnabled =
                    true
            findViewById<ImageButton>(R.id.editorBtSiguienteResultado).alpha = 1F
        } else {
            findViewById<ImageButton>(R.id.editorBtSiguienteResultado).isEnabled =
                    false
            findViewById<ImageButton>(R.id.editorBtSiguienteResultado).alpha = 0.5F
        }

        // Canviem el marge del comptador i el padding del EditText perquè no amague el text.
        (findViewById<TextView>(R.id.editorTvResultadosBusqueda).layoutParams as ConstraintLayout.LayoutParams).rightMargin =
                dip(110)
        // Reassigning the params makes the view lay out again with the new 110dp margin.
        findViewById<TextView>(R.id.editorTvResultadosBusqueda).layoutParams =
                (findViewById<TextView>(R.id.editorTvResultadosBusqueda).layoutParams as ConstraintLayout.LayoutParams)

        // S'espera que el comptador tinga ja la seua amplada
        Handler().postDelayed({
            try {
                findViewById<EditText>(R.id.editorEtBusqueda).setRightPadding(
                        dip(
                                120
                        ) + findViewById<TextView>(R.id.editorTvResultadosBusqueda).width
                )
            } catch (e: Exception) {
            }
        }, 100L)
    }
}
