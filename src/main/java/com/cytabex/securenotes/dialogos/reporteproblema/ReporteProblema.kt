/*
 * Shows a non-cancelable problem-report dialog built with Anko: a title row with an info button,
 * an email field prefilled with App.userId, and a required description field. After show(), the
 * send button's click listener is replaced, so an empty description leaves the dialog open with an
 * error. A valid report writes the email, the premium order data and the message through AppLog,
 * records a non-fatal Crashlytics exception, and dismisses. The dialogo field is set by show() and
 * read by the send handler to close the dialog.
 */
package com.cytabex.securenotes.dialogos.reporteproblema

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatDelegate
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.WindowManager
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalGravity
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.design.textInputEditText
import org.jetbrains.anko.design.textInputLayout

/**
 * mContext builds the dialog and resolves every string, and each call to show() builds a new
 * dialog and overwrites dialogo.
 */
class ReporteProblema(private val mContext: Context) {

    /**
     * It is only assigned inside show(), so reading it before the first show() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialogo : DialogInterface

    companion object {
        const val ETIQUETA_LOG = "JSN_DgReporteProblema"
        const val REPORTE_USUARIO = "JSN Reporte de Usuario"
    }

    /**
     * Wraps a TextWatcher so callers only get the final text as a String, while the other two
     * callbacks do nothing. Each call adds one more listener and keeps any earlier ones.
     */
    fun TextInputEditText.afterTextChanged(function: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // On a null editable, Kotlin's nullable toString yields the text "null" instead of
                // throwing.
                function.invoke(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Records a non-fatal exception whose message is always the fixed REPORTE_USUARIO, with no
     * user text in it. The details are written separately through AppLog before this is called.
     */
    private fun generarReporte(){

        Crashlytics.logException(Exception(REPORTE_USUARIO))
    }

    fun show(){
        AppLog.info(ETIQUETA_LOG, "Inicio")

        // These are declared outside the alert builder so that the send handler, attached after
        // show(), can reach views created inside customView. They are nullable because they are
        // only assigned while the builder runs.
        var TILMensaje: TextInputLayout? =null
        var ETMensaje: TextInputEditText? =null
        var ETCorreo: TextInputEditText? =null

        dialogo = mContext.alert {

            // The user can leave the dialog only through its two buttons.
            isCancelable = false

            customView {
                scrollView {
                    verticalLayout {
                        padding = dip(10)

                        // Turns on AppCompat vector loading from resources before the info icon
                        // below is loaded.
                        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
                        val outValue = TypedValue()
                        // Resolves the theme's action-bar item background, and outValue.resourceId
                        // then becomes the info button's background.
                        context.theme.resolveAttribute(android.R.attr.actionBarItemBackground, outValue, true)

                        linearLayout {
                            textView (mContext.getString(R.string.menu_reportar_problema)) {
                                gravity = Gravity.CENTER
                                textSize = 18f
                                textColorResource = R.color.primaryText
                            }.lparams(width = wrapContent, height = wrapContent) {
                                gravity = Gravity.CENTER
                                weight = 1f
                                // The negative 36dp margin lets the weighted title reach under
                                // most of the 48dp button, so its centered text sits nearer the
                                // dialog's middle.
                                rightMargin = dip(-36)
                            }
                            imageButton {
                                setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_info_1_a, null))
                                backgroundResource = outValue.resourceId
                                contentDescription = "botonInformacion"
                                setOnClickListener {
                                    ToastUtils.showRes(R.string.ayuda_reportar_problema, Toast.LENGTH_SHORT)
                                }
                            }.lparams(width = wrapContent, height = wrapContent) {
                                width = dip(48)
                                height = dip(48)
                            }
                            horizontalGravity = Gravity.END
                        }
                        //Separador
                        view {
                            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
                        }.lparams(width = matchParent, height = dip(2)) {
                            topMargin = dip(5)
                            bottomMargin = dip(5)
                        }
                        //Campo correo
                        textInputLayout {
                            ETCorreo = textInputEditText {
                                hint = mContext.getString(R.string.correo_electrónico_opcional)
                                maxLines = 1
                                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                                // This caps the address at 320 characters.
                                filters = arrayOf(InputFilter.LengthFilter(320))
                                contentDescription = "etCorreo"

                                // The field starts with App.userId, and an edited value is only
                                // logged.
                                setText(App.userId)
                            }
                        }.lparams(width = matchParent, height = wrapContent) {
                            topMargin = dip(5)
                        }
                        //Campo mensaje
                        TILMensaje = textInputLayout {
                            ETMensaje = textInputEditText {
                                hint = mContext.getString(R.string.descripcion_detallada_problema)
                                maxLines = 1
                                inputType = InputType.TYPE_CLASS_TEXT
                                contentDescription = "etMensaje"
                            }
                        }.lparams(width = matchParent, height = wrapContent) {
                            topMargin = dip(5)
                        }
                        // The description gets focus so that the keyboard forced visible after
                        // show() types into it.
                        ETMensaje?.requestFocus()

                        // Typing clears the "required" error that the send handler sets on empty
                        // input.
                        ETMensaje?.afterTextChanged {
                            TILMensaje?.error = null
                        }
                    }
                }
            }

            // The empty handler still closes the dialog, because AlertDialog dismisses after a
            // button callback.
            negativeButton(mContext.getString(R.string.cancelar)){}

            // This default would dismiss on every click, so the button's listener is replaced
            // after show() to allow validation.
            positiveButton(mContext.getString(R.string.enviar_reporte)){}

        }.show()

        //Mostramos siempre el teclado al abrir el diálogo
        (dialogo as AlertDialog).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        (dialogo as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // Trimming first makes whitespace-only input count as empty, so "   " gives 0 and the
            // error shows. The !! holds because the builder has already assigned ETMensaje.
            val longitudMensaje = ETMensaje!!.text!!.trim().length
            if (longitudMensaje == 0){
                TILMensaje?.error = mContext.getString(R.string.descripcion_requerida)
            } else{
                val correo = ETCorreo?.text.toString()

                // The address is logged only when something remains after trimming.
                if (correo.trim().isNotEmpty()) AppLog.info(REPORTE_USUARIO, correo.trim())

                // The log gets the order id when a premium purchase exists, and a fixed note
                // otherwise.
                val datosCompra = App.billing.premiumPurchase
                if (datosCompra != null) AppLog.info(REPORTE_USUARIO, "Numero de pedido: "+datosCompra.orderId)
                else AppLog.info(REPORTE_USUARIO, "No hay datos de Premium")

                // Unlike the length check, this logs the message untrimmed.
                AppLog.info(REPORTE_USUARIO, ": "+ETMensaje!!.text)

                // This runs after all the log lines above and before the dialog closes.
                generarReporte()

                // This uses App.userId, not the typed address, which is only logged.
                Crashlytics.setUserEmail(App.userId)
                ToastUtils.showRes(R.string.reporte_enviado, Toast.LENGTH_SHORT)

                // Only the valid path reaches this line, so an empty description keeps the dialog
                // open.
                dialogo.dismiss()
            }
        }
    }
}
