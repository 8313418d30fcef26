/*
 * Function object taking a DialogInterface; invoke delegates to handle, whose body is empty.
 */
package com.cytabex.securenotes.activities

import android.content.DialogInterface

internal object HDialogDismissHandler : (DialogInterface) -> Unit {
  override operator fun invoke(dialog: DialogInterface) = handle(dialog)
  fun handle(it:DialogInterface) {

  }
}
