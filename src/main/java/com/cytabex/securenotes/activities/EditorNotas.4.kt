package com.cytabex.securenotes.activities

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.cytabex.richeditor.RichEditorFragment
import com.cytabex.richeditor.RichEditorSettings
import com.cytabex.richeditor.TextCallback
import com.cytabex.securenotes.App
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.adapter.CategoryAdapter
import com.cytabex.securenotes.adapter.MenuWindowAdapter
import com.cytabex.securenotes.activities.principal.Principal
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import com.cytabex.securenotes.util.AppLog
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import kotlin.concurrent.timer

class EditorNotas : SecureActivity(), TextCallback, CategoryAdapter.OnCategoryClickListener, MenuWindowAdapter.OnMenuItemSelectedListener {

    /**
     * Companion values are shared by every instance of this activity and outlive it, so one
     * launch's filter and mode stay set until something resets them.
     */
    companion object {
        var currentFilter = 0

        var mode = 2

        var autoSaveEnabled = false

        val ids = ArrayList<Long>()
    }

    private var nota: Nota? = null

    private var creationDate: Date? = null

    private var lastEditDate: Date? = null

    /**
     * Configuración del Editor de texto enriquecido
     */
    private var estiloNota = RichEditorSettings()

    /**
     * fragmento con el Editor de texto enriquecido
     */
    private var richEditorFragment = RichEditorFragment()

    /**
     * Indica que se espera a que el editor esté instanciado
     */
    private var cambiosPendientes = false

    private var adaptador: CategoryAdapter? = null

    private var categories: MutableList<String> = ArrayList()

    /**
     * Permite mostrar (o no) la publicidad del banner
     */
    private var bannerEnabled = false

    /**
     * Evaluará si se cargó la publicidad para mostrarla
     */
    private var adLoaded = false

    private var bannerDisplayed = false

    /**
     * Evaluará si se mostró la publicidad o no
     */
    private var bannerShown = false

    private var autoSaveTimer: Timer? = null

    /**
     * temporizador para indicar que inicie la carga de la nota
     */
    private var loadTimer: Timer? = null

    /**
     * temporizador para indicar que inicie la instancia del editor
     */
    private var editorTimer: Timer? = null

    private var bloqueado = false

    private var confirmed = false

    private var activo = true

    private var backgroundDrawable: Drawable? = null

    private var dirty = false

    /**
     * Indica que se espera a que se cargue la nota en el editor
     */
    private var editable = false

    /**
     * Indica que el editor ya está disponible y se puede detener el temporizador
     */
    private var editorCargado = false

    private var receivingShare = false

    private fun inicializarNuevaNota() {

        val args = Bundle(1).apply {
            putSerializable("ARG_SETTINGS", estiloNota)
        }
        richEditorFragment.arguments = args
        // The commit is asynchronous, so the editor inside the fragment is not ready yet; the
        // timers below poll until it appears.
        this.supportFragmentManager.beginTransaction().replace(R.id.editorLayoutFragmento, richEditorFragment, "editor").commit()


        when (currentFilter) {
            1 -> { // Nota existente

                editable = true


                // The timer runs its task on a non-daemon background thread, first after 100 ms
                // and then every 100 ms, so all view work is posted to the UI thread.
                loadTimer = timer("enTemporizadorCargarNota", false, 100, 100) {

                    // ### Actualización de la interfaz
                    runOnUiThread {

                        // editorCargado makes the content load only once, even if more ticks were
                        // queued before the timer was cancelled.
                        if (richEditorFragment.editor != null && !editorCargado) {
                            editorCargado = true

                            // Se carga el contenido
                            richEditorFragment.editor.html = nota?.contenido
                            richEditorFragment.editor.requestFocus()
                            resetEditorView()


                            // When both stored values match the fixed strings, the note is saved
                            // in mode 2, then dropped and the filter goes back to new. Otherwise
                            // the second value becomes the note id, and toLong throws
                            // NumberFormatException if it is not numeric.
                            if (App.getValue("eNDUKrss9CKKYow") == "v3IShKVmaW4e887") {
                                if (App.getValue("nTiOSkGcb8TeDV3") == "dEo4eiITQ448RMZ") {

                                    if (mode == 2) {

                                        saveNote(nota!!.contenido, true)
                                    }

                                    // With nota null, the save below is skipped.
                                    nota = null
                                    currentFilter = 0
                                } else {
                                    nota?.id = App.getValue("nTiOSkGcb8TeDV3").toLong()
                                }
                            }

                            stopEditorTimers()

                            if (mode == 3) {
                                richEditorFragment.editor.aplicarConfiguracion()
                            }


                            // Saves only while a note is still set and the mode is 2.
                            if (nota != null && mode == 2) {
                                saveNote(nota!!.contenido, true)
                                updateToolbar(false)
                            }
                        }


                        // The cancel runs inside the queued UI task, so the tick that loaded the
                        // content is the last one that does any work.
                        if (editorCargado) {

                            // Se cancelan los hilos de instancia
                            loadTimer!!.cancel()

                            editable = false
                        }
                    }

                }
            }
            else -> { // Nuevo


                cambiosPendientes = true

                // A new note polls every 50 ms, which is shorter than the 100 ms used when loading
                // an existing note.
                editorTimer = timer("enTemporizadorInstanciarEditor", false, 50, 50) {

                    // ### Actualización de la interfaz desde el hilo original
                    runOnUiThread(Runnable {


                        if (richEditorFragment.editor != null && !editorCargado) {

                            editorCargado = true

                            stopEditorTimers()

                            // Shared text is cleared once it is inserted, so a later editor never
                            // inserts it again.
                            if (RecepcionInformacion.pendingText != null) {
                                // Se carga el contenido compartido
                                richEditorFragment.editor.html = RecepcionInformacion.pendingText
                                RecepcionInformacion.pendingText = null
                                richEditorFragment.editor.requestFocus()
                                resetEditorView()

                                receivingShare = true
                                Principal.recargarNotas(true)
                                AppLog.info("JSN_EditorNotas", "Inicio para recibir información compartida")
                            }

                            richEditorFragment.editor.aplicarConfiguracion()
                        }


                        if (editorCargado) {

                            // Se confirma que se inicio instancia, por lo que se anula temporizador de instancias
                            editorTimer!!.cancel()

                            // Pending changes end only once the editor is confirmed, which is the
                            // tick that also cancels this timer.
                            cambiosPendientes = false
                        }

                    })
                }
            }
        }
    }


    /**
     * Muestra u oculta el banner de publicidad
     *
     * @param show boolean para evaluar si se muestra la publicidad o no
     */
    private fun toggleBanner(show: Boolean) {
        // While App.isBiometricsReady() is true, the banner is neither shown nor hidden.
        if (!App.isBiometricsReady()) {
            if (show) {

                // Shows the banner only when the editor exists, the banner is enabled, the mode is
                // 2 and the banner is not yet visible.
                if (richEditorFragment.editor != null && bannerEnabled && mode == 2) {


                    if (findViewById<LinearLayout>(R.id.editorLayoutPublicidad).visibility != View.VISIBLE) {

                        AppLog.info("JSN_bannerVisorNotas", "Se procede a mostrar la publicidad", true)

                        findViewById<LinearLayout>(R.id.editorLayoutPublicidad).setBackgroundColor(richEditorFragment.editor.backgroundColor)    // Se evalua color de fondo a partir del editor
                        val handler = Handler()

                        findViewById<ConstraintLayout>(R.id.editorClPrincipal).setBackgroundColor(richEditorFragment.editor.backgroundColor)    // Se evalua color de fondo a partir del editor


                        // Se realiza en proceso retardado
                        handler.postDelayed({
                            // After 500 ms the banner appears and the fragment gets bottom padding
                            // so the banner does not cover the editor.
                            findViewById<FrameLayout>(R.id.editorLayoutFragmento).bottomPadding = dip(defaultPadding)
                            findViewById<LinearLayout>(R.id.editorLayoutPublicidad).visibility = View.VISIBLE
                            // bannerShown makes AnalyticsEvents.onBannerShown fire at most once
                            // per instance.
                            if (!bannerShown) {

                                bannerShown = true

                                AnalyticsEvents.onBannerShown()
                            }
                        }, 500)

                        return
                    }
                }


                // If the ad has not loaded, a load is requested and nothing is shown yet.
                if (!adLoaded) {
                    AppLog.info("JSN_bannerVisorNotas", "Aún no se carga el anuncio", true)
                    loadBanner()

                    return
                } else if (findViewById<LinearLayout>(R.id.editorLayoutPublicidad).visibility == View.VISIBLE) {
                    AppLog.info("JSN_bannerVisorNotas", "La publicidad ya esta visible", true)

                    if (!bannerShown) {

                        bannerShown = true

                        AnalyticsEvents.onBannerShown()
                    }

                    return
                }


                AppLog.info("JSN_bannerVisorNotas", "No se cumplen las condiciones para mostrar la publicidad", true)
            } else {
                // ### Se oculta la publicidad


                if (findViewById<LinearLayout>(R.id.editorLayoutPublicidad).visibility != View.GONE) {
                    AppLog.info("JSN_bannerVisorNotas", "Se procede a ocultar la publicidad", true)


                    // The editor may be null when hiding, so its background colour is copied only
                    // if it exists.
                    richEditorFragment.editor?.let {
                        findViewById<LinearLayout>(R.id.editorLayoutPublicidad).setBackgroundColor(it.backgroundColor)    // Se evalua color de fondo a partir del editor
                    }

                    // Padding goes back to 0, undoing the padding added when the banner was shown.
                    findViewById<FrameLayout>(R.id.editorLayoutFragmento).bottomPadding = 0
                    findViewById<LinearLayout>(R.id.editorLayoutPublicidad).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Habilita la barra de herramientas y las categorías y elimina el mensaje
     */
    private fun isViewReady() {

        setToolbarEnabled(true)

        // The category button is enabled only outside mode 2.
        if (mode != 2) {
            findViewById<ImageButton>(R.id.editorBtSeleccionarCategoria).isEnabled = true
        }
        findViewById<TextView>(R.id.editorTvMensaje).visibility = View.GONE

        // The temporary save timer is started only while the note is not confirmed.
        if (!confirmed) startTempSaveTimer()


        // Se registra el editor para el menú contextual
        registerForContextMenu(richEditorFragment.editor)
    }
}
