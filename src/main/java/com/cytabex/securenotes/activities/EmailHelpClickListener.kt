/*
 * Click listener that shows the email help string as a toast with the short duration; the clicked
 * view is ignored.
 */
package com.cytabex.securenotes.activities

import android.view.View
import android.widget.Toast
import com.cytabex.securenotes.R
import com.cytabex.securenotes.util.ToastUtils

internal object EmailHelpClickListener : View.OnClickListener {
    override fun onClick(v: View?) = ToastUtils.showLongRes(R.string.ayuda_correo, Toast.LENGTH_SHORT)
}
