/*
 * A completion listener for the silent sign-in task that does nothing; the other listeners handle
 * success, cancellation and failure.
 */
package com.cytabex.securenotes.serviciosgoogle

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal object NoOpCompleteListener : OnCompleteListener<GoogleSignInAccount> {
    override fun onComplete(it: Task<GoogleSignInAccount>) {}
}
