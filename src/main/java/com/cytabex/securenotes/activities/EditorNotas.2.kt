package com.cytabex.securenotes.activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatDelegate
import android.text.InputFilter
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.cytabex.richeditor.RichEditorFragment
import com.cytabex.richeditor.TextCallback
import com.cytabex.securenotes.R
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.activities.principal.PrincipalState
import com.cytabex.securenotes.adapter.CategoryAdapter
import com.cytabex.securenotes.adapter.MenuWindowAdapter
import com.cytabex.securenotes.basedatos.modelos.nota.Nota
import kotlinx.android.synthetic.main.activity_editor_notas.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.customView
import org.jetbrains.anko.design.textInputEditText
import org.jetbrains.anko.design.textInputLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import java.util.ArrayList
import java.util.Date

class EditorNotas : SecureActivity(), TextCallback, CategoryAdapter.OnCategoryClickListener, MenuWindowAdapter.OnMenuItemSelectedListener {

	private lateinit var mContext: Context

	private lateinit var adaptador: CategoryAdapter

	private var autoFocus: Boolean = false
	private var botonesVisibles: Boolean = false
	private var canSave: Boolean = false
	private var enModoAccion: Boolean = false
	private var richEditorFragment = RichEditorFragment()

	private var categoryEmpty: Boolean? = null
	private var lastEditDate: Date? = null
	private var nota: Nota? = null

	companion object {

		var currentFilterValue = 0

		var autoSaveEnabled = false

		var mode = 0

		val ids = ArrayList<Long>()

	}

	private fun mostrarDialogoGuardar(idLayoutGuardar: Boolean) {

		var tilNombre: TextInputLayout? = null
		var tIEtNombre: TextInputEditText? = null
		// Once the name field is shown, the note name is taken from it instead of the editor
		var nombreVisible = false
		var tvMensaje: TextView? = null

		val customViewFactory: ViewManager.() -> Unit = {
			scrollView {
				verticalLayout {
					padding = dip(10)
					AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
					val typedValue = TypedValue()
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true)
					}
					else {
						context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
					}

					textView {
						text = mContext.getString(if (nota == null) R.string.guardar_nota else R.string.guardar_cambios)
						gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
						textSize = 18.0F
						textColorResource = R.color.primaryText
					}

					view {
						backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
					}.lparams(width = matchParent, height = context.dip(2)) {
						topMargin = context.dip(5)
						bottomMargin = context.dip(5)
					}

					tvMensaje = textView {

						// A blank or whitespace-only name selects the message variant without a
						// name.
						text = if (nota == null) {
							val nombreNota = editorEtNombreNota.text.toString().trim()
							if (nombreNota.isNotEmpty()) {
								mContext.getString(R.string.mensaje_guardar_nota, editorEtNombreNota.text.toString().trim())
							} else
								mContext.getString(R.string.mensaje_guardar_nota_sin_nombre)
						}
						else {
							val nombreNota = editorEtNombreNota.text.toString().trim()
							if (nombreNota.isNotEmpty()) {
								mContext.getString(R.string.mensaje_guardar_cambios_nota, editorEtNombreNota.text.toString().trim())
							} else
								mContext.getString(R.string.mensaje_guardar_cambios_nota_sin_nombre)
						}
						textColorResource = R.color.primaryText
					}.lparams(width = wrapContent, height=wrapContent) {
						topMargin = context.dip(10)
					}

					tilNombre = textInputLayout {

						tIEtNombre = textInputEditText {
							hint = mContext.getString(R.string.nombre)
							maxLines = 1
							inputType = InputType.TYPE_CLASS_TEXT
							// Names are capped at 150 characters.
							filters = arrayOf(InputFilter.LengthFilter(150))
							contentDescription = "tIEtNombre"
						}

						setErrorTextAppearance(R.style.nombre_nota_apariencia_error)
						visibility = View.GONE
					}.lparams(width = matchParent, height = wrapContent) {
						topMargin = context.dip(15)
					}

					// The error is cleared as soon as the user types.
					tIEtNombre?.watchTextInput { tilNombre?.error = null }

				}
			}

			if (!idLayoutGuardar) {
				tvMensaje?.visibility = View.GONE
				tilNombre?.visibility = View.VISIBLE
			}
		}

		val f = mContext.alert {
			// The full save prompt can only be closed through a button, while the name-only prompt
			// may also be dismissed.
			isCancelable = !idLayoutGuardar
			customView(customViewFactory)

			neutralPressed(R.string.cancelar) { }

			// Discarding a note that was never saved also resets the main screen's state before
			// the search is cancelled.
			negativeButton(R.string.no_guardar) {
				if (nota == null) {
					PrincipalState.reset()
				}
				runCancelSearch()
			}

			positiveButton(R.string.guardar) { }
		}.show()
		(f as AlertDialog).run {
			// Replacing the listener after show() keeps the dialog open when the name is empty,
			// since the builder's positive handler would dismiss it on any click.
			getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
				// Until the name field has been shown, the name is checked in the editor's own
				// field; after that only the dialog field counts.
				canSave = if (!nombreVisible) this@EditorNotas.editorEtNombreNota.text.toString().trim().isNotEmpty()
				else tIEtNombre?.text.toString().trim().isNotEmpty()
				if (canSave) {
					// The typed name is copied into the editor field before saving, so guardarNota
					// reads it from there.
					if (tilNombre?.visibility == View.VISIBLE) this@EditorNotas.editorEtNombreNota.setText(tIEtNombre?.text?.trim())
					selectedCategoryId = 1
					guardarNota(idLayoutGuardar)
					f.dismiss()
				}
				else {
					tilNombre?.visibility = View.VISIBLE
					tilNombre?.error = mContext.getString(R.string.ingresa_nombre_nota)
					nombreVisible = true
					try {
						// Abrir teclado
						if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
							tIEtNombre!!.requestFocus()
							window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
							(getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(tIEtNombre!!,
									InputMethodManager.SHOW_IMPLICIT)
						}
					} catch (ignored: Exception) { }
				}
			}
			// In name-only mode there is no "don't save" choice, and validation reads the dialog
			// field from the first click.
			if (!idLayoutGuardar) {
				getButton(DialogInterface.BUTTON_NEGATIVE).visibility = View.GONE
				nombreVisible = true
				try {
					// A null categoryEmpty counts as false here.
					if (categoryEmpty != null && categoryEmpty!!) {
						if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
							window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
						}
					}
				} catch (ignored: Exception) { }
			}
		}
	}
}
