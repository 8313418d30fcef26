/*
 * Fills an Anko alert builder with a share prompt for an exported note file. Inside a scroll view,
 * the custom view stacks the message, a row whose icon button and label both share the file at
 * filePath, and a thin divider. A positive button closes the dialog. Both share handlers get the
 * activity and result dialog from the exporter through NoteExporter accessors when tapped, not
 * when the dialog is built.
 */
package com.cytabex.securenotes.dialogos

import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatDelegate
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import org.jetbrains.anko.*

class ShareDialogBuilder internal constructor(private val exporter: NoteExporter, private val message: String, private val filePath: String, private val extension: String, private val fileName: String) : Function1<AlertBuilder<out DialogInterface>, Unit> {
    override fun invoke(receiver: AlertBuilder<out DialogInterface>) {
        receiver.apply {
            customView {
                scrollView {
                    verticalLayout {
                        padding = dip(10)
                        val outValue = TypedValue()
                        // This is turned on before the share icon is loaded below so that
                        // AppCompat can inflate vector drawables from resources on older API
                        // levels.
                        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
                        // Resolves the theme's action-bar item background into outValue, and the
                        // image button uses its resource id for pressed feedback.
                        context.theme.resolveAttribute(android.R.attr.actionBarItemBackground, outValue, true)
                        textView(this@ShareDialogBuilder.message) {
                            textColorResource = R.color.primaryText
                        }.lparams {
                            gravity = Gravity.CENTER
                            margin = dip(10)
                        }
                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            imageButton {
                                setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_compartir_a, null))
                                setBackgroundResource(outValue.resourceId)
                                leftPadding = dip(12)
                                // Shares the exported file through the exporter's activity, then
                                // dismisses the exporter's result dialog and logs the share event,
                                // in that order.
                                setOnClickListener {
                                    App.shareFile(NoteExporter.getActivity(exporter), filePath, extension, fileName)
                                    NoteExporter.getResultDialog(exporter).dismiss()
                                    AnalyticsEvents.logNoteSharedFile()
                                }
                            }.lparams {
                                horizontalGravity = Gravity.CENTER
                                width = wrapContent
                                // The 48dp height matches the label beside it, so the icon and
                                // text line up in the row.
                                height = dip(48)
                            }
                            textView(NoteExporter.getActivity(exporter).getString(R.string.compartir_archivo)) {
                                gravity = Gravity.CENTER
                                leftPadding = dip(10)
                                rightPadding = dip(12)
                                // Tapping the label runs the same three steps as the icon button,
                                // so the whole row acts as one share target.
                                setOnClickListener {
                                    App.shareFile(NoteExporter.getActivity(exporter), filePath, extension, fileName)
                                    NoteExporter.getResultDialog(exporter).dismiss()
                                    AnalyticsEvents.logNoteSharedFile()
                                }
                            }.lparams {
                                height = dip(48)
                                gravity = Gravity.CENTER
                                width = wrapContent
                            }
                        }
                        // A full-width view two dips high, drawn with the fondo_4esquinas
                        // background, acts as a divider under the share row.
                        view {
                            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
                        }.lparams(width = matchParent, height = dip(2)) {
                            topMargin = dip(5)
                        }
                    }
                }
            }
            // The handler is empty because a standard AlertDialog button already closes the dialog
            // when pressed.
            positiveButton(NoteExporter.getActivity(exporter).getString(R.string.finalizar)) {}
        }
    }
}
