package com.cytabex.securenotes.activities

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.WindowManager.LayoutParams
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import com.cytabex.richeditor.TextCallback
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds.ViewIds
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.adapter.CategoryAdapter
import com.cytabex.securenotes.adapter.MenuWindowAdapter
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.searchView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import java.util.Date
import java.util.Timer

class EditorNotas : SecureActivity(), TextCallback, CategoryAdapter.OnCategoryClickListener, MenuWindowAdapter.OnMenuItemSelectedListener {


    private lateinit var dialog: DialogInterface

    private var categoryText = ""
    private var nameText = ""

    /**
     * Null means not yet determined. The keyboard is hidden only when this is true and the screen
     * is in portrait.
     */
    private var categoryEmpty: Boolean? = null

    private lateinit var mContext: Context
    private lateinit var nota : Nota
    private var esNueva : Boolean = false
    private var botonesVisibles : Boolean = false
    private var activo : Boolean = true
    private var saveTimer: Timer? = null
    private var lastEditDate: Date? = null

    /**
     * These values belong to the class, not to an instance, so they are shared by every
     * EditorNotas and survive the activity being recreated.
     */
    companion object {
        var currentValue: Int = 0
        var savedValue: Int = 0
        var flag: Boolean = false
        val ids: ArrayList<Long> = ArrayList()
    }

    /**
     * Builds and shows the category picker. The dialog's own buttons only exist after show(), so
     * the accept button is wired up at the end of this method.
     */
    private fun showCategoryDialog(){
        var etNuevaCategoria : EditText? = null
        var rvLista : RecyclerView? = null
        var btAceptar: Button? = null
        var tvMensaje : TextView? = null

        dialog = mContext.alert {

            customView {
                verticalLayout {
                    topPadding = dip(10)
                    leftPadding = dip(10)
                    rightPadding = dip(10)

                    textView{
                        gravity = Gravity.CENTER;
                        textSize = 18f
                        textColorResource = R.color.primaryText
                        text = mContext.getString(R.string.seleccionar_categoria)

                    }

                    view {
                        backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
                        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip(2)).apply {
                            topMargin = dip(5)
                            bottomMargin = dip(5)
                        }
                    }

                    etNuevaCategoria = editText{
                        hint = mContext.getString(R.string.nueva_categoria)
                        contentDescription = "etNuevaCategoria"
                        // Caps a new category name at 150 characters.
                        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(150))
                    }

                    etNuevaCategoria?.let {
                        watchText(it){
                            // btAceptar is still null while the dialog is being built, so changes
                            // made before show(), such as the pre-fill below, do not toggle the
                            // button. Its initial state is set after show().
                            btAceptar?.isEnabled = !etNuevaCategoria!!.text.trim().isEmpty()
                        }
                    }

                    // Pre-fills the new category with the editor's current category, but only if
                    // that text is not blank.
                    val view = this@EditorNotas.findViewById<AutoCompleteTextView>(ViewIds.editorEtCategoria)

                    if (view.text.trim().isNotEmpty()) {
                        etNuevaCategoria?.setText(view.text)
                    }

                    etNuevaCategoria?.let{
                        // Places the cursor after any pre-filled text.
                        it.setSelection(etNuevaCategoria?.text.toString().length)
                    }

                    view {

                        backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
                        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip(2)).apply {
                            topMargin = dip(5)
                            bottomMargin = dip(5)
                        }

                    }

                    searchView {

                        contentDescription = "editorBuscadorCategorias"
                        queryHint = mContext.getString(R.string.buscar)
                        setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                            override fun onQueryTextSubmit(query: String?): Boolean {

                                return false
                            }

                            override fun onQueryTextChange(texto: String?): Boolean {

                                val recycleAdapterCategorias = mutableListOf<String>()
                                // Matching is a case-insensitive substring test with both sides
                                // trimmed, so an empty query lists every category.
                                for(categoria in categories){  //Se recorre la lista de categorias
                                    /*Cuando se escribe se comprueba si las categorias contienen el texto*/
                                    if(categoria.trim().toLowerCase().contains(texto?.trim()!!.toLowerCase())){
                                        recycleAdapterCategorias.add(categoria)
                                    }
                                }
                                //Se actualiza el adapter y se fuerza el redibujado de la vista
                                rvLista?.adapter = CategoryAdapter(recycleAdapterCategorias, this@EditorNotas as CategoryAdapter.OnCategoryClickListener)
                                rvLista?.invalidate()

                                // The message tells apart "there are no categories at all" from
                                // "nothing matches this query".
                                if(recycleAdapterCategorias.isEmpty()) {
                                    if(categories.isEmpty()){
                                        tvMensaje?.text = mContext.getString(R.string.no_hay_categorias)
                                    }else{
                                        tvMensaje?.text = mContext.getString(R.string.sin_resultados)
                                    }

                                    tvMensaje?.visibility = View.VISIBLE

                                }else{
                                    tvMensaje?.visibility = View.GONE

                                }

                                return false
                            }
                        })

                    }

                    // tvMensaje and rvLista are assigned after the search listener is created. The
                    // listener reads them only when the query changes, by which time both are set.
                    tvMensaje = textView () {
                        visibility = View.GONE
                        layoutParams = LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                            gravity = Gravity.CENTER
                            topMargin = dip(15)
                            height = dip(38)
                        }
                    }

                    rvLista = recyclerView{
                        layoutManager = LinearLayoutManager(this@EditorNotas)
                        adapter = categoryAdapter
                        contentDescription = "editorListaNotas"
                        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT).apply {
                            topMargin = dip(-1)
                        }
                    }


                    // With no categories, the empty list is hidden and the message takes its
                    // place.
                    if (categories.isEmpty()) {
                        tvMensaje?.text = mContext.getString(R.string.no_hay_categorias)
                        tvMensaje?.visibility = View.VISIBLE
                        rvLista?.visibility = View.GONE
                    }

                }

            }

            // The empty handlers only make the buttons exist. The accept click is replaced after
            // show(), so the dialog stays open until that handler dismisses it.
            positiveButton(mContext.getString(R.string.aceptar)) { }
            negativeButton(mContext.getString(R.string.cancelar)) { }

        }.show()

        (dialog as Dialog).window.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // getButton returns a button only once the dialog has been shown.
        btAceptar = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)

        // The text watcher fired before btAceptar was known, so the initial enabled state is
        // applied here.
        if (etNuevaCategoria!!.text.trim().isEmpty()) {
            btAceptar?.isEnabled = false
        }

        btAceptar?.setOnClickListener {
            val view = findViewById<AutoCompleteTextView>(ViewIds.editorEtCategoria)
            view.setText(etNuevaCategoria?.text.toString())
            // Setting text on an AutoCompleteTextView can open its suggestion list, so the list is
            // closed straight after.
            findViewById<AutoCompleteTextView>(ViewIds.editorEtCategoria).dismissDropDown()
            dialog.dismiss()
            clearCategoryField()

        }

        //En vertical se oculta el teclado al abrir el dialogo
        try{
            if(categoryEmpty!=null){
                if(categoryEmpty!!) {
                    if(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
                        (dialog as Dialog).window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                    }
                }
            }
        }catch(e : Exception){}

    }


}
