package com.cytabex.securenotes.facturacionintegrada

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.crashlytics.android.Crashlytics
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils

class Facturacion : PurchasesUpdatedListener {
    var premiumPurchase: Purchase? = null
        private set
    private lateinit var billingClient: BillingClient
    private var clientConnected = false
    private var orderIdLogged = false
    var skuAvailable = false
    var price : String = ""
    var priceCurrencyCode : String = ""

    /*
    *
    * CODIGOS RETORNADOS POR BILLINGCLIENT
    *
    * OK = 0;
    * USER_CANCELED = 1;
    * SERVICE_UNAVAILABLE = 2;
    * BILLING_UNAVAILABLE = 3;
    * ITEM_UNAVAILABLE = 4;
    * DEVELOPER_ERROR = 5;
    * ERROR = 6;
    * ITEM_ALREADY_OWNED = 7;
    * ITEM_NOT_OWNED = 8;
    *
    * */

    // Permite verificar que se haya realizado la compra además de registrar el número de orden de compra
    private fun handlePurchaseResult(responseCode: Int, purchases: List<Purchase>?): Boolean? {
        return if (responseCode == BillingClient.BillingResponse.OK && purchases != null && purchases.size > 0) {
            processPurchases(purchases, false)
        } else if (responseCode == BillingClient.BillingResponse.OK && purchases != null && purchases.size == 0 || purchases == null) {
            App.saveSetting("uPzib34h0Nvioix", "fT7I5pNgFwQEcEC")
            App.premiumUser = false
            false
        } else {
            null
        }
    }

    private fun processPurchases(purchases: List<Purchase>?, flujoCompra: Boolean): Boolean? {
        if (purchases != null) {
            for (purchase in purchases) {
                if (purchase.sku == "actualizacion_premium.2") {
                    if (flujoCompra) {
                        ToastUtils.showRes(R.string.mensaje_gracias_comprar, Toast.LENGTH_LONG)
                        Crashlytics.setBool("Usuario Premium", true)
                        AnalyticsEvents.logPurchaseCompleted()
                    }

                    App.saveSetting("uPzib34h0Nvioix", "v3IShKVmaW4e887")
                    App.premiumUser = true
                    premiumPurchase = purchase
                    recordOrderId(purchase.orderId)

                    return true
                }
            }
            return null
        } else {
            premiumPurchase = null
            return null
        }
    }

    private fun recordOrderId(orderId: String) {
        if (!orderIdLogged) {
            Crashlytics.setString("Numero de pedido", orderId)
            orderIdLogged = true
        }
    }

    /*Función encargada de generar el cliente utilizado para finalizar el proceso de compra*/
    fun initBillingClient(contexto: Context) {
        billingClient = BillingClient.newBuilder(contexto).setListener(this).build()
    }

    /*Esta función permite conectar, desconectar al cliente y reconectarlo en caso de ser necesario*/
    fun connectBillingClient() {
        billingClient.startConnection(object : BillingClientStateListener {

            // Esta función se ejecuta si ocurre un error o se cierra inesperadamente el cliente de facturación integrada
            override fun onBillingServiceDisconnected() {
                AppLog.info("JSN_CtrlFacturacion", "Se desconecto el cliente de facturación")
                clientConnected = false
                val reconnectMilis = 120000L
                val timeHandler = Handler()
                val retryBillingClientConnectionPeriodically = object : Runnable {
                    override fun run() {
                        try {
                            // Validación de la variable para evitar reconexiones múltiples
                            if (!clientConnected) {
                                connectBillingClient()
                            }
                        } catch (t: Throwable) {
                            // Se ignora cualquier error durante la reconexión
                        }
                    }
                }
                timeHandler.postDelayed(retryBillingClientConnectionPeriodically, reconnectMilis)
            }

            // Se ejecuta al finalizar la configuración del cliente de facturación
            override fun onBillingSetupFinished(billingResponseCode: Int) {
                AppLog.info("JSN_CtrlFacturacion",
                    "Cliente de facturación conectado y listo para usarse")
                clientConnected = true
                querySkuDetails()
            }
        })
    }

    // Consulta los detalles del producto premium.
    fun querySkuDetails() {
        if (clientConnected) {
            val skuList = ArrayList<String>()
            skuList.add("actualizacion_premium.2")

            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)

            billingClient.querySkuDetailsAsync(params.build())
            { responseCode, skuDetailsList ->
                // Procesar los detalles del producto a la respuesta
                if (responseCode == BillingClient.BillingResponse.OK
                    && skuDetailsList != null && skuDetailsList.size > 0) {
                    skuAvailable = true
                    price = skuDetailsList[0].price
                    priceCurrencyCode = skuDetailsList[0].priceCurrencyCode
                }
            }
        }
    }

    // Construye y lanza la UI para subscribirse al Premium
    fun launchPurchaseFlow(actividad: Activity) {
        if (clientConnected) { // El cliente de facturación está listo

            if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                == BillingClient.BillingResponse.OK) {
                val flowParams = BillingFlowParams.newBuilder()
                    .setSku("actualizacion_premium.2")
                    .setType(BillingClient.SkuType.SUBS).build()

                App.internalNavigation = true
                App.purchaseFlowOpen = true

                // Se Lanza la UI de Google Play para finalizar la compra
                billingClient.launchBillingFlow(actividad, flowParams)
                AnalyticsEvents.logPurchaseFlowStarted()
            } else {
                ToastUtils.showRes(R.string.servicio_no_disponible, 2)
                connectBillingClient()
                AppLog.info("JSN_CtrlFacturacion", "Error al iniciar la compra "
                        + billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS))
                AnalyticsEvents.logPurchaseNoSupport()
            }
        } else {
            ToastUtils.showRes(R.string.servicio_no_disponible, 2)
            connectBillingClient()
            AppLog.info("JSN_CtrlFacturacion",
                "No se inicia la compra porque el cliente está desconectado")
            AnalyticsEvents.logPurchaseClientError()
        }
    }

    // Retorna el estado actual de la subscripción (true, false ó null igual a sin respuesta)
    fun checkPremiumSubscription(): Boolean? {
        if (clientConnected) {
            val compras = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
            return handlePurchaseResult(compras.responseCode, compras.purchasesList)
        }
        return null
    }

    /*Recibe el resultado de la compra realizada en Google Play*/
    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            // Recibida la actualización de la compra
            processPurchases(purchases, true)

        } else {
            // La compra no se completó
            AnalyticsEvents.logPurchaseNotCompleted()
        }
    }

    companion object

}
