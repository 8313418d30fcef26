/*
 * Receives text shared from other apps and hands it to the note editor. Only ACTION_SEND intents
 * typed text/plain or text/html are accepted; the text comes from EXTRA_TEXT or, failing that,
 * from the content behind EXTRA_STREAM. The text is stored in the companion's pendingText,
 * EditorNotas's static modes are set, and the editor is started; every other path shows a toast
 * instead. Each path ends by finishing this activity.
 */
package com.cytabex.securenotes.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.widget.Toast
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.util.ToastUtils
import java.io.BufferedReader
import java.io.InputStreamReader

class RecepcionInformacion : AppCompatActivity() {

    private fun handleSharedIntent(intent: Intent?) {
        if (intent != null && Intent.ACTION_SEND == intent.action
            && (intent.type == "text/plain" || intent.type == "text/html")) {
            // EXTRA_TEXT wins over EXTRA_STREAM when both are present.
            val text = intent.getStringExtra(Intent.EXTRA_TEXT)
            if (text != null) {
                saveSharedText(text, intent)
                return
            }
            try {
                // A parcelable that is not a Uri casts to null and leads to the no-information
                // message.
                val uri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
                if (uri != null) {
                    // The whole stream is read into memory and closed. Any exception falls
                    // through to the message at the end.
                    val breader = BufferedReader(InputStreamReader(contentResolver.openInputStream(uri)))
                    saveSharedText(breader.use { it.readText() }, intent)
                    return
                }
                showNoInfoMessage()
                return
            } catch (e: Exception) {
                // Any failure reading the stream ends in the no-information message below
            }
        }
        showNoInfoMessage()
    }

    private fun saveSharedText(text: String, intent: Intent) {
        // Plain text is kept as is; HTML is rendered to plain text, using FROM_HTML_MODE_LEGACY
        // from API 24 up and the older overload below that.
        val noteRaw = if (intent.type == "text/plain") text else (if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString() else Html.fromHtml(text).toString())
        // Text made only of whitespace is rejected with the no-information message.
        if (text.trim().isNotEmpty()) {
            // CRLF is replaced first so it becomes one break rather than two, so "a\r\nb\nc" turns
            // into "a<br>b<br>c".
            val noteToSave = noteRaw
                .replace("\r\n", "<br>")
                .replace("\n", "<br>").replace("\r", "<br>")
            pendingText = noteToSave
            EditorNotas.mode = 0
            EditorNotas.editMode = 3
            App.externalScreenOpen = false
            startActivity(Intent(this, EditorNotas::class.java))
            finish()
            // Still runs after finish, because finish only schedules the activity to close.
            AnalyticsEvents.logSharedInfoReceived()
        } else {
            showNoInfoMessage()
        }
    }

    private fun showNoInfoMessage() {
        ToastUtils.showText(getString(R.string.sin_informacion_que_recibir), Toast.LENGTH_SHORT)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recepcion_informacion)
        handleSharedIntent(intent)
    }

    companion object {
        /** Shared text with its line breaks turned into HTML breaks. */
        var pendingText: String? = null
    }
}
