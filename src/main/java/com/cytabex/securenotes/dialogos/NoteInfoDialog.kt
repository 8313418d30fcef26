/*
 * Builds and shows an alert dialog with statistics about a note's HTML text and, optionally, its
 * creation, last-modification and last-access dates. show first calls computeCounts, which turns
 * the HTML into plain text and appends three counts to the counts field. The Anko layout then
 * reads those counts while it builds the dialog's scrolling view. Dates are formatted through
 * DateFormatter, and tapping a date row's icon or text shows a toast naming that date. An
 * analytics event is logged after the dialog is shown.
 */
package com.cytabex.securenotes.dialogos

import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatDelegate
import android.text.Html
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.R
import com.cytabex.securenotes.util.ToastUtils
import com.cytabex.securenotes.util2.DateFormatter
import org.jetbrains.anko.*
import java.util.Date

/**
 * Muestra info de una nota como fechas de creación/modificación, etc.
 *
 */
class NoteInfoDialog {
    /**
     * Filled by computeCounts in a fixed order: words, characters without spaces, characters with
     * spaces. show reads indices 0, 1 and 2, so that order must not change.
     */
    private val counts: MutableList<Int> = mutableListOf()

    /**
     * Each call appends exactly three values. The empty branch adds two zeros, and the final step
     * adds the with-spaces length, so index 2 exists either way. Example: the plain text "Hola
     * mundo\n" gives 2 words (the empty token between the two spaces is dropped), 9 characters
     * without spaces, and 11 with spaces, because the with-spaces count removes only newlines and
     * does not trim.
     */
    private fun computeCounts(textoHtml: String) {
        // Se quita el carácter de reemplazo de objetos (U+FFFC)
        val textoPlano: String = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY and the two-argument fromHtml exist only from API 24 (N), so
            // older devices take the single-argument form below.
            Html.fromHtml(textoHtml, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(textoHtml)
        }).toString()
                .replace("\uFFFC", "")

        // For empty text both counts are set to zero directly. The with-spaces step after this
        // if/else still runs and appends 0.
        if (textoPlano.isEmpty()) {
            counts.add(0) // palabras
            counts.add(0) // caracteres sin espacios
        } else {
            // Newlines and non-breaking spaces become ordinary spaces so that they separate words.
            // Splitting on single spaces yields empty tokens for runs of spaces, and the count
            // filter discards those.
            val palabras: Int = textoPlano.trim()
                    .replace("\n", " ")
                    .replace("\u00A0", " ") // nbsp
                    .split(" ")
                    .count { it.isNotEmpty() }
            counts.add(palabras)

            // The text is trimmed first, then every newline, space and non-breaking space is
            // removed. Whatever remains, punctuation included, is the character count.
            val caracteres: Int = textoPlano.trim()
                    .replace("\n", "")
                    .replace(" ", "")
                    .replace("\u00A0", "") // nbsp
                    .length
            counts.add(caracteres)
        }

        // Unlike the other two counts, this one uses the untrimmed text and strips only newlines,
        // so leading and trailing spaces and non-breaking spaces are counted.
        val caracteresConEspacio: Int = textoPlano
                .replace("\n", "")
                .length
        counts.add(caracteresConEspacio)
    }

    /**
     * By default the date parameters are the current time and the title is empty. With showDates
     * false the date rows are hidden, so the default dates never appear on screen.
     */
    fun show(contexto: Context,
             textoHtml: String,
             showDates: Boolean,
             fechaCreacion: Date = Date(),
             fechaUltimaModificacion: Date = Date(),
             fechaUltimoAcceso: Date = Date(),
             titulo: String = "") {
        // This must run before the alert builder below, because the builder indexes counts while
        // laying out the dialog.
        computeCounts(textoHtml)

        contexto.alert {
            customView {
                scrollView {
                    verticalLayout {
                        val paddingContenido: Int = dip(10)
                        setPadding(paddingContenido, paddingContenido, paddingContenido, paddingContenido)

                        // Asociar los drawables vector a ImageView en devices de API <= 20
                        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

                        // Event ripple para imágenes clicables
                        val outValue = TypedValue()
                        // Resolves the theme's action-bar item background into outValue once. Its
                        // resourceId is reused as the background of all three image buttons to
                        // give them touch feedback.
                        context.theme.resolveAttribute(android.R.attr.actionBarItemBackground, outValue, true)

                        textView {
                            // Without a title, the header shows the generic information string,
                            // centered and slightly larger. A given title is start-aligned and
                            // gets small side padding.
                            if (titulo.isEmpty()) {
                                textSize = 18f
                                text = contexto.getString(R.string.informacion)
                                gravity = Gravity.CENTER
                            } else {
                                textSize = 17f
                                text = titulo
                                gravity = Gravity.START
                                leftPadding = dip(4)
                                rightPadding = dip(4)
                            }
                            topPadding = dip(3)
                            bottomPadding = dip(3)
                            textColorResource = R.color.primaryText
                        }

                        // A two-dip-high divider under the header. Unlike the second divider, it
                        // is shown whether or not the dates are displayed.
                        view {
                            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
                        }.lparams(width = matchParent, height = dip(2)) {
                            topMargin = dip(5)
                            bottomMargin = dip(5)
                        }

                        //
                        // Fecha de creación
                        //
                        linearLayout {
                            imageButton {
                                setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_agregado_g, null))
                                backgroundResource = outValue.resourceId
                                contentDescription = "botonInfoFechaCreacion"

                                // Both the icon and the date text show the same toast with the
                                // fecha_creacion string, so tapping either one explains what the
                                // date is.
                                setOnClickListener {
                                    ToastUtils.showRes(R.string.fecha_creacion, 0)
                                }
                            }.lparams {
                                verticalGravity = Gravity.CENTER_VERTICAL
                                width = dip(48)
                                height = dip(48)
                            }

                            textView {
                                text = DateFormatter.formatMediumDateShortTime(fechaCreacion)
                                textColorResource = R.color.primaryText
                                contentDescription = "tvFechaCreacionVisor"

                                setOnClickListener {
                                    ToastUtils.showRes(R.string.fecha_creacion, 0)
                                }
                            }.lparams {
                                verticalGravity = Gravity.CENTER_VERTICAL
                            }

                            // The whole row, icon and text together, is set to GONE so it takes no
                            // space when showDates is false.
                            if (showDates) {
                                visibility = View.VISIBLE
                            } else {
                                visibility = View.GONE
                            }
                        }

                        //
                        // Fecha de última modificación
                        //
                        linearLayout {
                            // Same layout and toast behaviour as the creation row, using the
                            // modification icon and fecha_modificacion string.
                            imageButton {
                                setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_editar_2_g, null))
                                backgroundResource = outValue.resourceId
                                contentDescription = "botonInfoFechaModificacion"

                                setOnClickListener {
                                    ToastUtils.showRes(R.string.fecha_modificacion, 0)
                                }
                            }.lparams {
                                verticalGravity = Gravity.CENTER_VERTICAL
                                width = dip(48)
                                height = dip(48)
                            }

                            textView {
                                text = DateFormatter.formatMediumDateShortTime(fechaUltimaModificacion)
                                textColorResource = R.color.primaryText
                                contentDescription = "tvFechaUltimaModificacionVisor"

                                setOnClickListener {
                                    ToastUtils.showRes(R.string.fecha_modificacion, 0)
                                }
                            }.lparams {
                                verticalGravity = Gravity.CENTER_VERTICAL
                            }

                            // Same visibility rule as the creation row.
                            if (showDates) {
                                visibility = View.VISIBLE
                            } else {
                                visibility = View.GONE
                            }
                        }

                        //
                        // Fecha de último acceso
                        //
                        linearLayout {
                            // The last-access row repeats the pattern with the visible icon and
                            // the fecha_ultimo_acceso string.
                            imageButton {
                                setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_visible_g, null))
                                backgroundResource = outValue.resourceId
                                contentDescription = "botonInfoUltimoAccesoVisor"

                                setOnClickListener {
                                    ToastUtils.showRes(R.string.fecha_ultimo_acceso, 0)
                                }
                            }.lparams {
                                verticalGravity = Gravity.CENTER_VERTICAL
                                width = dip(48)
                                height = dip(48)
                            }

                            textView {
                                text = DateFormatter.formatMediumDateShortTime(fechaUltimoAcceso)
                                textColorResource = R.color.primaryText
                                contentDescription = "tvFechaUltimoAccesoVisor"

                                setOnClickListener {
                                    ToastUtils.showRes(R.string.fecha_ultimo_acceso, 0)
                                }
                            }.lparams {
                                verticalGravity = Gravity.CENTER_VERTICAL
                            }

                            // Same visibility rule as the other two date rows.
                            if (showDates) {
                                visibility = View.VISIBLE
                            } else {
                                visibility = View.GONE
                            }
                        }

                        // The second divider separates the dates from the counts, so it follows
                        // showDates too. Otherwise, with the dates hidden, it would sit directly
                        // under the header divider.
                        view {
                            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)

                            if (showDates) {
                                visibility = View.VISIBLE
                            } else {
                                visibility = View.GONE
                            }
                        }.lparams(width = matchParent, height = dip(2)) {
                            topMargin = dip(5)
                            bottomMargin = dip(5)
                        }

                        //
                        // Cantidad de palabras
                        //
                        textView {
                            // Index 0 is the word count, appended first by computeCounts, and is
                            // passed as a string argument into the formatted resource.
                            text = contexto.getString(R.string.palabras, counts[0].toString())
                            textColorResource = R.color.primaryText
                            contentDescription = "tvTotalPalabras"
                        }.lparams {
                            verticalGravity = Gravity.START
                            topMargin = dip(3)
                            leftMargin = dip(14)
                        }

                        //
                        // Cantidad de caracteres sin espacios
                        //
                        textView {
                            // Index 1 is the count of characters left after trimming and removing
                            // newlines, spaces and non-breaking spaces.
                            text = contexto.getString(R.string.caracteres_sin_espacios, counts[1].toString())
                            textColorResource = R.color.primaryText
                            contentDescription = "tvCaracteresSinEspacios"
                        }.lparams {
                            verticalGravity = Gravity.START
                            topMargin = dip(3)
                            leftMargin = dip(14)
                        }

                        //
                        // Cantidad de caracteres con espacios
                        //
                        textView {
                            // Index 2 is the untrimmed plain-text length with only newlines
                            // removed.
                            text = contexto.getString(R.string.caracteres_con_espacios, counts[2].toString())
                            textColorResource = R.color.primaryText
                            contentDescription = "tvCaracteresConEspacios"
                        }.lparams {
                            verticalGravity = Gravity.START
                            topMargin = dip(3)
                            leftMargin = dip(14)
                        }
                    }
                }
            }

            // NoOpDialogListener does nothing, so pressing the button just closes the dialog with
            // no further action.
            positiveButton(contexto.getString(R.string.aceptar), NoOpDialogListener)
        }.show()

        // The event is logged after show() returns, so it is recorded once per call regardless of
        // how the dialog is later closed.
        AnalyticsEvents.logNoteStatsDialogOpened()
    }
}
