/*
 * Signs the user in to Google with the drive.file scope and email. It tries silently first and
 * reports success through SilentSignInSuccessListener. On a silent cancel or failure,
 * launchSignInFlow either reports onCancelled or hands off to AuxiliarGoogleSignIn. For the
 * handoff, it stores the callback in the companion object and the options in that activity's
 * companion. The activity later delivers the result through that stored callback, so only one
 * interactive sign-in can be pending; a later one replaces the earlier callback.
 */
package com.cytabex.securenotes.serviciosgoogle

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.cytabex.securenotes.App
import com.cytabex.securenotes.util.AppLog

class GoogleAccountManager(private val contexto: Context) {

    fun trySilentSignIn(silentOnly: Boolean, callback: AccountCallback) {
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Scope("https://www.googleapis.com/auth/drive.file"))
                .requestEmail()
                .build()
        val client = GoogleSignIn.getClient(contexto, signInOptions)

        // Cancellation and failure take the same path; the completion listener does nothing, so
        // each outcome is reported only once.
        client.silentSignIn()
                .addOnSuccessListener(SilentSignInSuccessListener(callback))
                .addOnCanceledListener { launchSignInFlow(silentOnly, signInOptions, callback) }
                .addOnFailureListener { launchSignInFlow(silentOnly, signInOptions, callback) }
                .addOnCompleteListener(NoOpCompleteListener)
    }

    private fun launchSignInFlow(silentOnly: Boolean, options: GoogleSignInOptions, listener: AccountCallback) {
        // With silentOnly set, no dialog is shown and the caller only gets onCancelled.
        if (silentOnly) {
            AppLog.info(TAG, "Cancelado", true)
            listener.onCancelled()
        } else {
            // Must be set before the activity starts, because AuxiliarGoogleSignIn reads it when
            // the result arrives; a second call overwrites it, and only the latest caller hears
            // back.
            callback = listener
            AuxiliarGoogleSignIn.setPendingOptions(options)
            App.internalNavigation = true
            contexto.startActivity(Intent(contexto, AuxiliarGoogleSignIn::class.java))
        }
    }

    /**
     * Receives either a signed-in account, possibly null, or a cancellation.
     */
    interface AccountCallback {
        fun onSignedIn(account: GoogleSignInAccount?)
        fun onCancelled()
    }

    companion object {
        private const val TAG = "JSN_GoogleSignIn"

        var callback: AccountCallback? = null
    }
}
