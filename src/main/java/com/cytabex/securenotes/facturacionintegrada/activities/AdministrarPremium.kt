/*
 * Shows the user's premium subscription details and support options. onCreate inflates the layout,
 * then emptyBin reads App.billing.premiumPurchase to fill the subscriber-since and order-number
 * fields, or shows the no_disponible text when no purchase is recorded. emptyBin also wires the
 * back, Google Play and support buttons. The support button calls sendSupportEmail, which builds a
 * mail intent and falls back to an alert when no app can send it.
 */
package com.cytabex.securenotes.facturacionintegrada.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds
import com.cytabex.securenotes.SecureActivity
import com.cytabex.securenotes.util2.DateFormatter
import org.jetbrains.anko.alert
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class AdministrarPremium : SecureActivity() {

    /*Envía un correo utilizando la aplicación cliente determinada por el usuario en el dispositivo*/
    private fun sendSupportEmail() {
        // ACTION_SENDTO with a bare mailto: URI lets only email apps handle the intent; the
        // recipient, subject and body are passed as extras.
        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")

            // Destinatario que recibirá el correo electrónico
            putExtra(Intent.EXTRA_EMAIL, arrayOf("soporte@correo.example"))
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.soporte_tecnico_secure_notes))
            // The body text depends on whether a purchase is recorded: it asks to keep the order
            // number, filled in from orderId, or asks the user to include one.
            putExtra(Intent.EXTRA_TEXT, if (App.billing.premiumPurchase != null) {
                getString(R.string.mantener_numero_pedido, App.billing
                    .premiumPurchase!!.orderId)
            } else {
                getString(R.string.incluir_numero_pedido)
            })
        }

        // If no activity resolves the intent, or starting the chooser throws, the same alert shows
        // the support address so the user can write by hand.
        if (emailIntent.resolveActivity(packageManager) != null) {
            try {
                // Both App flags are set before the chooser opens.
                App.internalNavigation = true
                App.externalScreenOpen = true
                startActivity(Intent.createChooser(emailIntent,
                    getString(R.string.enviar_correo_soporte_tecnico)))
            } catch (e: Exception) {
                alert (getString(R.string.enviar_correo_soporte, "soporte@correo.example")) {
                    positiveButton(R.string.aceptar){}
                }.show()
            }
        } else {
            alert (getString(R.string.enviar_correo_soporte, "soporte@correo.example")) {
                positiveButton(R.string.aceptar){}
            }.show()
        }
    }

    // Validación, llenado y creación de la ventana de las opciones del admin premium
    private fun emptyBin() {
        // Se deshabilita el icono de la ventana premium
        val adminPremiumIcon = findViewById<ImageButton>(ResourceIds.ViewIds.dminPremiumIcono)
        adminPremiumIcon.isEnabled = false

        // Validación de numero de pedido y fecha de inicio de la subscripción
        if (App.billing.premiumPurchase != null) {
            // purchaseTime is in epoch milliseconds and is formatted by DateFormatter. The short
            // name of the device's current time zone is appended, not the zone where the purchase
            // was made.
            findViewById<TextView>(ResourceIds.ViewIds.adminPremiumTvSuscriptorDesde).text =
                "${DateFormatter.formatLongDateTime(Date(App.billing
                    .premiumPurchase!!.purchaseTime))} ${Calendar.getInstance().timeZone
                    .getDisplayName(false, TimeZone.SHORT)}"

            findViewById<TextView>(ResourceIds.ViewIds.adminPremiumTvNumeroPedido).text =
                App.billing.premiumPurchase!!.orderId
        } else {
            // With no recorded purchase, both fields show the same unavailable text.
            findViewById<TextView>(ResourceIds.ViewIds.adminPremiumTvSuscriptorDesde).text =
                getString(R.string.no_disponible)

            findViewById<TextView>(ResourceIds.ViewIds.adminPremiumTvNumeroPedido).text =
                getString(R.string.no_disponible)
        }

        // Botón atrás de la interfaz premium
        findViewById<ImageButton>(ResourceIds.ViewIds.adminPremiumBtAtras)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // internalNavigation is set before finish() closes this screen.
                    App.internalNavigation = true
                    finish()
                }
        })

        // Botón Google Play de la interfaz premium
        this.findViewById<Button>(ResourceIds.ViewIds.adminPremiumBtGooglePlay)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        // The subscriptions page opens in whatever app handles the URL. If none
                        // can, startActivity throws, and the catch shows an alert instead.
                        val intent = Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/account/subscriptions"))
                        startActivity(intent)
                    } catch (e: java.lang.Exception) {
                        alert {
                            message = getString(R.string.ver_en_play_store)
                            positiveButton(getString(R.string.aceptar)) { }
                        }.show()
                    }
                }
            })

        // Botón Soporte Técnico de la interfaz Premium
        this.findViewById<Button>(ResourceIds.ViewIds.adminPremiumBtSoporte)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    sendSupportEmail()
                }
            })
    }

    // Metodo Principal de la clase Administrar Premium
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before emptyBin runs, because its findViewById lookups need
        // these views.
        setContentView(R.layout.activity_administrar_premium)
        // Configuración de la interfaz de administración premium
        emptyBin()
    }
}
