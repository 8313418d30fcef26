// Small replacement for the members of Anko this app calls: alert builder, selector, progress dialogs.
@file:Suppress("DEPRECATION")

package org.jetbrains.anko

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewManager

/** Builds an alert inside a DSL lambda; [show] builds and shows the dialog. */
interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context
    var title: CharSequence
    var message: CharSequence
    var isCancelable: Boolean
    var customView: View?

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun neutralPressed(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun neutralPressed(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

    fun show(): D
}

/** An [AlertBuilder] backed by the platform AlertDialog.Builder. */
private class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)

    /**
     * Each of these four properties can be read back here and gives the last value set (title and
     * message start empty, isCancelable true, customView null), unlike Anko's builder, whose
     * getters for them throw.
     */
    override var title: CharSequence = ""
        set(value) { field = value; builder.setTitle(value) }

    override var message: CharSequence = ""
        set(value) { field = value; builder.setMessage(value) }

    override var isCancelable: Boolean = true
        set(value) { field = value; builder.setCancelable(value) }

    override var customView: View? = null
        set(value) { field = value; builder.setView(value) }

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun neutralPressed(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun neutralPressed(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun show(): AlertDialog = builder.show()
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
        AndroidAlertBuilder(this).apply { init() }

fun Context.alert(message: CharSequence, init: (AlertBuilder<DialogInterface>.() -> Unit)? = null): AlertBuilder<DialogInterface> =
        AndroidAlertBuilder(this).apply {
            this.message = message
            if (init != null) init()
        }

/** Builds the dialog's content with the view DSL; its single top-level view becomes the custom view. */
inline fun AlertBuilder<*>.customView(dsl: ViewManager.() -> Unit) {
    val holder = SingleViewHolder(ctx)
    holder.dsl()
    customView = holder.view
}

/** A list dialog: a tap calls [onClick] with the item's index and closes the dialog. */
fun Context.selector(title: CharSequence?, items: List<CharSequence>, onClick: (DialogInterface, Int) -> Unit) {
    AlertDialog.Builder(this)
            .setTitle(title)
            .setItems(items.toTypedArray()) { dialog, which -> onClick(dialog, which) }
            .show()
}

/** A shown, determinate (horizontal) progress dialog. */
fun Context.progressDialog(message: CharSequence? = null, init: (ProgressDialog.() -> Unit)? = null): ProgressDialog =
        showProgressDialog(false, message, init)

/** A shown, indeterminate (spinner) progress dialog. */
fun Context.indeterminateProgressDialog(message: CharSequence? = null, init: (ProgressDialog.() -> Unit)? = null): ProgressDialog =
        showProgressDialog(true, message, init)

private fun Context.showProgressDialog(indeterminate: Boolean, message: CharSequence?, init: (ProgressDialog.() -> Unit)?): ProgressDialog =
        ProgressDialog(this).apply {
            isIndeterminate = indeterminate
            if (!indeterminate) setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            if (message != null) setMessage(message)
            if (init != null) init()
            show()
        }
