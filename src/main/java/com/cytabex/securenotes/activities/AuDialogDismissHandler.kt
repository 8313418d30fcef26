/*
 * A no-op (DialogInterface) -> Unit object; invoking it calls handle, which does nothing.
 */
package com.cytabex.securenotes.activities

import android.content.DialogInterface

internal object AuDialogDismissHandler : (DialogInterface) -> Unit {
  override operator fun invoke(dialog: DialogInterface) = handle(dialog)
  fun handle(it:DialogInterface) {
    //Do nothing
  }
}
