/*
 * Builds and shows a dialog in which the user picks how the note list is sorted: one of five
 * criteria in one radio group and one of two directions in a second group. Both groups start from
 * values read through App.loadSetting under two setting keys. The direction captions switch
 * between plain and date wording as the criterion changes. Pressing save writes the chosen values
 * back under the same keys, logs an analytics event and passes the two stored values to the
 * TwoStringCallback. Cancel only closes the dialog. On API 19 and below, each group also keeps its
 * buttons mutually exclusive by hand.
 */
package com.cytabex.securenotes.dialogos

import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.widget.RadioButton
import android.widget.RadioGroup
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.util.AppLog
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.radioButton
import org.jetbrains.anko.radioGroup
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

/**
 * Holds the Context used by the Anko builders and for string lookups, and the callback that
 * receives the result. Each call to showSortDialog builds a new set of views and a new dialog.
 */
class SortOrderDialog(
    private val context: Context,
    private val callback: TwoStringCallback
) {

    /**
     * Muestra el diálogo para definir el orden y el criterio con el que se ordena la lista de notas.
     * Guarda el orden definido por el usuario.
     */

    fun showSortDialog() {
        AppLog.info("JSN_ModoOrdenacion", "Inicio")

        // All views are built inside the alert builder's lambda. The button references are locals
        // here so that the save handler, which runs later on a click, can read the buttons created
        // during layout.
        context.alert {
            // These are lateinit because they are only assigned inside the nested view builders
            // below. The listeners and the save handler read them only after layout has run, so
            // they are always set by then.
            lateinit var rgCriterio: RadioGroup
            lateinit var rbNombre: RadioButton
            lateinit var rbCategoria: RadioButton
            lateinit var rbFechaCreacion: RadioButton
            lateinit var rbFechaModificacion: RadioButton
            lateinit var rbFechaUltmioAcceso: RadioButton
            lateinit var rgModo: RadioGroup
            // The direction buttons are nullable rather than lateinit. The criterion click
            // listeners that capture them are created before the direction group exists, and those
            // listeners use safe calls. The !! uses further down rely on the direction group
            // having been built just above them.
            var rbAscendente: RadioButton? = null
            var rbDescendente: RadioButton? = null

            customView {

                scrollView {

                    verticalLayout {
                        // dip converts 10 dp into pixels for the current screen density, so the
                        // padding keeps the same physical size on every screen.
                        val padding = context.dip(10)
                        setPadding(padding, padding, padding, padding)

                        textView {
                            gravity = Gravity.CENTER
                            textSize = 18f
                            textColorResource = R.color.primaryText
                            text = this@SortOrderDialog.context.getString(R.string.modo_orden_notas)
                        }

                        // A 2 dp strip drawn with fondo_4esquinas separates the title from the
                        // criterion group, with a 5 dp margin above and below it.
                        view {
                            backgroundDrawable =
                                ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
                        }.lparams(width = matchParent, height = context.dip(2)) {
                            bottomMargin = context.dip(5)
                            topMargin = context.dip(5)
                        }

                        // Each criterion button's click listener only relabels the direction
                        // buttons. Name and category use ascending/descending, while the three
                        // date criteria use the recent-to-old and old-to-recent captions. These
                        // listeners never change which direction is checked or what gets saved.
                        rgCriterio = radioGroup {

                            rbNombre = radioButton {
                                text = this@SortOrderDialog.context.getString(R.string.nombre)
                            }
                            rbNombre.setOnClickListener {
                                rbAscendente?.text = this@SortOrderDialog.context.getText(R.string.ascendente)
                                rbDescendente?.text = this@SortOrderDialog.context.getText(R.string.descendente)
                            }

                            rbCategoria = radioButton {
                                text = this@SortOrderDialog.context.getString(R.string.categoria)
                            }
                            rbCategoria.setOnClickListener {
                                rbAscendente?.text = this@SortOrderDialog.context.getText(R.string.ascendente)
                                rbDescendente?.text = this@SortOrderDialog.context.getText(R.string.descendente)
                            }

                            rbFechaCreacion = radioButton {
                                text = this@SortOrderDialog.context.getString(R.string.fecha_creacion)
                            }
                            rbFechaCreacion.setOnClickListener {
                                rbAscendente?.text = this@SortOrderDialog.context.getText(R.string.recientes_a_antiguas)
                                rbDescendente?.text = this@SortOrderDialog.context.getText(R.string.atiguas_a_recientes)
                            }

                            rbFechaModificacion = radioButton {
                                text = this@SortOrderDialog.context.getString(R.string.fecha_modificacion)
                            }
                            rbFechaModificacion.setOnClickListener {
                                rbAscendente?.text = this@SortOrderDialog.context.getText(R.string.recientes_a_antiguas)
                                rbDescendente?.text = this@SortOrderDialog.context.getText(R.string.atiguas_a_recientes)
                            }

                            rbFechaUltmioAcceso = radioButton {
                                text = this@SortOrderDialog.context.getString(R.string.fecha_ultimo_acceso)
                            }
                            rbFechaUltmioAcceso.setOnClickListener {
                                rbAscendente?.text = this@SortOrderDialog.context.getText(R.string.recientes_a_antiguas)
                                rbDescendente?.text = this@SortOrderDialog.context.getText(R.string.atiguas_a_recientes)
                            }

                        }

                        // The criterion is preselected from the stored value. Any value other than
                        // the five listed falls back to the name button, so the group always
                        // starts with exactly one button checked.
                        when (App.loadSetting("mOSo3a9vGIll5tl")) {
                            "mOneie9Iw21JTm4l" -> rgCriterio.check(rbNombre.id)
                            "mOcdw3GGy0zSANq" -> rgCriterio.check(rbCategoria.id)
                            "mOfCpCUvIGHkoAO" -> rgCriterio.check(rbFechaCreacion.id)
                            "mOfMAgHhqOAKMNw" -> rgCriterio.check(rbFechaModificacion.id)
                            "mOfUaQ7RRcRyHWN" -> rgCriterio.check(rbFechaUltmioAcceso.id)
                            else -> rgCriterio.check(rbNombre.id)
                        }

                        // Hasta KitKat (API 19) se marca el botón guardado y se desmarcan
                        // los demás a mano

                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

                            // The stored value is read again and mapped exactly as in the check
                            // call above, so both paths agree on which button starts checked.
                            when (App.loadSetting("mOSo3a9vGIll5tl")) {
                                "mOneie9Iw21JTm4l" -> rbNombre.isChecked = true
                                "mOcdw3GGy0zSANq" -> rbCategoria.isChecked = true
                                "mOfCpCUvIGHkoAO" -> rbFechaCreacion.isChecked = true
                                "mOfMAgHhqOAKMNw" -> rbFechaModificacion.isChecked = true
                                "mOfUaQ7RRcRyHWN" -> rbFechaUltmioAcceso.isChecked = true
                                else -> rbNombre.isChecked = true
                            }

                            // Together, these five listeners make checking any criterion button
                            // clear the other four. Setting isChecked to false on the others fires
                            // their listeners with isChecked false, and those listeners do
                            // nothing, so the chain stops after one level.
                            rbNombre.setOnCheckedChangeListener { _, isChecked ->
                                if (isChecked) {
                                    rbCategoria.isChecked = false
                                    rbFechaCreacion.isChecked = false
                                    rbFechaModificacion.isChecked = false
                                    rbFechaUltmioAcceso.isChecked = false
                                }
                            }

                            rbCategoria.setOnCheckedChangeListener { _, isChecked ->
                                if (isChecked) {
                                    rbNombre.isChecked = false
                                    rbFechaCreacion.isChecked = false
                                    rbFechaModificacion.isChecked = false
                                    rbFechaUltmioAcceso.isChecked = false
                                }
                            }

                            rbFechaCreacion.setOnCheckedChangeListener { _, isChecked ->
                                if (isChecked) {
                                    rbNombre.isChecked = false
                                    rbCategoria.isChecked = false
                                    rbFechaModificacion.isChecked = false
                                    rbFechaUltmioAcceso.isChecked = false
                                }
                            }

                            rbFechaModificacion.setOnCheckedChangeListener { _, isChecked ->
                                if (isChecked) {
                                    rbNombre.isChecked = false
                                    rbCategoria.isChecked = false
                                    rbFechaCreacion.isChecked = false
                                    rbFechaUltmioAcceso.isChecked = false
                                }
                            }

                            rbFechaUltmioAcceso.setOnCheckedChangeListener { _, isChecked ->
                                if (isChecked) {
                                    rbNombre.isChecked = false
                                    rbCategoria.isChecked = false
                                    rbFechaCreacion.isChecked = false
                                    rbFechaModificacion.isChecked = false
                                }
                            }
                        }


                        view {
                            backgroundDrawable =
                                ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
                        }.lparams(width = matchParent, height = context.dip(2)) {
                            bottomMargin = context.dip(5)
                            topMargin = context.dip(5)
                        }

                        rgModo = radioGroup {
                            rbAscendente = radioButton {
                                text = this@SortOrderDialog.context.getString(R.string.ascendente)
                            }
                            rbDescendente = radioButton {
                                text = this@SortOrderDialog.context.getString(R.string.descendente)
                            }
                        }
                        // The direction is preselected the same way: any stored value other than
                        // the two listed falls back to ascending.
                        when (App.loadSetting("tOV0qtkjh6k3CAV")) {
                            "mAlHimhU46FAG5c" -> rgModo.check(rbAscendente!!.id)
                            "mDwt92MFmECdqPu" -> rgModo.check(rbDescendente!!.id)
                            else -> rgModo.check(rbAscendente!!.id)
                        }

                        // The same manual exclusivity is applied to the two direction buttons on
                        // API 19 and below. Checking one clears the other.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            when (App.loadSetting("tOV0qtkjh6k3CAV")) {
                                "mAlHimhU46FAG5c" -> rbAscendente?.isChecked = true
                                "mDwt92MFmECdqPu" -> rbDescendente?.isChecked = true
                                else -> rbAscendente?.isChecked = true
                            }

                            rbAscendente?.setOnCheckedChangeListener { _, isChecked ->
                                if (isChecked) {
                                    rbDescendente?.isChecked = false
                                }
                            }

                            rbDescendente?.setOnCheckedChangeListener { _, isChecked ->
                                if (isChecked) {
                                    rbAscendente?.isChecked = false
                                }
                            }
                        }


                        // The initial captions follow the stored criterion, using the same
                        // grouping as the click listeners. The three dates get the date captions,
                        // and every other value, like the name it falls back to, gets
                        // ascending/descending.
                        when (App.loadSetting("mOSo3a9vGIll5tl")) {
                            "mOfCpCUvIGHkoAO", "mOfMAgHhqOAKMNw", "mOfUaQ7RRcRyHWN" -> {
                                rbAscendente?.text = this@SortOrderDialog.context.getText(R.string.recientes_a_antiguas)
                                rbDescendente?.text = this@SortOrderDialog.context.getText(R.string.atiguas_a_recientes)
                            }
                            else -> {
                                rbAscendente?.text = this@SortOrderDialog.context.getText(R.string.ascendente)
                                rbDescendente?.text = this@SortOrderDialog.context.getText(R.string.descendente)
                            }
                        }
                    }
                }

            }


            // Runs when save is pressed. It reads the checked id from each group and maps it back
            // to the value that is stored for that button.
            positiveButton(context.getString(R.string.guardar)) {

                val idSeleccionadoCriterio = rgCriterio.checkedRadioButtonId
                val idSeleccionadoModo = rgModo.checkedRadioButtonId

                // If a group reports no checked button, checkedRadioButtonId returns -1 and no
                // branch matches. The stored value for that key is then left unchanged; the same
                // holds for the direction below.
                if (idSeleccionadoCriterio == rbNombre.id) {
                    App.saveSetting("mOSo3a9vGIll5tl", "mOneie9Iw21JTm4l")
                } else if (idSeleccionadoCriterio == rbCategoria.id) {
                    App.saveSetting("mOSo3a9vGIll5tl", "mOcdw3GGy0zSANq")
                } else if (idSeleccionadoCriterio == rbFechaCreacion.id) {
                    App.saveSetting("mOSo3a9vGIll5tl", "mOfCpCUvIGHkoAO")
                } else if (idSeleccionadoCriterio == rbFechaModificacion.id) {
                    App.saveSetting("mOSo3a9vGIll5tl", "mOfMAgHhqOAKMNw")
                } else if (idSeleccionadoCriterio == rbFechaUltmioAcceso.id) {
                    App.saveSetting("mOSo3a9vGIll5tl", "mOfUaQ7RRcRyHWN")
                }

                if (idSeleccionadoModo == rbAscendente?.id) {
                    App.saveSetting("tOV0qtkjh6k3CAV", "mAlHimhU46FAG5c")
                } else if (idSeleccionadoModo == rbDescendente?.id) {
                    App.saveSetting("tOV0qtkjh6k3CAV", "mDwt92MFmECdqPu")
                }

                // The analytics event is logged on every save, even when the chosen values equal
                // the ones already stored.
                AnalyticsEvents.logSortModeChanged()

                // The callback receives the values read back from settings rather than the ids
                // from the groups. If a group had nothing checked, the callback gets the value
                // that was stored before.
                callback.onConfirm(
                    App.loadSetting("mOSo3a9vGIll5tl"),
                    App.loadSetting("tOV0qtkjh6k3CAV")
                )

            }
            // Cancel has an empty handler: the button closes the dialog without writing any
            // setting or calling the callback.
            negativeButton(context.getString(R.string.cancelar)) {

            }

        }.show()


    }

    companion object

}
