/*
 * A (DialogInterface) -> Unit singleton whose invoke calls handle, which has no effect.
 */
package com.cytabex.securenotes.activities

import android.content.DialogInterface

internal object HDialogDismissHandlerFourth : (DialogInterface) -> Unit {
  override operator fun invoke(dialog: DialogInterface) = handle(dialog)
  fun handle(it:DialogInterface) {
    //Do nothing
  }
}
