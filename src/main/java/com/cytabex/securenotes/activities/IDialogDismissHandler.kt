/*
 * Callable singleton for a DialogInterface; invoking it calls handle, which does nothing.
 */
package com.cytabex.securenotes.activities

import android.content.DialogInterface

internal object IDialogDismissHandler : (DialogInterface) -> Unit {
  override operator fun invoke(dialog: DialogInterface) = handle(dialog)
  fun handle(it:DialogInterface) {
  }
}
