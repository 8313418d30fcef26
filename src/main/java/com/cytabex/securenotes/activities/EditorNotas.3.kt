package com.cytabex.securenotes.activities

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.cytabex.richeditor.RichEditorFragment
import com.cytabex.richeditor.TextCallback
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.adapter.CategoryAdapter
import com.cytabex.securenotes.adapter.MenuWindowAdapter
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import com.cytabex.securenotes.model.MenuItem
import org.jetbrains.anko.dip

class EditorNotas : SecureActivity(), TextCallback, CategoryAdapter.OnCategoryClickListener, MenuWindowAdapter.OnMenuItemSelectedListener {
    /**
     * A null button or one not listed does nothing.
     */
    override fun onClick(button: TextCallback.RichEditorButton?) {
        when (button){
            TextCallback.RichEditorButton.STYLE_BOLD -> richEditorFragment.richEditor.boldByStyle()
            TextCallback.RichEditorButton.STYLE_ITALIC -> richEditorFragment.richEditor.toggleItalic()
            TextCallback.RichEditorButton.STYLE_ORDENEDLIST -> richEditorFragment.richEditor.setNumbers()
            TextCallback.RichEditorButton.STYLE_UNORDENEDLIST -> richEditorFragment.richEditor.setBullets()
            TextCallback.RichEditorButton.STYLE_INDENT -> richEditorFragment.richEditor.setIndent()
            TextCallback.RichEditorButton.STYLE_OUTDENT -> richEditorFragment.richEditor.setOutdent()
            TextCallback.RichEditorButton.STYLE_ALIGN_LEFT -> richEditorFragment.richEditor.setAlignLeft()
            TextCallback.RichEditorButton.STYLE_ALIGN_CENTER -> richEditorFragment.richEditor.setAlignCenter()
            TextCallback.RichEditorButton.STYLE_ALIGN_RIGHT -> richEditorFragment.richEditor.setAlignRight()
            TextCallback.RichEditorButton.STYLE_UNDERLINE -> richEditorFragment.richEditor.toggleUnderline()
            TextCallback.RichEditorButton.STYLE_STRIKETHROUGH -> richEditorFragment.richEditor.toggleStrikeThrough()
        }
    }
    private var modified = false
    private var cambiado = false
    private var nota: Nota? = null
    private var editable = false
    private var esNueva = false
    private var enModoAccion = false
    private var dirty2 = false
    private var botonesVisibles = false

    var richEditorFragment = RichEditorFragment()

    /**
     * A note is created only on the first resume. It counts as new unless the intent carries the
     * shared flag. actualiza runs on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (nota == null) {
            nota = Nota()
            if (!intent.getBooleanExtra(ResourceIds.noteSharedFlag, false)) {
                esNueva = true
            }
        }
        actualiza()
    }

    /**
     * Selecting a category also creates the note if none exists yet. If the editor fragment is
     * hidden, it is re-attached and put back into the container.
     */
    override fun onCategorySelected(cat: Categoria) {
        if (nota == null)
            nota  = Nota()
        nota!!.idCategoria = cat.id
        if (richEditorFragment.isHidden) {
            supportFragmentManager.beginTransaction()
                    .attach(richEditorFragment)
                    .replace(R.id.editor_fragment_container, richEditorFragment).commit()
        }
        actualiza()
    }

    override fun onMenuItemSelected(item: MenuItem) {

        action = item.codigo
        when (item.codigo) {
            1 -> {//Borrar
                if (nota != null)
                    borrarNota()
            }
            2 -> {//Ayuda
                ayuda()
            }
            3 -> {//Guardar
                guardarCambios()
            }
            4 -> {//Elegir categoria
                generador.pideCategorias(supportFragmentManager)
            }
            5 -> {//Info
                if (nota != null) infoNota()
            }
            6 -> {//Editar
                editar()
            }
            7 -> {//Herramientas
                // botonesVisibles is flipped before salir, so salir receives the new state. That
                // means dirty2 is already true here when the bar has just been opened.
                setBloqueado(true)
                botonesVisibles = !botonesVisibles
                salir(botonesVisibles)
                if (dirty2) {
                    generador.mostrarMensaje(resources.getString(R.string.mas_opciones), EditorNotas::class.java.name, 3100)
                }
            }
            8 -> {//Exportar
                if (nota != null)
                    infoExportarNota()
            }
            9 ->{
                generador.buscarTexto(true,supportFragmentManager)
            }
            else -> {//Compartir
                compartirNota()
            }
        }
    }

    override fun onCategoryLongPressed(cat: Categoria) {

    }

    override fun onCategoryOptionClicked(view: View, cat: Categoria) {

    }

    /**
     * true shows the format bar: the floating buttons slide right by their own width and the bar
     * returns to translationY 0. false reverses this and lifts the bar up by its own height. The
     * hide and show buttons are enabled opposite to each other, so only one of them acts at a
     * time. dirty2 follows whether the bar is shown.
     */
    private fun salir(editar: Boolean) {
        if (editar) {
            findViewById<ImageButton>(R.id.editorBtOcultarBarra).isEnabled = true
            findViewById<ImageButton>(R.id.editorBtMostrarBarra).isEnabled = false
            findViewById<LinearLayout>(R.id.editorContenedorBotonesFlotantes).animate()
                    .translationX(findViewById<LinearLayout>(R.id.editorContenedorBotonesFlotantes).width.toFloat())
                    .setDuration(280)
                    .start()
            findViewById<ConstraintLayout>(R.id.editorCLBarra).animate().translationY(0f)
                    .setDuration(280)
                    .start()
            // The second argument enlarges the editor's top padding from defaultPadding (10) to
            // margenIzquierdo (93) while the bar is shown.
            richEditorFragment.richEditor.setPadding(defaultPadding, margenIzquierdo, defaultPadding, defaultPadding)
            dirty2=true
        } else {
            findViewById<ImageButton>(R.id.editorBtOcultarBarra).isEnabled = false
            findViewById<ImageButton>(R.id.editorBtMostrarBarra).isEnabled = true
            findViewById<LinearLayout>(R.id.editorContenedorBotonesFlotantes).animate().translationX(0f)
                    .setDuration(280)
                    .start()
            findViewById<ConstraintLayout>(R.id.editorCLBarra).animate()
                    .translationY(-findViewById<ConstraintLayout>(R.id.editorCLBarra).height.toFloat())
                    .setDuration(280)
                    .start()
            richEditorFragment.richEditor.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding)
            dirty2=false
        }
    }

    /**
     * Item codes must match the branches in onMenuItemSelected. Code 0 has no branch of its own
     * and falls into the share branch. accion == 3 lists the editing items. Save and category
     * appear only when ubicacion is not 0. Search and format are left out while enModoAccion is
     * set.
     */
    private fun showMenu(ubicacion: Int) {
        val vista = layoutInflater.inflate(R.layout.menu_ventana,null)
        val animacion = AnimationUtils.loadAnimation(this,R.anim.animacion_menu_ventana)
        vista.animation = animacion
        // Converts 5 dp to pixels for the card margins on all sides.
        val separacion = dip(5)
        (vista.findViewById<CardView>(R.id.menuVentanaTarjeta).layoutParams as LinearLayout.LayoutParams).setMargins(separacion,separacion,separacion,separacion)
        var lista = ArrayList<MenuItem>()
        if (ubicacion == 0) {
            if (accion == 3) {
                if(!enModoAccion) {
                    lista.add(MenuItem(R.drawable.ic_buscar_nota, getString(R.string.buscar_texto), R.color.primaryText,9))
                }
                lista.add(MenuItem(R.drawable.ic_info_1_g, getString(R.string.informacion), R.color.primaryText, 5))
                lista.add(MenuItem(R.drawable.ic_exportar_nota, getString(R.string.exportar), R.color.primaryText, 8))
                lista.add(MenuItem(R.drawable.ic_ayuda_1_g, getString(R.string.ayuda), R.color.primaryText, 2))
                if (botonesVisibles) {
                    if(!enModoAccion) {
                        lista.add(MenuItem(R.drawable.ic_barra_formato_visible, getString(R.string.formato), R.color.colorAccent, 7))
                    }
                } else {
                    if(!enModoAccion) {
                        lista.add(MenuItem(R.drawable.ic_barra_formato_oculta, getString(R.string.formato), R.color.primaryText, 7))
                    }
                }
                lista.add(MenuItem(R.drawable.ic_compartir_a, getString(R.string.compartir), R.color.colorAccent, 0))
            } else {
                lista.add(MenuItem(R.drawable.ic_editar_3, getString(R.string.editar), R.color.primaryText, 6))
                if(!enModoAccion) {
                    lista.add(MenuItem(R.drawable.ic_buscar_nota, getString(R.string.buscar_texto), R.color.primaryText,9))
                }
                lista.add(MenuItem(R.drawable.ic_info_1_g, getString(R.string.informacion), R.color.primaryText, 5))
                lista.add(MenuItem(R.drawable.ic_exportar_nota, getString(R.string.exportar), R.color.primaryText, 8))
                lista.add(MenuItem(R.drawable.ic_compartir_a, getString(R.string.compartir), R.color.colorAccent, 0))
            }
        } else {
            if (accion == 3) {
                lista.add(MenuItem(R.drawable.ic_guardar_2, getString(R.string.guardar), R.color.primaryText, 3))
                lista.add(MenuItem(R.drawable.ic_categoria_g, getString(R.string.categoria), R.color.primaryText, 4))
                if(!enModoAccion) {
                    lista.add(MenuItem(R.drawable.ic_buscar_nota, getString(R.string.buscar_texto), R.color.primaryText,9))
                }
                lista.add(MenuItem(R.drawable.ic_info_1_g, getString(R.string.informacion), R.color.primaryText, 5))
                lista.add(MenuItem(R.drawable.ic_exportar_nota, getString(R.string.exportar), R.color.primaryText, 8))
                lista.add(MenuItem(R.drawable.ic_ayuda_1_g, getString(R.string.ayuda), R.color.primaryText, 2))
                if (botonesVisibles) {
                    if(!enModoAccion) {
                        lista.add(MenuItem(R.drawable.ic_barra_formato_visible, getString(R.string.formato), R.color.colorAccent, 7))
                    }
                } else {
                    if(!enModoAccion) {
                        lista.add(MenuItem(R.drawable.ic_barra_formato_oculta, getString(R.string.formato), R.color.primaryText, 7))
                    }
                }
                lista.add(MenuItem(R.drawable.ic_compartir_a, getString(R.string.compartir), R.color.colorAccent, 0))
            } else {
                lista.add(MenuItem(R.drawable.ic_editar_3, getString(R.string.editar), R.color.primaryText, 6))
                if(!enModoAccion) {
                    lista.add(MenuItem(R.drawable.ic_buscar_nota, getString(R.string.buscar_texto), R.color.primaryText,9))
                }
                lista.add(MenuItem(R.drawable.ic_info_1_g, getString(R.string.informacion), R.color.primaryText, 5))
                lista.add(MenuItem(R.drawable.ic_exportar_nota, getString(R.string.exportar), R.color.primaryText, 8))
                lista.add(MenuItem(R.drawable.ic_compartir_a, getString(R.string.compartir), R.color.colorAccent, 0))
            }
        }
        // Delete is always the last entry and appears only when a note exists.
        if (nota != null)
            lista.add(MenuItem(R.drawable.ic_borrar_2, getString(R.string.eliminar), R.color.imagenesRojo, 1))
		
        // The popup is focusable and closes on outside touches. It gets a transparent background
        // drawable so it has a background but draws nothing behind the card.
        val ventana = PopupWindow(vista,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, true)
        ventana.isOutsideTouchable = true
        ventana.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        vista.findViewById<RecyclerView>(R.id.menuVentanaRVLista).adapter = MenuWindowAdapter(lista,this,ventana)
        // Shown in the top-end corner of the window with no offset.
        ventana.showAtLocation(vista, Gravity.END or Gravity.TOP,0,0)
    }

    private fun toggleKeyboard(estadoActual: Boolean) {
        // Any failure while measuring or calling the input manager is swallowed, and the keyboard
        // is left as it was.
        try {
            val r = Rect()
            val activityRoot = findViewById<View>(android.R.id.content) as ViewGroup
            activityRoot.getChildAt(0).getWindowVisibleDisplayFrame(r)
            val screenHeight = activityRoot.getChildAt(0).rootView.height
            // The keyboard height is the part of the root view below the visible frame. For
            // example, with a root height of 2000 and r.bottom of 1200, keypadHeight is 800, which
            // is above 300 (15 %), so the keyboard counts as visible.
            val keypadHeight = screenHeight - r.bottom
            // El teclado se considera visible si ocupa más del 15 % de la altura de la pantalla
            val visible: Boolean = keypadHeight > screenHeight * 0.15
            val imm: InputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Shows the keyboard only when it is asked for, is hidden now, and the note is not
            // new. toggleSoftInput flips the current state, so the visibility check keeps it from
            // hiding a keyboard that is already open.
            if (estadoActual && !visible && !esNueva) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
            }
            if (!estadoActual && visible) {
                // Hides the keyboard only when the measurement says it is open. Without that
                // check, the toggle would open it instead.
                imm.toggleSoftInput(1, 0)
            }
        } catch (e: Exception) {

        }
    }
    /**
     * This state is static, so it is shared by every EditorNotas instance and outlives a single
     * activity. accion starts at 2, and showMenu reads it to pick the menu layout.
     */
    companion object {
        private var activeNoteIds = java.util.ArrayList<Long>()
        private var accion = 2
        private var mostrarBarra = false
        private var currentFilterValue = 0
        private var defaultPadding = 10
        private var margenIzquierdo = 93


        fun getAltCounter():Int{
            return accion
        }
        /**
         * Returns the stored list itself, so callers change the shared selection directly.
         */
        fun getSelectedIds():ArrayList<Long>{
            return activeNoteIds
        }
        fun setAltCounter(valor:Int){
            accion = valor
        }
        fun getMode(): Int {
            return currentFilterValue
        }

        fun setMode(valor: Int) {
            currentFilterValue = valor
        }
        fun setEditable(valor:Boolean){
            mostrarBarra = valor
        }
    }
}
