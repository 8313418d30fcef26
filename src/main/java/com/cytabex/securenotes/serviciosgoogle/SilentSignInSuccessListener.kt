/*
 * Forwards a successful silent sign-in to the caller's AccountCallback. The task's account,
 * possibly null, is passed on unchanged, and the success is logged under the shared sign-in tag.
 */
package com.cytabex.securenotes.serviciosgoogle

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.OnSuccessListener
import com.cytabex.securenotes.util.AppLog

private const val TAG = "JSN_GoogleSignIn"

internal class SilentSignInSuccessListener(private val callback: GoogleAccountManager.AccountCallback) : OnSuccessListener<GoogleSignInAccount> {

    override fun onSuccess(account: GoogleSignInAccount?) {
        AppLog.info(TAG, "Inicio silencioso correcto")
        callback.onSignedIn(account)
    }
}
