/*
 * Makes a second attempt to send the recovery email, and RecoveryMailSender calls it when its own
 * request fails. The POST, headers and form fields match the first sender. The difference is that
 * the request queue runs on SslHurlStack, which installs the socket factory and hostname verifier
 * from SslUtils on each connection. This sender reports every outcome through ResultCallback: 1
 * with the code on success, 2 on NoConnectionError, and 3 on any other error. As in the first
 * sender, the queue is stopped once its only request finishes.
 */
package com.cytabex.securenotes.mail.fallback

import android.content.Context
import android.util.Base64
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.b.RecoveryEmailBuilder
import com.cytabex.securenotes.encriptacion.AesCipher
import com.cytabex.securenotes.mail.ResultCallback
import com.cytabex.securenotes.util.AppLog
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class FallbackMailSender(private val context: Context) {

    fun sendRecoveryEmail(codigoRecuperacion: String, callback: ResultCallback, modoTrabajo: String) {
        // A new SslUtils and stack are built on every call, so no SSL state is shared between
        // attempts.
        val sslConfig = SslUtils(context)
        val sslHurlStack = SslHurlStack(sslConfig)

        // Passing the custom stack makes this queue's requests open connections through
        // SslHurlStack.createConnection.
        val requestQueue = Volley.newRequestQueue(context, sslHurlStack)

        val request = object : StringRequest(
            Method.POST,
            mailgunUrl,
            SecondMethodResponseListener(callback, codigoRecuperacion),
            SecondMethodErrorListener(callback)
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                val credentials = "api:" + AesCipher.decrypt(context.getString(R.string.keyDscMl), "HV/JYQVFTxF62rzoq+vi6/buD8K21k6kkr8c1Ss+pE7HI4I/Jmm6PDAlmdOpKcZL")
                val auth = "Basic " + Base64.encodeToString(credentials.toByteArray(), Base64.NO_WRAP)
                headers["Authorization"] = auth
                return headers
            }

            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["from"] = context.getString(R.string.app_name) + " <noreply@mail.app.example>"
                // As in the first sender, a null App.userId makes this throw when Volley builds
                // the body.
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

    private class SecondMethodErrorListener(private val callback: ResultCallback) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            // In Volley, a timeout or an HTTP error response such as 401 is not a
            // NoConnectionError. Those cases go to result 3 and are logged, while only a missing
            // connection gives result 2.
            if (error is NoConnectionError) {
                callback.onResult(2, null)
            } else {
                callback.onResult(3, null)
                AppLog.warn(
                    "JSN_CorElectronicoSSL",
                    "Error al enviar el correo electrónico de recuperación desde el segundo método $error"
                )
            }
        }
    }

    private class SecondMethodResponseListener(
        private val callback: ResultCallback,
        private val recoveryCode: String
    ) : Response.Listener<String> {
        /**
         * Success passes back the code, matching what the first sender reports, so the caller sees
         * the same result whichever path succeeded.
         */
        override fun onResponse(response: String) {
            callback.onResult(1, recoveryCode)
            AppLog.info(
                "JSN_CorElectronicoSSL",
                "El correo se envió desde el segundo método, modificando SSL"
            )
        }
    }

    // Applies the socket factory and hostname verifier of the given SSL configuration to each connection
    class SslHurlStack(private val sslConfig: SslUtils) : HurlStack() {
        @Throws(IOException::class)
        override fun createConnection(url: URL): HttpURLConnection {
            // The cast assumes an https URL. A plain http URL would give an HttpURLConnection, and
            // the cast would throw ClassCastException.
            val httpsConnection = super.createConnection(url) as HttpsURLConnection
            try {
                httpsConnection.sslSocketFactory = sslConfig.createSocketFactory()
                httpsConnection.hostnameVerifier = sslConfig.createHostnameVerifier()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return httpsConnection
        }
    }

    companion object {
        /**
         * This URL is independent of RecoveryMailSender.mailgunUrl, so both must be changed to
         * move the endpoint.
         */
        var mailgunUrl: String = "https://api.mailgun.net/v3/mail.app.example/messages"
    }
}
