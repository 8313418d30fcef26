/*
 * Shows a paged help viewer: the intent supplies a title and page URLs, which are loaded one at a
 * time into the WebView of an embedded RichEditorFragment. After a 100 ms delay the fragment is
 * committed, and a timer polls until its editor exists, then loads the first URL and installs a
 * WebViewClient. Each move first loads about:blank and records the direction in tareaPendiente.
 * When that blank page finishes, onPageFinished advances indice and loads the target URL.
 */
package com.cytabex.securenotes.activities

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatDelegate
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.cytabex.richeditor.RichEditorFragment
import com.cytabex.richeditor.RichEditorSettings
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils
import kotlinx.android.synthetic.main.activity_ayuda_general.*
import java.util.Timer

class AyudaGeneral : SecureActivity() {
  /**
   * Zero-based page shown; changed only in onPageFinished.
   */
  private var indice = 0
  private lateinit var editorTimer: Timer
  private var editorCargado = false
  /**
   * 0 means none, 1 next and 2 previous; set by the buttons and reset by onPageFinished.
   */
  private var tareaPendiente = 0
  private var listaUrls = java.util.ArrayList<String>()

  private var fragmentoEditor = RichEditorFragment()
  private var settingsFragmento = RichEditorSettings()

  // Actualiza el estado de los botones de navegación según la página actual
  private fun actualizarBotonesNavegacion() {
    // With three URLs: at indice 0 previous is disabled and next enabled; at indice 2 next is
    // disabled; with one URL both are disabled.
    if (listaUrls.size==1){
      ayudaBtSiguiente.setImageResource(R.drawable.ic_navegacion_siguiente_g)
      ayudaBtSiguiente.isEnabled = false
      ayudaBtAnterior.setImageResource(R.drawable.ic_navegacion_siguiente_g)
      ayudaBtAnterior.isEnabled = false
    }else{
      if (indice == listaUrls.size-1){
        ayudaBtSiguiente.setImageResource(R.drawable.ic_navegacion_siguiente_g)
        ayudaBtSiguiente.isEnabled = false
      }else{
        ayudaBtSiguiente.setImageResource(R.drawable.ic_navegacion_siguiente_b)
        ayudaBtSiguiente.isEnabled = true
      }
      if (indice == 0){
        ayudaBtAnterior.setImageResource(R.drawable.ic_navegacion_siguiente_g)
        ayudaBtAnterior.isEnabled = false
      }else{
        ayudaBtAnterior.setImageResource(R.drawable.ic_navegacion_siguiente_b)
        ayudaBtAnterior.isEnabled = true
      }
    }
  }

  //Indicar al usuario la razón por la que el sistema obliga a una orientación determinada
  private fun indicarOrientacionValida(orientacion:Int?){
    // Null is ignored; any orientation other than portrait locks the activity to portrait and
    // shows a toast.
    if (orientacion!=null && orientacion!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
      ToastUtils.showRes(R.string.ayuda_solo_modo_vertical,Toast.LENGTH_SHORT)
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration?) {
    super.onConfigurationChanged(newConfig)
    indicarOrientacionValida(newConfig?.orientation)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_ayuda_general)
    AppLog.info("JSN_AyudaGeneral", "Inicio")
    AnalyticsEvents.logHelpModuleOpened()
    indicarOrientacionValida(resources?.configuration?.orientation)
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    // The intent must carry the bundle "ayudaBundle" with the string list "ayudaListaUrls" and the
    // title "ayudaTitulo"; a missing bundle or list throws here.
    val paquete = intent.getBundleExtra("ayudaBundle")
    listaUrls = paquete.getStringArrayList("ayudaListaUrls")!!
    ayudaTvTitulo.text = paquete.getString("ayudaTitulo")
    // The counter starts at page 1 of listaUrls.size; cargando(true) keeps both buttons disabled
    // until the first page finishes.
    ayudaTvInfoPagina.text = getString(R.string.paginas_ayuda, 1, listaUrls.size)
    cargando(true)
    ayudaIndicadorPagina.setItemsCount(listaUrls.size)
    ayudaBtSiguiente.setOnClickListener {
      //indice va de 0 a listaUrls.size - 1
      if (indice < listaUrls.size - 1) {
        fragmentoEditor.editor.loadUrl("about:blank")
        tareaPendiente = 1
        //La página siguiente se carga en onPageFinished, al terminar de cargar about:blank
      }
    }
    ayudaBtAnterior.setOnClickListener {
      //indice va de 0 a listaUrls.size - 1
      if (indice > 0) {
        fragmentoEditor.editor.loadUrl("about:blank")
        tareaPendiente = 2
      }
    }
    ayudaBtSalir.setOnClickListener {
      App.internalNavigation = true
      finish()
    }
    // Fragment setup is deferred 100 ms; any exception from it is discarded and the loading
    // indicator stays shown.
    val handler = Handler()
    handler.postDelayed({
      try{
        cargarFragmentoEditor()
      }catch (e:Exception){
      }
    },100)
  }
  /**
   * Settings are serialized into the fragment arguments before the commit; commitAllowingStateLoss
   * does not throw if the activity state is already saved.
   */
  private fun cargarFragmentoEditor(){
    settingsFragmento = RichEditorSettings()
    settingsFragmento.setPadding(18, 10, 18, 10)
    settingsFragmento.setPlaceholder("")
    settingsFragmento.setToolbarHidden(true)
    settingsFragmento.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary))
    settingsFragmento.setButtonsBarBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary))
    settingsFragmento.setFixedButtonsColor(ContextCompat.getColor(this,R.color.colorPrimary))
    val argumentoSettings = Bundle(1)
    argumentoSettings.putSerializable("ARG_SETTINGS", settingsFragmento)
    fragmentoEditor.arguments = argumentoSettings
    supportFragmentManager
        .beginTransaction()
        .replace(R.id.ayudaRichView, fragmentoEditor, "editor")
        .commitAllowingStateLoss()
    // Non-daemon timer with a 100 ms delay and a 100 ms period. The fragment commit is
    // asynchronous, so it polls until editor is set, and each check runs on the UI thread.
    editorTimer = kotlin.concurrent.timer("agTemporizadorInstanciandoFragmentoEditor",false,100,100){
      // Several ticks can queue on the UI thread before cancel takes effect; editorCargado lets
      // only one of them load page 0 and install the listener.
      runOnUiThread {
        //significaría que el fragmento editor ya se creó
        if (fragmentoEditor.editor != null && !editorCargado) {
          // Cargar la primera página del array.
          editorCargado = true
          val editor = fragmentoEditor.editor
          val settings = editor.getSettings()
          settings.defaultTextEncodingName = "utf-8"
          fragmentoEditor.editor.loadUrl(listaUrls[0])
          //Cambia barra progreso cuando termina de cargar la primera páginas
          establecerEscuchadorPagina()
        }
        //Si ya se generó el fragmento editor se cierra el temporizador
        if(editorCargado){
          editorTimer.cancel()
        }
      }
    }
  }
  private fun establecerEscuchadorPagina(){
    // Replaces the editor's WebViewClient, so every page finish, including about:blank, reaches
    // onPageFinished.
    fragmentoEditor.editor.setWebViewClient(object : WebViewClient() {
      //Nos indica que la web ha terminado de cargarse
      override fun onPageFinished(view: WebView, url: String) {
        // With three URLs at indice 0: Next sets 1 and loads about:blank; its finish resets the
        // flag, makes indice 1, loads listaUrls[1] and shows page 2 of 3. Because the flag is
        // cleared first, the finish of listaUrls[1] only reaches cargando(false), which re-enables
        // the buttons from the new indice.
        when (tareaPendiente) {
          1 -> {
            tareaPendiente = 0
            fragmentoEditor.editor.loadUrl(listaUrls[++indice])
            ayudaTvInfoPagina.text = getString(R.string.paginas_ayuda, indice+1, listaUrls.size)
            ayudaIndicadorPagina.setItemSelected(indice)
          }
          2 -> {
            tareaPendiente = 0
            fragmentoEditor.editor.loadUrl(listaUrls[--indice])
            ayudaTvInfoPagina.text = getString(R.string.paginas_ayuda, indice+1, listaUrls.size)
            ayudaIndicadorPagina.setItemSelected(indice)
          }
        }
        cargando(false)
      }
    })
  }
  /**
   * true shows progress and disables and greys out both buttons; false hides progress and
   * recomputes the button state.
   */
  private fun cargando(carga: Boolean){
    if (carga){
      ayudaPbCargando.visibility = View.VISIBLE
      ayudaTvCargando.visibility = View.VISIBLE
      ayudaBtAnterior.isEnabled = false
      ayudaBtAnterior.setImageResource(R.drawable.ic_navegacion_siguiente_g)
      ayudaBtSiguiente.isEnabled = false
      ayudaBtSiguiente.setImageResource(R.drawable.ic_navegacion_siguiente_g)
    }else{
      ayudaPbCargando.visibility = View.GONE
      ayudaTvCargando.visibility = View.GONE
      actualizarBotonesNavegacion()
    }
  }
  override fun onDestroy() {
    super.onDestroy()
    // If the activity is destroyed before cargarFragmentoEditor ran, the lateinit timer is unset
    // and reading it throws, which the catch discards.
    try{
      editorTimer.cancel()
    }catch(e:java.lang.Exception){}
  }

  companion object
}
