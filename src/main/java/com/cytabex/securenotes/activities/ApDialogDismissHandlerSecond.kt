/*
 * Singleton function object whose invoke forwards to handle, which ignores the dialog.
 */
package com.cytabex.securenotes.activities

import android.content.DialogInterface

internal object ApDialogDismissHandlerSecond : (DialogInterface) -> Unit {
  override operator fun invoke(dialog: DialogInterface) = handle(dialog)
  fun handle(it:DialogInterface) {

  }
}
