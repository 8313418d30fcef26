/*
 * Builds and shows an Anko alert where the user picks a column count and a row count for a new
 * table, then reports both through TableSelectionCallback. showInsertTableDialog builds the
 * layout, keeps the two NumberPickers in local lateinit variables, and reads them only when the
 * positive button runs, so the callback gets the values on screen at that moment. Cancelling calls
 * nothing.
 */
package com.cytabex.richeditor

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatDelegate
import android.view.Gravity
import android.widget.NumberPicker
import com.cytabex.richeditor.R2
import org.jetbrains.anko.*

// Clase utilitaria para manejar el diálogo de inserción de tablas
class InsertTableDialog {

    // Definimos una interfaz de callback para manejar la acción después de seleccionar columnas y filas.
    interface TableSelectionCallback {
        /**
         * Receives the picked counts, each limited by the pickers to 1..100, and only from the
         * positive button.
         */
        fun onTableSelected(columns: Int, rows: Int)
    }

    // Returns as soon as the dialog is shown; the selection arrives later through callback.
    fun showInsertTableDialog(context: Context, callback: TableSelectionCallback) {
        // These are lateinit because the layout builder below assigns them, and the button handler
        // that reads them runs only after the dialog exists.
        lateinit var npColumns: NumberPicker
        lateinit var npRows: NumberPicker

        context.alert {
            customView {
                verticalLayout {
                    // This flag is a static, app-wide AppCompat setting, not one tied to this
                    // dialog.
                    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
                    padding = dip(10)
                    textView {
                        text = context.getString(R2.Strings.insert_table)
                        gravity = Gravity.CENTER
                        textSize = 18f
                        setTextColor(Color.BLACK)
                    }

                    view {
                        backgroundDrawable = ContextCompat.getDrawable(context, R2.Drawables.separator)
                    }.lparams(width = matchParent, height = 5) {
                        topMargin = dip(5)
                        bottomMargin = dip(10)
                    }

                    linearLayout {
                        verticalLayout {
                            textView {
                                text = context.getString(R2.Strings.columns)
                                setTextColor(Color.BLACK)
                            }.lparams(width = wrapContent, height = wrapContent) {
                                gravity = Gravity.CENTER
                            }
                            // With 2 columns here and 3 rows below, pressing insert without
                            // changes gives a 2 by 3 table.
                            npColumns = numberPicker {
                                minValue = 1
                                maxValue = 100
                                value = 2
                            }.lparams(width = wrapContent, height = wrapContent) {
                                topMargin = dip(5)
                                gravity = Gravity.CENTER
                            }
                        }.lparams(width = wrapContent, height = wrapContent) { weight = 1f }

                        verticalLayout {
                            textView {
                                text = context.getString(R2.Strings.rows)
                                setTextColor(Color.BLACK)
                            }.lparams(width = wrapContent, height = wrapContent) {
                                gravity = Gravity.CENTER
                            }
                            npRows = numberPicker {
                                minValue = 1
                                maxValue = 100
                                value = 3
                            }.lparams(width = wrapContent, height = wrapContent) {
                                topMargin = dip(5)
                                gravity = Gravity.CENTER
                            }
                        }.lparams(width = wrapContent, height = wrapContent) { weight = 1f }
                    }
                }
            }
            positiveButton(context.getString(R2.Strings.insert)) {
                // Values are read at click time, so changing columns to 4 and leaving rows at 3
                // calls onTableSelected(4, 3).
                val cols = npColumns.value
                val rows = npRows.value
                // Call the callback with the selected values
                callback.onTableSelected(cols, rows)
            }
            negativeButton(context.getString(R2.Strings.cancel)) {
                // Acción cancelada
            }
        }.show()
    }
}
