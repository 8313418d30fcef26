/*
 * Sends a recovery code by email as a form POST to the Mailgun messages endpoint, using Volley.
 * The anonymous StringRequest supplies a Basic auth header built from a decrypted resource string,
 * and form fields for sender, recipient, subject and HTML body. Success reports result 1 with the
 * code through ResultCallback. Any Volley error is not reported here: it hands the same code,
 * callback and mode to FallbackMailSender, which reports the final outcome. Each call creates its
 * own request queue, which is stopped after its single request finishes.
 */
package com.cytabex.securenotes.mail

import android.content.Context
import android.util.Base64
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.b.RecoveryEmailBuilder
import com.cytabex.securenotes.encriptacion.AesCipher
import com.cytabex.securenotes.mail.fallback.FallbackMailSender
import com.cytabex.securenotes.util.AppLog

class RecoveryMailSender(private val context: Context) {

    /**
     * modoTrabajo selects the subject line and is passed to RecoveryEmailBuilder. Only
     * "contrasena" and "patron" set a subject; any other value sends the message with no subject
     * field.
     */
    fun sendRecoveryEmail(codigoRecuperacion: String, callback: ResultCallback, modoTrabajo: String) {
        val requestQueue = Volley.newRequestQueue(context)

        val request = object : StringRequest(
            Method.POST,
            mailgunUrl,
            FirstMethodResponseListener(callback, codigoRecuperacion),
            Response.ErrorListener { error: VolleyError ->
                AppLog.info(
                    "JSN_CorreoElectronico",
                    "Error al enviar el correo de recuperación desde el primer método $error"
                )
                // Retry with the sender that uses its own SSL configuration
                FallbackMailSender(context).sendRecoveryEmail(codigoRecuperacion, callback, modoTrabajo)
            }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                // Volley calls getHeaders when it sends the request, so the credential is
                // decrypted at that point and not when the request is built.
                val credentials = "api:" + AesCipher.decrypt(context.getString(R.string.keyDscMl), "HV/JYQVFTxF62rzoq+vi6/buD8K21k6kkr8c1Ss+pE7HI4I/Jmm6PDAlmdOpKcZL")
                // NO_WRAP keeps the Base64 text on one line, because a line break inside a header
                // value would corrupt the Authorization header.
                val auth = "Basic " + Base64.encodeToString(credentials.toByteArray(), Base64.NO_WRAP)
                headers["Authorization"] = auth
                return headers
            }

            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["from"] = context.getString(R.string.app_name) + " <noreply@mail.app.example>"
                // The !! throws if App.userId is null when Volley builds the body, so a recipient
                // must be set before this method is called.
                params["to"] = App.userId!!
                when (modoTrabajo) {
                    "contrasena" -> params["subject"] = context.getString(R.string.mensaje_correo_restablecer_contrasena_titulo)
                    "patron" -> params["subject"] = context.getString(R.string.mensaje_correo_restablecer_patron_titulo)
                }
                params["html"] = RecoveryEmailBuilder(context, modoTrabajo, codigoRecuperacion).buildHtml()
                return params
            }
        }
        // The queue's threads are stopped once its one request is done
        requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
        requestQueue.add(request)
    }

    /**
     * Holds the code so that it can be passed back to the caller on success.
     */
    private class FirstMethodResponseListener(
        private val callback: ResultCallback,
        private val recoveryCode: String
    ) : Response.Listener<String> {
        override fun onResponse(response: String) {
            // The callback runs before the log line, so the caller learns of success even if
            // logging fails.
            callback.onResult(1, recoveryCode)
            AppLog.info(
                "JSN_CorreoElectronico",
                "El correo de recuperación se envió desde el primer método, sin modificar SSL"
            )
        }
    }

    companion object {
        /**
         * This is a mutable var that is separate from FallbackMailSender.mailgunUrl, so changing
         * one does not redirect the other.
         */
        var mailgunUrl: String = "https://api.mailgun.net/v3/mail.app.example/messages"
    }
}
