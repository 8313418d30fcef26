/*
 * Builds the HTML body of a recovery message as one string. The layout is fixed and centered: the
 * app name as the header, an introductory text chosen by mode, the recovery code in large type,
 * and a closing text. All texts come from the string resources of the given context.
 */
package com.cytabex.securenotes.b

import android.content.Context
import com.cytabex.securenotes.R

class RecoveryEmailBuilder(private val context: Context, private val mode: String, private val recoveryCode: String) {

    fun buildHtml(): String{
        val builder = StringBuilder()
        builder.append("<!doctype html>\n" +
                "<html>\n" +
                "    <head>\n" +
                "    \t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>\n" +
                "    </head>\n" +
                "<body>\n" +
                "    \t <div style=\"width:590px; margin:0 auto; border-radius: 20px; background-color:#F8F8F8;\">\n" +
                "             <div style=\"background-color:#00251a\">\n" +
                "                <h2 style=\"text-align:center; padding-top:10px; padding-bottom: 10px; color:#FFFFFF\">")
                .append(context.getString(R.string.app_name))
                .append("</h2>\n" +
                "             </div>\n" +
                "             <div>\n" +
                "                <p style=\"text-align:center\">")

        // Only the exact value "contrasena" selects the password wording; any other mode,
        // including an empty one, gets the pattern wording.
        if (mode == "contrasena") {
            builder.append(context.getString(R.string.mensaje_correo_restablecer_contrasena_parte1))
        } else {
            builder.append(context.getString(R.string.mensaje_correo_restablecer_patron_parte1))
        }
        // Closes the intro paragraph, puts recoveryCode as passed into its own blue heading, then
        // adds the closing paragraph and ends the document.
        builder.append("</p>\n" +
                "             </div>\n" +
                "             <div>\n" +
                "                <h2 style=\"text-align:center; color:#006fae\">")
                .append(recoveryCode)
                .append("</h2>\n" +
                "             </div>\n" +
                "             <p style=\"text-align:center; padding-bottom:10px\">")
                .append(context.getString(R.string.mensaje_correo_restablecer_parte2))
                .append("</p>\n" +
                "             <div>\n" +
                "         </div>\n" +
                "    </body>\n" +
                "</html>\n")

        // Each call builds a new string, so the result follows the context's current resource
        // language.
        return builder.toString()
    }
}
