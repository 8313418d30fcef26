package com.cytabex.securenotes.activities.principal

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.cytabex.richeditor.HtmlSanitizer
import com.cytabex.securenotes.App
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.adapter.NotesAdapter
import com.cytabex.securenotes.activities.Acercade
import com.cytabex.securenotes.activities.AyudaGeneral
import com.cytabex.securenotes.activities.EditorNotas
import com.cytabex.securenotes.activities.InformacionSeguridad
import com.cytabex.securenotes.activities.Seguridad
import com.cytabex.securenotes.activities.papelerareciclaje.PapeleraReciclaje
import com.cytabex.securenotes.backup.AutoBackupController
import com.cytabex.securenotes.backup.BackupReminderController
import com.cytabex.securenotes.backup.activities.BackupManager
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import com.cytabex.securenotes.basedatos.modelos.NotaLista
import com.cytabex.securenotes.b.HelpLinks
import com.cytabex.securenotes.dialogos.NoteExporter
import com.cytabex.securenotes.dialogos.SettingsDialog
import com.cytabex.securenotes.dialogos.SortOrderDialog
import com.cytabex.securenotes.dialogos.TwoStringCallback
import com.cytabex.securenotes.dialogos.reporteproblema.ReporteProblema
import com.cytabex.securenotes.facturacionintegrada.activities.AdministrarPremium
import com.cytabex.securenotes.facturacionintegrada.activities.ComprarSuscripcion
import com.cytabex.securenotes.publicidad.PremiumReminder
import com.cytabex.securenotes.publicidad.Publicidad
import com.cytabex.securenotes.publicidad.RatingPromptManager
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils
import com.cytabex.securenotes.util2.DateFormatter

import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

import java.util.ArrayList
import java.util.Date

class Principal : SecureActivity(), NavigationView.OnNavigationItemSelectedListener, PrincipalActions {
  private lateinit var contexto: Context
  // Lista local de todas las notas activas cargadas desde la base de datos
  private var notas: MutableList<NotaLista> = ArrayList()
  // Controla si la lista de notas ya fue cargada desde la base de datos
  private var notasCargadas = false
  // Referencia al menú de acciones superior para poder reaplicar búsquedas después de recargar la lista
  private var menuSuperior: Menu? = null
  // true mientras haya un Snackbar de eliminación activo pendiente de confirmación o cancelación
  private var eliminacionPendiente = false
  // Controla si el diálogo de calificación ya fue evaluado en la sesión actual
  private var calificacionRevisada = false
  private lateinit var controladorAdMob: Publicidad
  // Controla si la validación de copia de seguridad automática fue ejecutada
  private var copiaValidada = false
  // Controla si el callback de conectividad ya fue registrado para evitar duplicados
  private var escuchandoConectividad = false
  // El callback de conectividad registrado; se quita en onDestroy
  private var callbackConectividad: ConnectivityManager.NetworkCallback? = null
  // Controla si el error de la copia automática ya fue notificado a Analytics
  private var errorCuentaNotificado = false

  // Configura el listener de búsqueda sobre el menú de acciones
  private fun configurarBusqueda(menu: Menu) {
    val menuItem = menu.findItem(R.id.accionBuscar)
    val searchView = menuItem.actionView as SearchView

    // El listener de búsqueda filtra la lista de notas por el nombre y la categoría de cada nota (sin distinción de mayúsculas)
    searchView.setOnQueryTextListener(object : android.support.v7.widget.SearchView.OnQueryTextListener {
      override fun onQueryTextSubmit(consulta: String): Boolean {
        // Si la carga de notas no ha terminado, no se realiza la búsqueda
        val pbCargando = findViewById<ProgressBar>(R.id.conPBCargando)
        return if (pbCargando.visibility == View.VISIBLE) {
          ToastUtils.showRes(R.string.esperar_carga_notas, 0)
          false
        } else {
          filtrarNotas(consulta)
          // Returning false keeps the SearchView's default handling.
          false
        }
      }

      override fun onQueryTextChange(consulta: String): Boolean {
        // Si la carga de notas no ha terminado, no se realiza la búsqueda
        val pbCargando = findViewById<ProgressBar>(R.id.conPBCargando)
        return if (pbCargando.visibility == View.VISIBLE) {
          ToastUtils.showRes(R.string.esperar_carga_notas, 0)
          false
        } else {
          filtrarNotas(consulta)
          false
        }
      }

      fun filtrarNotas(consulta: String) {
        // Si la consulta está vacía, restaura la lista con todas las notas activas
        if (consulta.trim().isEmpty()) {
          findViewById<TextView>(R.id.conTvSinResultados).visibility = View.GONE
          findViewById<RecyclerView>(R.id.conRVLista).adapter = NotesAdapter(notas, contexto)
          findViewById<RecyclerView>(R.id.conRVLista).invalidate()
        } else {
          // Busca coincidencias por nombre o por categoría, sin distinción de mayúsculas
          val notasFiltradas = ArrayList<NotaLista>()
          for (nota in notas) {
            // This is a case-insensitive substring match on the trimmed query. For example, "
            // Trab" matches the category "trabajo".
            if (nota.nombre.trim().toLowerCase().contains(consulta.trim().toLowerCase())
                || nota.categoria.trim().toLowerCase().contains(consulta.trim().toLowerCase())) {
              notasFiltradas.add(nota)
            }
          }
          findViewById<RecyclerView>(R.id.conRVLista).adapter = NotesAdapter(notasFiltradas, contexto, consulta.trim())
          findViewById<RecyclerView>(R.id.conRVLista).invalidate()

          // Si se encontraron resultados, oculta el mensaje de "sin resultados"; de lo contrario, lo muestra
          if (notasFiltradas.isNotEmpty()) {
            findViewById<TextView>(R.id.conTvSinResultados).visibility = View.GONE
          } else {
            findViewById<TextView>(R.id.conTvSinResultados).visibility = View.VISIBLE
          }
        }
      }
    })
  }

  // Abre una URL en el navegador del dispositivo y registra el evento en Analytics
  private fun abrirSitioWeb(url: String) {
    try {
      App.internalNavigation = false
      startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
      AnalyticsEvents.logWebsiteLaunched()
    } catch (e: Exception) {
      ToastUtils.showRes(R.string.error_lanzar_sitio_web, 2)
    }
  }

  // Ordena la lista de notas según el criterio y modo seleccionados por el usuario, y refresca el RecyclerView
  private fun ordenarNotas(ordenarPor: String, modoOrden: String, omitirInicializacion: Boolean = false) {
    // An unknown criterion leaves the order unchanged, but the adapter is still reset.
    when (ordenarPor) {
      "mOneie9Iw21JTm4l" -> {
        // Only that exact mode value sorts ascending. Any other value, including an empty one,
        // sorts descending.
        notas = notas.asSequence().sortedWith(if (modoOrden == "mAlHimhU46FAG5c") porNombre() else porNombreDesc()).toMutableList()
      }
      "mOcdw3GGy0zSANq" -> {
        notas = notas.asSequence().sortedWith(if (modoOrden == "mAlHimhU46FAG5c") porCategoria() else porCategoriaDesc()).toMutableList()
      }
      "mOfCpCUvIGHkoAO" -> {
        notas = notas.asSequence().sortedWith(if (modoOrden == "mAlHimhU46FAG5c") porFechaCreacionDesc() else porFechaCreacion()).toMutableList()
      }
      "mOfMAgHhqOAKMNw" -> {
        notas = notas.asSequence().sortedWith(if (modoOrden == "mAlHimhU46FAG5c") porFechaModificacionDesc() else porFechaModificacion()).toMutableList()
      }
      "mOfUaQ7RRcRyHWN" -> {
        notas = notas.asSequence().sortedWith(if (modoOrden == "mAlHimhU46FAG5c") porFechaAccesoDesc() else porFechaAcceso()).toMutableList()
      }
    }

    // Tras la carga inicial solo se asigna el adaptador; en los demás casos se refresca
    // la lista y se reaplica la búsqueda activa
    if (omitirInicializacion) {
      // sortedWith builds a new list, so a fresh adapter is needed. An adapter built on the old
      // list would not see the new order.
      findViewById<RecyclerView>(R.id.conRVLista).adapter = NotesAdapter(notas, contexto)
    } else {
      findViewById<RecyclerView>(R.id.conRVLista).adapter = NotesAdapter(notas, contexto)
      findViewById<RecyclerView>(R.id.conRVLista).invalidate()
      reaplicarBusqueda()
    }
    // Se oculta el indicador de carga y se muestra la lista
    mostrarEstadoCarga(false)
  }

  // Alterna la visibilidad del indicador de carga y del mensaje de notas vacías según el estado recibido por parámetro
  private fun mostrarEstadoCarga(cargando: Boolean) {
    if (cargando) {
      // Mientras se carga la información se bloquea el DrawerLayout y se oculta el botón flotante
      findViewById<DrawerLayout>(R.id.prinDrawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
      findViewById<FloatingActionButton>(R.id.abpBtNuevaNota).hide()

      // Se ocultan los mensajes y la selección para dar paso al indicador de carga
      findViewById<ImageView>(R.id.conIvNota).visibility = View.GONE
      findViewById<TextView>(R.id.conTvSinResultados).visibility = View.GONE
      findViewById<ProgressBar>(R.id.conPBCargando).visibility = View.VISIBLE
      findViewById<TextView>(R.id.conTvMensajeCargando).visibility = View.VISIBLE
      findViewById<TextView>(R.id.conTvMensajeSinNotas).visibility = View.GONE
      findViewById<ConstraintLayout>(R.id.conCLSeleccion).visibility = View.GONE
      // The counter is refreshed so it matches the current selection size.
      findViewById<TextView>(R.id.conSelTvInfo).text = getString(R.string.notas_seleccionadas, notasSeleccionadas.size)
    } else {
      // Al terminar la carga se vuelve a habilitar el DrawerLayout y se muestra el botón flotante
      findViewById<DrawerLayout>(R.id.prinDrawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
      // The add button stays hidden while selection mode is active.
      if (!modoSeleccion) {
        findViewById<FloatingActionButton>(R.id.abpBtNuevaNota).show()
      }
      if (notas.isNotEmpty()) {
        findViewById<ImageView>(R.id.conIvNota).visibility = View.GONE
        findViewById<RecyclerView>(R.id.conRVLista).alpha = 1f
        findViewById<RecyclerView>(R.id.conRVLista).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.conPBCargando).visibility = View.GONE
        findViewById<TextView>(R.id.conTvMensajeCargando).visibility = View.GONE
        findViewById<TextView>(R.id.conTvMensajeSinNotas).visibility = View.GONE
      } else {
        // Si no hay notas, se muestra el ícono y el mensaje de lista vacía, ocultando la lista
        findViewById<ImageView>(R.id.conIvNota).visibility = View.VISIBLE
        findViewById<TextView>(R.id.conTvMensajeCargando).visibility = View.GONE
        findViewById<TextView>(R.id.conTvMensajeSinNotas).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.conPBCargando).visibility = View.GONE
        findViewById<RecyclerView>(R.id.conRVLista).visibility = View.GONE
      }
    }
  }

  // Al abrir el menú lateral se sale del modo selección
  private fun configurarCajonListener() {
    findViewById<DrawerLayout>(R.id.prinDrawerLayout).addDrawerListener(object : DrawerLayout.DrawerListener {
      override fun onDrawerClosed(drawerView: View) {
      }

      override fun onDrawerOpened(drawerView: View) {
        if (modoSeleccion) {
          alternarModoSeleccion()
        }
      }

      override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
      }

      override fun onDrawerStateChanged(newState: Int) {
      }
    })
  }

  // Muestra los elementos del menú lateral para usuarios premium
  private fun mostrarPremium() {
    findViewById<NavigationView>(R.id.prinNavHeaderMenu).menu.findItem(R.id.menPremium).isVisible = false
    findViewById<NavigationView>(R.id.prinNavHeaderMenu).menu.findItem(R.id.menAdministrarPremium).isVisible = true
    findViewById<NavigationView>(R.id.prinNavHeaderMenu).getHeaderView(0).findViewById<TextView>(R.id.nhpTvTitulo).text = getString(R.string.secure_notes_premium)
    findViewById<NavigationView>(R.id.prinNavHeaderMenu).getHeaderView(0).findViewById<ImageView>(R.id.nhpIvPremium).visibility = View.VISIBLE
  }

  // Muestra los elementos del menú lateral para usuarios sin premium
  private fun ocultarPremium() {
    findViewById<NavigationView>(R.id.prinNavHeaderMenu).menu.findItem(R.id.menPremium).isVisible = true
    findViewById<NavigationView>(R.id.prinNavHeaderMenu).menu.findItem(R.id.menAdministrarPremium).isVisible = false
    findViewById<NavigationView>(R.id.prinNavHeaderMenu).getHeaderView(0).findViewById<TextView>(R.id.nhpTvTitulo).text = getString(R.string.app_name)
    findViewById<NavigationView>(R.id.prinNavHeaderMenu).getHeaderView(0).findViewById<ImageView>(R.id.nhpIvPremium).visibility = View.GONE
  }

  // Carga las notas activas de la base de datos en segundo plano y las ordena según las preferencias
  private fun cargarNotas() {
    // The list is emptied at once and filled on a background thread. Meanwhile the progress bar
    // stays visible, and that is what blocks searching.
    notas = ArrayList()
    doAsync {
      notas = App.baseDatos.getNotaDao().listaNotasRecyclerView().toMutableList()
      for (nota in notas) {
        // Names and categories are decrypted here, off the UI thread, before any sort or search
        // reads them.
        nota.decryptData()
      }
      runOnUiThread {
        // true skips reapplying the search on the first load. The sort criterion and the mode come
        // from saved preferences.
        ordenarNotas(App.loadSetting("mOSo3a9vGIll5tl"), App.loadSetting("tOV0qtkjh6k3CAV"), true)
        Crashlytics.setInt("Total de Notas Principales", notas.size)
        // This must be set before validarCopiaAutomatica, which returns early while it is still
        // false.
        notasCargadas = true
        validarCopiaAutomatica()
      }
    }
  }

  // Verifica si se puede ejecutar la copia de seguridad automática y la lanza con un retraso de 3 segundos
  private fun validarCopiaAutomatica() {
    // copiaValidada is set only when Play services are missing or the backup is scheduled. Every
    // other early return leaves it false, so the check runs again on the next onResume or when the
    // network comes back.
    if (copiaValidada) {
      AppLog.info("JSN_Principal", "Ya se valido la copia de seguridad automática", true)
      return
    }
    if (!googlePlayDisponible()) {
      AppLog.info("JSN_Principal", "No se puede validar el recordatorio, problema con los servicios de google play")
      copiaValidada = true
      return
    }
    if (!notasCargadas) {
      AppLog.info("JSN_Principal", "Aun no se terminan de cargar todas las notas para validar la copia de seguridad automática", true)
      return
    }
    if (!hayInternet()) {
      AppLog.info("JSN_Principal", "No hay internet, se espera para verificar la copia de seguridad automática", true)
      // The connectivity callback is registered once per activity instance.
      if (!escuchandoConectividad) {
        escucharConectividad()
      }
      return
    }
    // A list holding only the welcome note, matched by its title, does not trigger a backup. The
    // check is not marked as done, so adding notes later lets it run.
    if (notas.size == 1 && notas[0].nombre == getString(R.string.nota_bienvenida_titulo)) {
      AppLog.info("JSN_Principal", "Solo existe la nota de bienvenida no se requiere copia de seguridad automática", true)
      return
    }
    copiaValidada = true
    // The backup starts 3000 ms later on a background thread. notas.size is read when that thread
    // runs, not when it was scheduled.
    Handler().postDelayed({
      doAsync {
        AutoBackupController(this@Principal, notas.size).checkAndRun()
      }
    }, 3000)
  }

  // Registra un callback para volver a validar la copia automática cuando haya conexión
  private fun escucharConectividad() {
    // Below API 21 no callback is registered, so a missing connection is only retried from
    // onResume.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      AppLog.info("JSN_Principal", "Se comienzan a recibir cambios en la conectividad", true)
      escuchandoConectividad = true
      // A network with either transport satisfies the request, so cellular or Wi-Fi availability
      // fires onAvailable.
      val request = NetworkRequest.Builder()
          .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
          .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
          .build()
      callbackConectividad = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network?) {
          super.onAvailable(network)
          AppLog.info("JSN_Principal", "Ya hay internet", true)
          validarCopiaAutomatica()
        }
      }
      (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).registerNetworkCallback(request, callbackConectividad!!)
    }
  }

  // Actualiza en el encabezado del menú lateral el estado de la copia de seguridad en la nube
  private fun actualizarDatosCopia() {
    // The header is only rebuilt while copiaPendiente is true. The error paths return before
    // clearing it, so they are evaluated again on the next onResume.
    if (!copiaPendiente) {
      AppLog.info("JSN_Principal", "No hay que actualizar los datos de la copia de seguridad en el menú")
      return
    }
    AppLog.info("JSN_Principal", "Se procede a actualizar los datos de la copia de seguridad en el menú")
    val tipoCopia = App.loadSetting("fCsAvtxN2tQvfFT")
    val layout = findViewById<NavigationView>(R.id.prinNavHeaderMenu).getHeaderView(0).findViewById<LinearLayout>(R.id.nhpLayoutNube)
    val icono = findViewById<NavigationView>(R.id.prinNavHeaderMenu).getHeaderView(0).findViewById<ImageView>(R.id.nhpIvNube)
    val texto = findViewById<NavigationView>(R.id.prinNavHeaderMenu).getHeaderView(0).findViewById<TextView>(R.id.nhpTvUltimaFechaCorrecta)
    val layoutDatos = findViewById<NavigationView>(R.id.prinNavHeaderMenu).getHeaderView(0).findViewById<LinearLayout>(R.id.nhpLayoutDatos)
    val paddingNormal = dip(16)
    val paddingReducido = dip(3)
    // Top padding is reset to 16 dp first. It drops to 3 dp only when the second line of text is
    // shown.
    layoutDatos.topPadding = paddingNormal
    // Once the error state has been set below, a later call with it still true hides the cloud
    // row.
    if (BackupManager.autoBackupError) {
      layout.visibility = View.GONE
      return
    }
    if (tipoCopia != "fDW1rXCNRtDaXzq" && tipoCopia != "fSD6xbgri4aoR2U") {
      layout.visibility = View.GONE
    } else {
      layout.visibility = View.VISIBLE
      try {
        val errores = App.loadSetting("cEbA701KPSRPMGE")
        if (errores != "dEo4eiITQ448RMZ") {
          // A value that is not a number throws, is swallowed, and falls through to the date
          // display.
          val numErrores = errores.toInt()
          AppLog.info("JSN_Principal", "Errores al generar la copia de seguridad automática $numErrores/5")
          // At 5 or more failed automatic backups, the row switches to the alert icon, shows the
          // saved error text and opens BackupManager when tapped.
          if (numErrores >= 5) {
            icono.setImageResource(R.drawable.ic_nube_alerta)
            texto.visibility = View.VISIBLE
            texto.text = App.loadSetting("mEbAYOy1xcJ9esm")
            layoutDatos.topPadding = paddingReducido
            BackupManager.autoBackupError = true
            layout.isEnabled = true
            layout.setOnClickListener {
              BackupManager.noteCount = notas.size
              App.internalNavigation = true
              startActivity(Intent(this, BackupManager::class.java))
            }
            // The Analytics error event is sent at most once per activity instance. Text that
            // matches none of the three strings sends nothing.
            if (!errorCuentaNotificado) {
              when (App.loadSetting("mEbAYOy1xcJ9esm")) {
                getString(R.string.backup_auto_error_cuenta_google) -> AnalyticsEvents.logCloudBackupError()
                getString(R.string.backup_auto_error_drive) -> AnalyticsEvents.logDriveBackupError()
                getString(R.string.backup_auto_error_archivo) -> AnalyticsEvents.logFileBackupError()
              }
              errorCuentaNotificado = true
            }
            return
          }
          BackupManager.autoBackupError = false
        }
      } catch (e: Exception) {
      }
      // This replaces the BackupManager click handler that the error state may have set earlier.
      layout.setOnClickListener { }
      // Se muestra la fecha de la última copia correcta, si existe
      var fechaMostrada = false
      if (App.loadSetting("fUcSnC8vNToGTNy") != "dEo4eiITQ448RMZ") {
        try {
          // The preference holds milliseconds since the epoch. A value that won't parse leaves
          // fechaMostrada false.
          val fecha = App.loadSetting("fUcSnC8vNToGTNy").toLong()
          icono.setImageResource(R.drawable.ic_nube_sync)
          texto.visibility = View.VISIBLE
          texto.text = DateFormatter.formatMediumDateTime(Date(fecha))
          layoutDatos.topPadding = paddingReducido
          layout.isEnabled = true
          fechaMostrada = true
        } catch (e: Exception) {
        }
      }
      // With no valid date, the row shows the OK icon, hides the text and cannot be tapped.
      if (!fechaMostrada) {
        layout.isEnabled = false
        texto.visibility = View.GONE
        icono.setImageResource(R.drawable.ic_nube_ok)
      }
    }
    copiaPendiente = false
  }

  private fun hayInternet(): Boolean {
    val activeNetworkInfo = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    // A connection that is still connecting already counts as internet.
    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
  }

  // Vuelve a ejecutar la búsqueda activa, si hay texto en la barra de búsqueda
  private fun reaplicarBusqueda() {
    // menuSuperior stays null until onCreateOptionsMenu runs, and then nothing is reapplied.
    if (menuSuperior != null) {
      val busqueda = menuSuperior!!.findItem(R.id.accionBuscar).actionView as SearchView
      if (busqueda.query.isNotEmpty()) {
        // Submitting the same query again runs onQueryTextSubmit, so the filter sees the updated
        // notas.
        busqueda.setQuery(busqueda.query, true)
      }
    }
  }

  // Abre una app de correo para enviar comentarios; si no es posible, muestra la dirección en un diálogo
  private fun enviarComentarios() {
    val intent = Intent(Intent.ACTION_SENDTO)
    intent.data = Uri.parse("mailto:")
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(CORREO_COMENTARIOS))
    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.comentarios))
    if (intent.resolveActivity(packageManager) != null) {
      try {
        App.internalNavigation = true
        App.externalScreenOpen = true
        startActivity(Intent.createChooser(intent, getString(R.string.menu_enviar_comentarios)))
      } catch (e: Exception) {
        alert(getString(R.string.comentarios_toast, CORREO_COMENTARIOS)) {
        }.show()
      }
    } else {
      alert(getString(R.string.comentarios_toast, CORREO_COMENTARIOS)) {
      }.show()
    }
  }

  // Muestra el diálogo para elegir el criterio y el modo de orden
  private fun mostrarDialogoOrdenar() {
    SortOrderDialog(contexto, object : TwoStringCallback {
      override fun onConfirm(criterio: String, modo: String) {
        ordenarNotas(criterio, modo)
        findViewById<TextView>(R.id.conTvSinResultados).visibility = View.GONE
      }
    }).showSortDialog()
  }

  // Aplica a la lista local los cambios hechos en otras pantallas, o recarga todas las notas si se pidió
  private fun recargarLista() {
    if (recargarNotas) {
      if (mostrarCargando) {
        mostrarEstadoCarga(true)
        mostrarCargando = false
      }
      cargarNotas()
      recargarNotas = false
      AppLog.info("JSN_Principal", "Se recargan las notas de la base de datos")
      return
    }
    if (PrincipalState.pendingAction != null) {
      // The adapter is only set once ordenarNotas runs after loading. Before that, notifyItem*
      // calls are not possible.
      if (findViewById<RecyclerView>(R.id.conRVLista).adapter != null) {
        AppLog.info("JSN_Principal", "Actualización de la lista de notas local, acción ${PrincipalState.pendingAction}")
        when (PrincipalState.pendingAction) {
          // Nota consultada
          0 -> {
            for (i in notas.indices) {
              if (notas[i].id == PrincipalState.noteId) {
                // Action 0 requires PrincipalState.accessDate to be set, or this throws.
                notas[i].fechaUltimoAcceso = PrincipalState.accessDate!!
                findViewById<RecyclerView>(R.id.conRVLista).adapter!!.notifyItemChanged(i)
                break
              }
            }
            if (App.loadSetting("mOSo3a9vGIll5tl") == "mOfUaQ7RRcRyHWN") {
              ordenarNotas(App.loadSetting("mOSo3a9vGIll5tl"), App.loadSetting("tOV0qtkjh6k3CAV"))
            }
          }
          // Nota eliminada: se quita de la lista y se ofrece deshacer
          4 -> {
            var posicion = 0
            lateinit var notaEliminada: NotaLista
            for (i in notas.indices) {
              if (notas[i].id == PrincipalState.noteId) {
                posicion = i
                notaEliminada = notas[i]
                // The list is changed while being scanned, so the loop must break right after
                // removing the match.
                notas.removeAt(posicion)
                findViewById<RecyclerView>(R.id.conRVLista).adapter!!.notifyItemRemoved(posicion)
                reaplicarBusqueda()
                break
              }
            }
            // The note to restore is always rebuilt from PrincipalState. If the id was not in the
            // list, posicion stays 0 and undo inserts it at the top. The rebuilt copy carries null
            // in its last field.
            notaEliminada = NotaLista(PrincipalState.noteId!!, PrincipalState.noteName!!, PrincipalState.noteCategory!!,
                PrincipalState.creationDate!!, PrincipalState.modificationDate!!, PrincipalState.accessDate!!, null)
            mostrarEstadoCarga(false)
            val mSnackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.abpCLPrincipal), getString(R.string.nota_eliminada), Snackbar.LENGTH_SHORT)
            mSnackbar.view.backgroundColorResource = R.color.colorPrimaryDark
            var deshecho = false
            mSnackbar.setAction(getString(R.string.deshacer)) {
              // Tapping the action also dismisses the Snackbar, so onDismissed still runs
              // afterwards. This flag keeps a restored note from being deactivated in the
              // database.
              deshecho = true
              doAsync {
                App.baseDatos.getNotaDao().reactivarNota(notaEliminada.id)
                runOnUiThread {
                  notas.add(posicion, notaEliminada)
                  findViewById<RecyclerView>(R.id.conRVLista).adapter!!.notifyItemInserted(posicion)
                  ToastUtils.showRes(R.string.nota_restaurada, 1)
                  mostrarEstadoCarga(false)
                  reaplicarBusqueda()
                  eliminacionPendiente = false
                }
              }
            }
            mSnackbar.addCallback(object : Snackbar.Callback() {
              override fun onDismissed(snackbar: Snackbar, event: Int) {
                // Si no se deshizo, la nota se desactiva en la base de datos
                if (!deshecho) {
                  doAsync {
                    App.baseDatos.getNotaDao().desactivarNota(notaEliminada.id)
                    runOnUiThread {
                      if (notas.isEmpty()) {
                        mostrarEstadoCarga(false)
                      }
                      eliminacionPendiente = false
                    }
                  }
                }
              }
            })
            // The database change only happens when the Snackbar closes. Until then this flag
            // blocks opening the recycle bin, so the bin never sees a half-finished deletion.
            eliminacionPendiente = true
            mSnackbar.show()
          }
          // Nota editada
          1 -> {
            for (i in notas.indices) {
              if (notas[i].id == PrincipalState.noteId) {
                notas[i].fechaUltimoAcceso = PrincipalState.accessDate!!
                notas[i].fechaUltimaModificacion = PrincipalState.modificationDate!!
                notas[i].nombre = PrincipalState.noteName!!
                notas[i].categoria = PrincipalState.noteCategory!!
                findViewById<RecyclerView>(R.id.conRVLista).adapter!!.notifyItemChanged(i)
                break
              }
            }
            ordenarNotas(App.loadSetting("mOSo3a9vGIll5tl"), App.loadSetting("tOV0qtkjh6k3CAV"))
          }
          // Nota nueva; con la acción 3 se elimina a continuación
          2, 3 -> {
            // Actions 2 and 3 require every one of these PrincipalState fields to be non-null.
            val nuevaNota = NotaLista(PrincipalState.noteId!!, PrincipalState.noteName!!, PrincipalState.noteCategory!!,
                PrincipalState.creationDate!!, PrincipalState.modificationDate!!, PrincipalState.accessDate!!, null)
            notas.add(nuevaNota)
            findViewById<RecyclerView>(R.id.conRVLista).adapter!!.notifyItemChanged(notas.size - 1)
            ordenarNotas(App.loadSetting("mOSo3a9vGIll5tl"), App.loadSetting("tOV0qtkjh6k3CAV"))
            // Action 3 first adds the note like a new one, then runs the list update again as
            // action 4. That removes it and offers undo. The inner call clears PrincipalState and
            // skips the ad, and this call returns right away.
            if (PrincipalState.pendingAction == 3) {
              PrincipalState.pendingAction = 4
              recargarLista()
              return
            }
          }
          // Notas restauradas desde la papelera
          5 -> if (PrincipalState.restoredNotes.size > 0) {
            for (nota in PrincipalState.restoredNotes) {
              notas.add(nota)
            }
            ordenarNotas(App.loadSetting("mOSo3a9vGIll5tl"), App.loadSetting("tOV0qtkjh6k3CAV"))
          }
        }
        // Only actions 0, 1 and 2 go on to the premium reminder or the ad. Every other action
        // clears PrincipalState and stops here.
        if (PrincipalState.pendingAction != 2 && PrincipalState.pendingAction != 1 && PrincipalState.pendingAction != 0) {
          PrincipalState.reset()
          return
        }
        // Tras crear, editar o consultar una nota se muestra publicidad
        if (PremiumReminder.isReminderDue()) {
          PremiumReminder().openPurchase(this)
        } else {
          App.internalNavigation = true
          App.externalScreenOpen = true
          controladorAdMob.mostrarAnuncio()
        }
      }
    }
    // This line is also reached when no adapter is set yet, which happens while notes are still
    // loading. The pending change is dropped, and the loaded list comes straight from the
    // database.
    PrincipalState.reset()
  }

  private fun configurarBotonesSeleccion() {
    // Cancelar sale del modo selección
    findViewById<ImageButton>(R.id.conSelBtCancelar).setOnClickListener {
      alternarModoSeleccion()
    }
    // Eliminar muestra una confirmación; las notas se desactivan en la base de datos al cerrarse el Snackbar sin deshacer
    findViewById<ImageButton>(R.id.conSelBtEliminar).setOnClickListener {
      if (notasSeleccionadas.isEmpty()) {
        ToastUtils.showRes(R.string.no_hay_notas_seleccionadas, 0)
      } else {
        var msgConfirmar = getString(R.string.confirmar_eliminar_nota)
        var msgEliminado = getString(R.string.nota_eliminada)
        var msgRestaurado = getString(R.string.nota_restaurada)
        // Any count other than 1 uses the plural messages.
        if (notasSeleccionadas.size != 1) {
          msgConfirmar = getString(R.string.confirmar_eliminar_notas, notasSeleccionadas.size)
          msgEliminado = getString(R.string.notas_eliminadas)
          msgRestaurado = getString(R.string.notas_restauradas)
        }
        alert(msgConfirmar) {
          negativeButton(getString(R.string.no)) {
          }
          positiveButton(getString(R.string.si)) {
            // Se recuerdan posiciones y notas para poder deshacer el borrado
            val notasEliminadas = ArrayList<Pair<Int, NotaLista>>()
            // filter walks notas.indices in order, so this list is ascending; both the removal and
            // the undo loops depend on that.
            val indicesAEliminar = notas.indices.filter { notasSeleccionadas.contains(notas[it].id) }
            for (indice in indicesAEliminar) {
              notasEliminadas.add(Pair(indice, notas[indice]))
            }
            for (item in notasEliminadas.indices) {
              notasSeleccionadas.remove(notasEliminadas[item].second.id)
              notas.remove(notasEliminadas[item].second)
              // Indices were collected in ascending order, and each earlier removal shifts later
              // rows up by one, so the k-th removed note now sits at its original index minus k.
              // For example, notes at original positions 2, 5 and 7 are notified at 2, 4 and 5.
              findViewById<RecyclerView>(R.id.conRVLista).adapter!!.notifyItemRemoved(notasEliminadas[item].first - item)
            }
            reaplicarBusqueda()
            mostrarEstadoCarga(false)
            // The selection is replaced, not cleared in place, once the selected notes have been
            // taken out.
            notasSeleccionadas = ArrayList()
            findViewById<TextView>(R.id.conSelTvInfo).text = getString(R.string.notas_seleccionadas, notasSeleccionadas.size)
            val snackbarEliminar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.abpCLPrincipal), msgEliminado, Snackbar.LENGTH_LONG)
            snackbarEliminar.view.backgroundColorResource = R.color.colorPrimaryDark
            var deshecho = false
            // Tapping undo still triggers onDismissed, and deshecho stops the batch deactivation
            // there.
            snackbarEliminar.setAction(getString(R.string.deshacer)) {
              deshecho = true
              for (item in notasEliminadas.indices) {
                // Reinserting in ascending original order puts each note back at its old index,
                // because every smaller index has already been restored. For example, 2 goes back
                // before 5, and 5 before 7.
                notas.add(notasEliminadas[item].first, notasEliminadas[item].second)
                findViewById<RecyclerView>(R.id.conRVLista).adapter!!.notifyItemInserted(notasEliminadas[item].first)
              }
              ToastUtils.showText(msgRestaurado, 1)
              reaplicarBusqueda()
              mostrarEstadoCarga(false)
              eliminacionPendiente = false
            }
            snackbarEliminar.addCallback(object : Snackbar.Callback() {
              override fun onDismissed(snackbar: Snackbar, event: Int) {
                if (!deshecho) {
                  doAsync {
                    // Each note is deactivated separately on the background thread, and the flag
                    // is cleared back on the UI thread.
                    for (nota in notasEliminadas) {
                      App.baseDatos.getNotaDao().desactivarNota(nota.second.id)
                    }
                    runOnUiThread {
                      if (notas.isEmpty()) {
                        mostrarEstadoCarga(false)
                      }
                      eliminacionPendiente = false
                    }
                  }
                }
              }
            })
            eliminacionPendiente = true
            snackbarEliminar.show()
            // After a confirmed deletion, the screen returns to normal mode.
            if (modoSeleccion) {
              alternarModoSeleccion()
            }
          }
        }.show()
      }
    }
  }

  // Activa o desactiva el modo de selección múltiple; al desactivarlo se vacía la selección
  private fun alternarModoSeleccion() {
    modoSeleccion = !modoSeleccion
    // Every row is redrawn so it can show or hide its selection state.
    findViewById<RecyclerView>(R.id.conRVLista).adapter!!.notifyDataSetChanged()
    if (modoSeleccion) {
      findViewById<FloatingActionButton>(R.id.abpBtNuevaNota).visibility = View.GONE
      findViewById<ConstraintLayout>(R.id.conCLSeleccion).visibility = View.VISIBLE
    } else {
      // Leaving selection mode always discards the selected ids.
      notasSeleccionadas = ArrayList()
      findViewById<TextView>(R.id.conSelTvInfo).text = getString(R.string.notas_seleccionadas, notasSeleccionadas.size)
      findViewById<FloatingActionButton>(R.id.abpBtNuevaNota).visibility = View.VISIBLE
      findViewById<ConstraintLayout>(R.id.conCLSeleccion).visibility = View.GONE
    }
  }

  // Si quedó guardada una nota sin terminar de editar, pregunta al usuario si desea recuperarla y la abre en el editor
  private fun recuperarNotaPerdida() {
    // Both preferences are compared with the same value, and the recovery prompt needs the first
    // to match it and the second not to.
    if (App.loadSetting("eNDUKrss9CKKYow") == "v3IShKVmaW4e887" && App.loadSetting("gNaNt663HvqMoSn") != "v3IShKVmaW4e887") {
      AppLog.info("JSN_Principal", "Nota recuperada")
      var notaRecuperada: Nota? = null
      doAsync {
        try {
          // The unfinished draft is stored under id -1. If loading it fails, notaRecuperada stays
          // null and no dialog appears.
          notaRecuperada = App.baseDatos.getNotaDao().getNotaById(-1L).desencriptar()
        } catch (e: Exception) {
          AppLog.error("JSN_Principal", "No se pudo cargar la nota recuperada $e")
        }
        runOnUiThread {
          var nombre = notaRecuperada?.nombre ?: ""
          // An empty name is replaced by a placeholder so the message always names something.
          if (nombre.isEmpty()) {
            nombre = getString(R.string.sin_nombre)
          }
          if (notaRecuperada != null) {
            AnalyticsEvents.logAppNoteRecovered()
            alert {
              // The dialog cannot be dismissed without choosing a button.
              isCancelable = false
              customView {
                scrollView {
                  verticalLayout {
                    padding = dip(10)
                    textView(getString(R.string.recuperar_informacon)) {
                      gravity = Gravity.CENTER
                      textSize = 18f
                      textColorResource = R.color.primaryText
                    }
                    view {
                      backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
                    }.lparams(width = matchParent, height = dip(2)) {
                      topMargin = dip(5)
                      bottomMargin = dip(5)
                    }
                    textView(getString(R.string.msg_recuperar_nota, nombre, DateFormatter.formatMediumDateShortTime(notaRecuperada!!.fechaUltimaModificacion))) {
                      textColorResource = R.color.primaryText
                    }
                  }
                }
              }
              negativeButton(getString(R.string.cancelar)) {
              }
              positiveButton(getString(R.string.recuperar)) {
                // PrincipalState is set up as an edit of id -1 before the editor opens. recargarLista
                // reads it when this screen resumes.
                PrincipalState.pendingAction = 1
                PrincipalState.noteId = -1L
                PrincipalState.noteCategory = notaRecuperada?.categoria
                EditorNotas.mode = 1
                EditorNotas.editMode = 3
                App.internalNavigation = true
                contexto.startActivity(Intent(contexto, EditorNotas::class.java))
                if (modoSeleccion) {
                  alternarModoSeleccion()
                }
                AnalyticsEvents.logUserNoteRecovered()
              }
            }.show()
          }
        }
      }
    }
  }

  private fun googlePlayDisponible(): Boolean {
    val googleApiAvailability = GoogleApiAvailability.getInstance()
    val status = googleApiAvailability.isGooglePlayServicesAvailable(this)
    // Any status other than SUCCESS returns false, whether or not the user could resolve it.
    return if (status != ConnectionResult.SUCCESS) {
      googleApiAvailability.isUserResolvableError(status)
      false
    } else {
      true
    }
  }

  // El adaptador avisa que se eliminó una nota; se aplican los cambios pendientes a la lista
  override fun onDeleteRequested() {
    AppLog.info("JSN_Principal", "Nota eliminada")
    recargarLista()
  }

  override fun startSelectionMode() {
    alternarModoSeleccion()
  }

  override fun onSelectionChanged() {
    findViewById<TextView>(R.id.conSelTvInfo).text = getString(R.string.notas_seleccionadas, notasSeleccionadas.size)
  }

  override fun onSettingsChanged() {
    // FLAG_SECURE blocks screenshots and screen recording of this window.
    if (App.screenCapturesAllowed) window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    else window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
  }

  // Solicita el permiso de escritura en el almacenamiento externo
  override fun onExportRequested() {
    App.internalNavigation = true
    App.externalScreenOpen = true
    // Request code 2 must match the check in onRequestPermissionsResult.
    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2)
  }

  override fun onBackPressed() {
    // Back first closes the drawer, then leaves selection mode, and only after that falls through
    // to the default behavior.
    if (findViewById<DrawerLayout>(R.id.prinDrawerLayout).isDrawerOpen(GravityCompat.START)) {
      findViewById<DrawerLayout>(R.id.prinDrawerLayout).closeDrawer(GravityCompat.START)
    } else {
      // Si la selección está activa, el botón "atrás" desactiva el modo selección en
      // lugar de cerrar la aplicación
      if (!modoSeleccion) {
        App.sessionUnlocked = false
        super.onBackPressed()
      } else {
        alternarModoSeleccion()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_principal)
    AppLog.info("JSN_Principal", "Inicio")
    contexto = this

    // ABP: Configuración de elementos
    setSupportActionBar(findViewById<Toolbar>(R.id.abpToolbar))
    supportActionBar?.setDisplayShowTitleEnabled(false)

    // ABP: Se asigna la función al botón flotante para que cree una nota nueva
    findViewById<FloatingActionButton>(R.id.abpBtNuevaNota).setOnClickListener {
      PrincipalState.pendingAction = 2
      EditorNotas.mode = 0
      EditorNotas.editMode = 3
      App.internalNavigation = true
      startActivity(Intent(this, EditorNotas::class.java))
      if (modoSeleccion) {
        alternarModoSeleccion()
      }
    }

    // DL: configuración de elementos
    val toggle = ActionBarDrawerToggle(
        this, findViewById<DrawerLayout>(R.id.prinDrawerLayout), findViewById<Toolbar>(R.id.abpToolbar), R.string.abrir_menu, R.string.cerrar_menu)
    findViewById<DrawerLayout>(R.id.prinDrawerLayout).addDrawerListener(toggle)
    toggle.syncState()
    configurarCajonListener()

    // NV: asignar listener
    findViewById<NavigationView>(R.id.prinNavHeaderMenu).setNavigationItemSelectedListener(this)
    try {
      findViewById<NavigationView>(R.id.prinNavHeaderMenu).itemIconTintList = null
    } catch (e: Exception) {
    }

    // Se verifica si el usuario es premium para mostrar u ocultar los elementos o views correspondientes
    if (App.premiumUser) {
      mostrarPremium()
    } else {
      ocultarPremium()
    }

    // Cargar las notas y configurar los botones del modo selección
    mostrarEstadoCarga(true)
    cargarNotas()
    configurarBotonesSeleccion()
    // Se ofrece recuperar la nota que se estaba editando si la aplicación se cerró inesperadamente
    recuperarNotaPerdida()

    controladorAdMob = Publicidad(this)
    // Retrasar la inicialización SDK y la carga del banner
    Handler().postDelayed({
      if (!App.premiumUser) {
        AppLog.info("JSN_ControladorAdMob", "onCreate() Principal, Se procede a inicializar MobileAds", true)
        Publicidad.inicializarAds(this@Principal)
        PremiumReminder().checkReminder()
      } else {
        AppLog.info("JSN_ControladorAdMob", "onCreate() Principal, Usuario premium, no es necesario inicializar MobileAds", true)
      }
      controladorAdMob.cargarAnuncio()
    }, 1000)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_principal, menu)
    (menu.findItem(R.id.accionBuscar).actionView as SearchView).queryHint = getString(R.string.buscar)
    // The menu is kept so reaplicarBusqueda can reach the SearchView later.
    menuSuperior = menu
    // Se configura el listener de búsqueda tras inflar el menú
    configurarBusqueda(menu)
    return true
  }

  override fun onNavigationItemSelected(item: MenuItem): Boolean {
    val id = item.itemId
    when (id) {
      R.id.menAdministrarPremium -> {
        App.internalNavigation = true
        startActivity(Intent(contexto, AdministrarPremium::class.java))
      }
      R.id.menPremium -> {
        App.internalNavigation = true
        startActivity(Intent(contexto, ComprarSuscripcion::class.java))
        overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)
        AnalyticsEvents.logBuyManualStarted()
      }

      R.id.menNuevaNota -> {
        PrincipalState.pendingAction = 2
        EditorNotas.mode = 0
        EditorNotas.editMode = 3
        App.internalNavigation = true
        startActivity(Intent(contexto, EditorNotas::class.java))
        if (modoSeleccion) {
          alternarModoSeleccion()
        }
      }
      // Selection mode needs at least one note.
      R.id.menSeleccionMultiple -> if (notas.isNotEmpty()) {
        alternarModoSeleccion()
      } else {
        ToastUtils.showRes(R.string.ninguna_nota, 0)
      }
      R.id.menOrdenarPor -> mostrarDialogoOrdenar()
      R.id.menPapelera -> if (!eliminacionPendiente) {
        // Action 5 is set before opening the bin so the restored notes are merged in when this
        // screen resumes.
        PrincipalState.pendingAction = 5
        App.internalNavigation = true
        startActivity(Intent(contexto, PapeleraReciclaje::class.java))
      } else {
        ToastUtils.showRes(R.string.espera_fin_snackbar, 0)
      }
      R.id.meAdminBackup -> {
        BackupManager.noteCount = notas.size
        App.internalNavigation = true
        startActivity(Intent(contexto, BackupManager::class.java))
      }
      R.id.menCuenta -> startActivity(Intent(contexto, Seguridad::class.java).putExtra("lanzarActualizacionCuenta", true))
      R.id.menuAyuda -> {
        val ayudaListaUrls = ArrayList<String>()
        ayudaListaUrls.add(HelpLinks.getMainTopic1Url())
        ayudaListaUrls.add(HelpLinks.getMainTopic2Url())
        ayudaListaUrls.add(HelpLinks.getEditorTopic1Url())
        val ayudaBundle = Bundle()
        ayudaBundle.putString("ayudaTitulo", getString(R.string.ayuda_general))
        ayudaBundle.putStringArrayList("ayudaListaUrls", ayudaListaUrls)
        App.internalNavigation = true
        startActivity(Intent(contexto, AyudaGeneral::class.java).putExtra("ayudaBundle", ayudaBundle))
      }
      R.id.menAjustes -> SettingsDialog(contexto).show(this)
      R.id.menReportarProblema -> {
        ReporteProblema(contexto).show()
      }
      R.id.menEnviarComentarios -> enviarComentarios()
      R.id.menCompartirApp -> {
        App.shareApp(this)
        AnalyticsEvents.logShareAppMenuClicked()
      }
      R.id.menCalificarApp -> {
        App.rateApp(this)
        AnalyticsEvents.logRateAppMenuClicked()
      }
      R.id.menSitioWeb -> abrirSitioWeb("http://sitio.example/")
      R.id.menAcercade -> {
        App.internalNavigation = true
        startActivity(Intent(contexto, Acercade::class.java))
        overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)
      }
    }
    // The drawer closes after any item, including ones that only show a toast.
    findViewById<DrawerLayout>(R.id.prinDrawerLayout).closeDrawer(GravityCompat.START)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val id = item.itemId
    var resultado = true

    when (id) {
      R.id.accionAcercade -> {
        // Se deshabilita la opción durante medio segundo para evitar dobles pulsaciones
        item.isEnabled = false
        // The item is disabled for 500 ms to ignore a double tap.
        Handler().postDelayed({ item.isEnabled = true }, 500)
        if (modoSeleccion) {
          alternarModoSeleccion()
        }
        App.internalNavigation = true
        startActivity(Intent(this, InformacionSeguridad::class.java))
        overridePendingTransition(R.anim.fundido_entrada, R.anim.fundido_salida)
      }

      // The SearchView handles this item, so it is consumed here with true.
      R.id.accionBuscar -> {
      }
      else -> resultado = super.onOptionsItemSelected(item)
    }
    return resultado
  }

  // Al pasar la app a segundo plano se oculta la lista (alpha = 0), salvo en modo multi-ventana
  override fun onPause() {
    super.onPause()
    // Multi-window mode only exists from API 24. Below that it counts as false.
    val multiWindow: Boolean = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) this.isInMultiWindowMode
    else false
    if (App.userRegistered && !App.sessionUnlocked && App.alwaysAskPassword && !App.screenCapturesAllowed && !multiWindow) {
      // With alpha 0 the list is hidden while paused. In multi-window mode it stays visible
      // because the window is still on screen.
      findViewById<RecyclerView>(R.id.conRVLista).alpha = 0f
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Only the first result is checked, because a single permission is requested.
    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      AppLog.info("JSN_Principal", "Permisos concedidos")
      if (requestCode == 2) {
        // Permiso para exportar/compartir concedido
        doAsync {
          // idNotaActual must be set before the permission request. It is cleared once the note is
          // handed to the exporter.
          val nota = App.baseDatos.getNotaDao().getNotaById(idNotaActual).desencriptar()
          nota.contenido = HtmlSanitizer.removeMarkTags(nota.contenido)
          runOnUiThread {
            idNotaActual = null
            NoteExporter(this@Principal, nota).export(true)
          }
        }
      }
    } else {
      AppLog.info("JSN_Principal", "Permisos denegados")
      if (requestCode == 2) {
        // El usuario denegó el permiso para exportar/compartir
        alert(getString(R.string.permiso_escritura_requerido)) {
          positiveButton(getString(R.string.aceptar)) {
          }
        }.show()
      }
    }
  }

  // Se actualiza el correo del usuario en el encabezado del menú lateral y se aplican los cambios pendientes
  override fun onResume() {
    super.onResume()
    // Se restaura la opacidad de la lista que se cambió en el onPause
    findViewById<RecyclerView>(R.id.conRVLista).alpha = 1f
    findViewById<NavigationView>(R.id.prinNavHeaderMenu).getHeaderView(0).findViewById<TextView>(R.id.nhpTvCorreo).text = App.userId
    recargarLista()
    // The rating prompt is checked at most once per instance. When neither branch matches, the
    // flag stays false and the check repeats on the next resume.
    if (!calificacionRevisada) {
      when {
        App.userRegistered && App.sessionUnlocked -> {
          RatingPromptManager(this).checkPrompt()
          calificacionRevisada = true
        }
        !App.userRegistered -> {
          RatingPromptManager(this).checkPrompt()
          calificacionRevisada = true
        }
      }
    }

    if (!premiumCargado) {
      val premium = App.billing.checkPremiumSubscription()
      // A null status means it is not known yet, so premiumCargado stays false and the check runs
      // again on the next resume.
      if (premium != null) {
        premiumCargado = true
        if (premium == true) {
          mostrarPremium()
        } else {
          ocultarPremium()
        }
      }
    }
    // Se verifica si debe mostrarse el recordatorio de copia de seguridad
    when {
      App.userRegistered && App.sessionUnlocked -> BackupReminderController(this).checkReminder()
      !App.userRegistered -> BackupReminderController(this).checkReminder()
    }
    // The backup check runs before the header refresh, and the header reads the preferences that
    // the backup updates.
    validarCopiaAutomatica()
    actualizarDatosCopia()
  }

  // The connectivity callback holds this activity, so it is unregistered with it
  override fun onDestroy() {
    callbackConectividad?.let { (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it) }
    super.onDestroy()
  }

  override fun onStop() {
    if (App.hasEnrolledFingerprints) {
      // The exit is recorded before super.onStop, and only when hasEnrolledFingerprints is true.
      SecureActivity.setPendingScreen("principal")
    }
    super.onStop()
  }

  companion object {
    private const val CORREO_COMENTARIOS = "comentarios@correo.example"

    /**
     * Companion values are shared across the process and outlive any single instance of this
     * activity. Only this class can toggle the mode.
     */
    var modoSeleccion = false
      private set
    // Lista de IDs de las notas seleccionadas en el modo selección múltiple
    var notasSeleccionadas: MutableList<Long> = ArrayList()
    var premiumCargado = false
    // true si se tienen que actualizar los datos de la copia de seguridad en el menú lateral
    var copiaPendiente = true
    /**
     * This must hold the note's id before onExportRequested is called.
     */
    var idNotaActual: Long? = null
    /**
     * recargarLista reads this flag and clears it. When it is true, the whole list is reloaded
     * instead of applying PrincipalState.
     */
    var recargarNotas = false
    var mostrarCargando = false
  }
}

fun porNombre(): Comparator<NotaLista> {
  // String order is case-sensitive, so "Zeta" sorts before "alfa".
  return compareBy { it.nombre }
}

fun porNombreDesc(): Comparator<NotaLista> {
  return compareByDescending { it.nombre }
}

fun porCategoria(): Comparator<NotaLista> {
  return compareBy { it.categoria }
}

fun porCategoriaDesc(): Comparator<NotaLista> {
  return compareByDescending { it.categoria }
}

fun porFechaCreacion(): Comparator<NotaLista> {
  return compareBy { it.fechaCreacion }
}

fun porFechaCreacionDesc(): Comparator<NotaLista> {
  return compareByDescending { it.fechaCreacion }
}

fun porFechaModificacion(): Comparator<NotaLista> {
  return compareBy { it.fechaUltimaModificacion }
}

fun porFechaModificacionDesc(): Comparator<NotaLista> {
  return compareByDescending { it.fechaUltimaModificacion }
}

fun porFechaAcceso(): Comparator<NotaLista> {
  return compareBy { it.fechaUltimoAcceso }
}

fun porFechaAccesoDesc(): Comparator<NotaLista> {
  return compareByDescending { it.fechaUltimoAcceso }
}
