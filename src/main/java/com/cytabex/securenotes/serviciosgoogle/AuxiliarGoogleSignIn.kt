/*
 * Hosts the interactive Google sign-in screen for GoogleAccountManager. Before it starts,
 * setPendingOptions must have stored the options. onCreate builds a client from them and launches
 * the sign-in intent once. onActivityResult reports the outcome to the static
 * GoogleAccountManager.callback and then finishes. The finish triggers onDestroy, which clears
 * both static values.
 */
package com.cytabex.securenotes.serviciosgoogle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.util.AppLog

class AuxiliarGoogleSignIn : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auxiliar_google_sign_in)

        // The `!!` throws if this screen starts without setPendingOptions, or after a finishing
        // instance has already cleared the options.
        val options = pendingOptions!!
        val client = GoogleSignIn.getClient(this, options)

        App.internalNavigation = true
        App.externalScreenOpen = true
        // Recreated (after a rotation, say), the sign-in screen already started brings its result here
        if (savedInstanceState == null) startActivityForResult(client.signInIntent, signInRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with any other request code skips the callback but still finishes the screen.
        if (requestCode == signInRequestCode) {
            val cb = GoogleAccountManager.callback
            if (resultCode == Activity.RESULT_OK) {
                AppLog.info(TAG, "Inicio con di\u00e1logo correcto")
                // Passes whatever account the library last stored; onSignedIn accepts null, and
                // the `?.` skips the call when no callback is set.
                cb?.onSignedIn(GoogleSignIn.getLastSignedInAccount(this))
            } else {
                AppLog.info(TAG, "Cancelado en di\u00e1logo", true)
                cb?.onCancelled()
            }
        }
        // Finishing on every result ends this screen's run, which lets onDestroy clear the
        // statics.
        finish()
    }

    /**
     * Clearing the static options and callback when it finishes means each start needs them set
     * again; a screen destroyed only to be recreated keeps them.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            pendingOptions = null
            GoogleAccountManager.callback = null
        }
    }

    companion object {
        private const val TAG = "JSN_GoogleSignIn"

        /**
         * Matched in onActivityResult to pick out the result of the sign-in screen.
         */
        private var signInRequestCode = 1
        private var pendingOptions: GoogleSignInOptions? = null

        fun setPendingOptions(options: GoogleSignInOptions?) {
            pendingOptions = options
        }
    }
}
