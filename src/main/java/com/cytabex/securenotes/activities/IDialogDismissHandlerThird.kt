/*
 * A no-op (DialogInterface) -> Unit object: invoke delegates to handle, leaving the dialog
 * untouched.
 */
package com.cytabex.securenotes.activities

import android.content.DialogInterface

internal object IDialogDismissHandlerThird : (DialogInterface) -> Unit {
  override operator fun invoke(dialog: DialogInterface) = handle(dialog)
  fun handle(it:DialogInterface) {
    //Do nothing
  }
}
