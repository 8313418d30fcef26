/*
 * Click listener that shows the password help string as a toast with the short duration; the
 * clicked view is ignored.
 */
package com.cytabex.securenotes.activities

import android.view.View
import android.widget.Toast
import com.cytabex.securenotes.R
import com.cytabex.securenotes.util.ToastUtils

internal object PasswordHelpClickListener : View.OnClickListener {
    override fun onClick(v: View?) = ToastUtils.showLongRes(R.string.ayuda_contrasena, Toast.LENGTH_SHORT)
}
