/*
 * Sets up process-wide state when the application starts and holds it in a companion object for
 * every screen to read. onCreate opens the Room database and the private preferences, loads the
 * stored account on a background thread while blocking until it is done, then reads the lock
 * pattern and stored flags, starts billing and prepares the fingerprint cipher. Settings go
 * through saveSetting and loadSetting, which encrypt three specific keys with either the device's
 * ANDROID_ID or the user's password and store the others as plain text. Sharing helpers raise the
 * navigation flags before handing off to another app's chooser.
 */
package com.cytabex.securenotes

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.persistence.room.Room
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.support.multidex.MultiDexApplication
import android.support.v4.content.FileProvider
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat
import android.text.Html
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.cytabex.securenotes.basedatos.BaseDatos
import com.cytabex.securenotes.basedatos.modelos.Categoria
import com.cytabex.securenotes.encriptacion.AesCipher
import com.cytabex.securenotes.facturacionintegrada.Facturacion
import com.cytabex.securenotes.publicidad.Publicidad
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils
import java.io.File
import java.security.KeyStore
import java.util.concurrent.CountDownLatch
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import org.jetbrains.anko.doAsync

/**
 * All fields and helpers live in the companion object, so they are shared by the whole process and
 * are filled in by onCreate.
 */
@Suppress("DEPRECATION", "USELESS_CAST", "CanBeVal")
class App: MultiDexApplication() {

    /**
     * The lateinit fields throw if read before onCreate assigns them, so the helpers below rely on
     * onCreate having run first.
     */
    companion object {
        private lateinit var mSharedPreferences: SharedPreferences
        lateinit var baseDatos: BaseDatos
        lateinit var instancia: App
        lateinit var cipherHuella: Cipher
        /**
         * Set to true only when both the password and the email come back non-null from the stored
         * config.
         */
        var userRegistered = false
        /**
         * Starts true and is only ever cleared, by loadUserAndWait when the stored setting equals
         * "fT7I5pNgFwQEcEC".
         */
        var alwaysAskPassword = true
        /**
         * Used as the key for the "sScX5BsxNeYjm5w" setting, so saveSetting and loadSetting of
         * that key depend on it being loaded first.
         */
        var contrasenaUsuario: String? = null
        var lockPattern: String? = null
        var userId: String? = null
        var screenCapturesAllowed = false
        var analytics: FirebaseAnalytics? = null
            private set
        var sessionUnlocked = false
        var internalNavigation = false
        var databaseReady = false
            private set
        /**
         * Starts true and becomes false only when loading the account throws.
         */
        var userLoaded = true
        var externalScreenOpen = false
        var purchaseFlowOpen = false
        var biometricsReady = false
        var premiumUser = false
        val billing = Facturacion()
        var fingerprintHardwareDetected = false
        var fingerprintUnlockEnabled = false
        var hasEnrolledFingerprints = false
        /**
         * Becomes true only after the "SecNot" key is generated and cipherHuella is initialised
         * without an exception.
         */
        var fingerprintCipherReady = false
        private lateinit var keyStore: KeyStore
        private lateinit var keyGenerator: KeyGenerator
        /**
         * Has a count of one and is counted down once, so after the first load any further await
         * returns immediately.
         */
        private val initLatch = CountDownLatch(1)

        fun rateApp(actividad: Activity) {
            // The store app's scheme is tried first; if no activity handles it, the browser URL
            // below is opened instead.
            val uri = Uri.parse("market://details?id=" + actividad.packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            try {
                actividad.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                actividad.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + actividad.packageName)))
            }
        }

        fun shareNoteById(actividad: Activity, noteId: Long) {
            shareNoteAsync(actividad, noteId)
            // Logged as soon as the background load is scheduled, before it has finished or
            // failed.
            AnalyticsEvents.logNoteShared()
        }

        /**
         * The strings are passed explicitly, so noteId 0 is ignored unless both strings are empty,
         * in which case the note branch loads id 0.
         */
        fun shareText(actividad: Activity, titulo: String, contenido: String) = shareNoteAsync(actividad, titulo = titulo, contenido = contenido, noteId = 0)

        fun shareFile(actividad: Activity, ruta: String, tipoArchivo: String, tituloVentana: String) {
            try {
                val share = Intent(Intent.ACTION_SEND)
                // Only "txt" and "html" map to a MIME type; any other value sends an empty type.
                share.type = when (tipoArchivo) {
                    "txt" -> "text/plain"
                    "html" -> "text/html"
                    else -> ""
                }
                val file = File(ruta)
                // The authority must match the FileProvider declared for the app; a path outside
                // its configured roots makes getUriForFile throw, which lands in the catch below.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(actividad, "com.cytabex.securenotes.provider", file))
                // Both flags are raised before the chooser starts; nothing in this file sets them
                // back to false.
                internalNavigation = true
                externalScreenOpen = true
                actividad.startActivity(Intent.createChooser(share, actividad.getString(R.string.compartir) + " " + tituloVentana))

            } catch (e: Exception) {
                ToastUtils.showRes(R.string.operacion_no_puede_realizarse, 2)
                e.printStackTrace()
            }
        }

        // Without a title and content, the note with the given id is shared instead
        private fun shareNoteAsync(actividad: Activity, noteId: Long = 0, titulo: String = "", contenido: String = "") {
            // Written on the background thread and read afterwards by the UI runnable it posts.
            var text: String? = null
            var titulo_: String? = null
            // This catch only sees errors raised while scheduling the work, not those thrown
            // inside the background block.
            try {
                // A failure on the background thread gets the same message as one here
                actividad.doAsync({ actividad.runOnUiThread { ToastUtils.showRes(R.string.operacion_no_puede_realizarse, 2) } }) {
                    if (titulo.isNullOrEmpty() && contenido.isNullOrEmpty()) {
                        val nota = baseDatos.getNotaDao().getNotaById(noteId).desencriptar()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            text = Html.fromHtml(nota.contenido, Html.FROM_HTML_MODE_LEGACY).toString()
                        } else {
                            @Suppress("DEPRECATION")
                            text = Html.fromHtml(nota.contenido).toString()
                        }
                        // Example: nombre " Lista " with contenido "<p>pan</p>" gives
                        // "Lista\n\npan"; if the content is empty once tags are stripped and it is
                        // trimmed, only "Lista" is shared.
                        text = if (text?.trim()?.isNotEmpty() == true) nota.nombre.trim() + "\n\n" + text?.trim() else nota.nombre.trim()
                        titulo_ = nota.nombre.trim()
                    } else {
                        text = contenido
                        titulo_ = titulo
                    }
                    actividad.runOnUiThread {
                        val share = Intent(Intent.ACTION_SEND)
                        share.type = "text/plain"
                        share.putExtra(Intent.EXTRA_TEXT, text)
                        internalNavigation = true
                        externalScreenOpen = true
                        actividad.startActivity(Intent.createChooser(share, actividad.getString(R.string.compartir) + " " + titulo_))
                    }
                }
            } catch (e: Exception) {
                ToastUtils.showRes(R.string.operacion_no_puede_realizarse, 2)
            }
        }

        fun saveSetting(clave: String, valor: String) {
            // Only "tEnIavpofU3BOyy" is encrypted with ANDROID_ID and no vector; keys other than
            // the three handled here are stored as given.
            var valorEncriptado = if (clave == "tEnIavpofU3BOyy") AesCipher.encrypt(AesCipher.androidId, valor) else valor
            if (clave == "sScX5BsxNeYjm5w") {
                // Each save draws a new vector, which is written under "vIsCjh1cWgoylB9" because
                // loadSetting needs it together with contrasenaUsuario to decrypt.
                val nuevoVector = AesCipher.generateVector()
                valorEncriptado = AesCipher.encryptWithVector(contrasenaUsuario, valor, nuevoVector)
                mSharedPreferences.edit().putString("vIsCjh1cWgoylB9", nuevoVector).apply()
            }
            if (clave == "pB0sPVxWyLotBg7") {
                // As above, but the vector goes under "pBvIcBGeJ8E1LEX" and the key is ANDROID_ID
                // rather than the user's password.
                val nuevoVector = AesCipher.generateVector()
                valorEncriptado = AesCipher.encryptWithVector(AesCipher.androidId, valor, nuevoVector)
                mSharedPreferences.edit().putString("pBvIcBGeJ8E1LEX", nuevoVector).apply()
            }
            // The vector and the value are written in separate edits, with the vector first.
            mSharedPreferences.edit().putString(clave, valorEncriptado).apply()
        }

        fun shareApp(actividad: Activity) {
            try {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                share.putExtra(Intent.EXTRA_TEXT, actividad.getString(R.string.compartir_app_mensaje) + "\n\nhttps://play.google.com/store/apps/details?id=" + actividad.packageName)
                internalNavigation = true
                externalScreenOpen = true
                actividad.startActivity(Intent.createChooser(share, actividad.getString(R.string.compartir_secure_notes)))
            } catch (e: Exception) {
                ToastUtils.showRes(R.string.operacion_no_puede_realizarse, 2)
            }
        }

        fun loadSetting(clave: String): String {
            // A missing key of any kind comes back as "dEo4eiITQ448RMZ", not null.
            var resultado = mSharedPreferences.getString(clave, "dEo4eiITQ448RMZ")
            if (clave == "tEnIavpofU3BOyy") {
                resultado = try {
                    // If decryption throws, this key reads as "0".
                    AesCipher.decrypt(AesCipher.androidId, resultado)
                } catch (e: Exception) {
                    "0"
                }
            }
            if (clave == "sScX5BsxNeYjm5w") {
                // If decryption throws, "v3IShKVmaW4e887" is returned, so a failed decryption
                // never produces "fT7I5pNgFwQEcEC" and loadUserAndWait keeps alwaysAskPassword
                // true.
                resultado = "v3IShKVmaW4e887"
                try {
                    resultado = AesCipher.decryptWithVector(contrasenaUsuario, mSharedPreferences.getString(clave, "dEo4eiITQ448RMZ"), mSharedPreferences.getString("vIsCjh1cWgoylB9", "dEo4eiITQ448RMZ"))
                } catch (e: Exception) { }
            }
            // A missing or undecryptable value yields "nJ1azHc6mZJYesE", which onCreate turns into
            // a null lockPattern.
            if (clave == "pB0sPVxWyLotBg7") {
                // This key is read again with its own default so that a missing value can be told
                // apart from a stored one before any decryption is tried.
                resultado = mSharedPreferences.getString(clave, "nJ1azHc6mZJYesE")
                if (resultado != "nJ1azHc6mZJYesE") {
                    try {
                        resultado = AesCipher.decryptWithVector(AesCipher.androidId, mSharedPreferences.getString(clave, "dEo4eiITQ448RMZ"), mSharedPreferences.getString("pBvIcBGeJ8E1LEX", "dEo4eiITQ448RMZ"))
                    } catch (e: Exception) {
                        resultado = "nJ1azHc6mZJYesE"
                    }
                }
            }
            return resultado
        }

        // Removes the categories that no note uses any more
        fun removeUnusedCategories() {
            // Runs on a background thread; failures are logged and reported but never reach the
            // caller.
            doAsync {
                try {
                    val categoriasUsadas = mutableListOf<String>()
                    baseDatos.getNotaDao().getCategorias().forEach { categoria -> categoriasUsadas.add(categoria) }
                    // Example: notes using "Trabajo", "Trabajo" and "Casa" give ["Trabajo",
                    // "Casa"]; a stored category "Viejo" would then be deleted. Names are compared
                    // exactly, with case mattering.
                    val categoriasUnicas = categoriasUsadas.asSequence().distinct().toMutableList()
                    val categoriasDeBaseDatos = mutableListOf<Categoria>()
                    baseDatos.getCategoriaDao().getAllEntries().forEach { categoria -> categoriasDeBaseDatos.add(categoria) }
                    val categoriasAEliminar = mutableListOf<Categoria>()
                    categoriasDeBaseDatos.forEach { categoria  -> if (!categoriasUnicas.contains(categoria.nombre)) categoriasAEliminar.add(categoria) }
                    baseDatos.getCategoriaDao().deleteEntries(categoriasAEliminar)
                } catch (e: Exception) {
                    AppLog.error("JSN_App", "Error al limpiar categorías no usadas")
                    Crashlytics.logException(e)
                }
            }
        }

        /**
         * Reads instancia, so it must not run before onCreate has assigned it.
         */
        fun initFingerprint() {
            fingerprintCipherReady = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    val fingerprintManager = FingerprintManagerCompat.from(instancia)
                    fingerprintHardwareDetected = fingerprintManager.isHardwareDetected
                    hasEnrolledFingerprints = fingerprintManager.hasEnrolledFingerprints()
                } catch (e: Exception) {
                    fingerprintHardwareDetected = false
                    hasEnrolledFingerprints = false
                    e.printStackTrace()
                    AppLog.warn("JSN_Huella_Digital", "Error al instanciar fingerprintManager en App.kt")
                    Crashlytics.logException(e)
                }
                AppLog.info("JSN_Huella_Digital", "Soportada:  $fingerprintHardwareDetected")
                AppLog.info("JSN_Huella_Digital", "Huellas registradas: $hasEnrolledFingerprints")
                // Example: with fingerprint hardware present, a stored "fT7I5pNgFwQEcEC" disables
                // unlocking, while a setting that was never saved returns "dEo4eiITQ448RMZ" and
                // leaves it enabled.
                fingerprintUnlockEnabled = fingerprintHardwareDetected && loadSetting("hDhbZ2AJmrppBvp") != "fT7I5pNgFwQEcEC"
                AppLog.info("JSN_Huella_Digital", "Habilitada (preferencia): $fingerprintUnlockEnabled")
            } else {
                AppLog.info("JSN_Huella_Digital", "Android "+ Build.VERSION.SDK_INT+", función no soportada")
                fingerprintHardwareDetected = false
                hasEnrolledFingerprints = false
                fingerprintUnlockEnabled = false
                fingerprintCipherReady = false
            }
            // fingerprintCipherReady was reset at the top, so every call regenerates the "SecNot"
            // key and re-creates cipherHuella.
            if (fingerprintHardwareDetected && hasEnrolledFingerprints && fingerprintUnlockEnabled && !fingerprintCipherReady &&Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // keyStore and keyGenerator are replaced each time this block runs.
                    keyStore = KeyStore.getInstance("AndroidKeyStore")
                    keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
                    keyStore.load(null)
                    // The key requires user authentication and uses AES in CBC mode with PKCS7
                    // padding; the Cipher transformation created below must match these settings.
                    keyGenerator.init(KeyGenParameterSpec.Builder("SecNot", KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build())
                    keyGenerator.generateKey()
                    cipherHuella = Cipher.getInstance("AES/CBC/PKCS7Padding")
                    // The cipher is set for encryption with the key just generated under the same
                    // "SecNot" alias.
                    cipherHuella.init(Cipher.ENCRYPT_MODE, keyStore.getKey("SecNot", null) as SecretKey)
                    fingerprintCipherReady = true
                    AppLog.info("JSN_Huella_Digital", "Objetos listos para usarse")
                } catch (e: Exception) {
                    fingerprintCipherReady = false
                    AppLog.error("JSN_Huella_Digital", "Error al configurar objetos: "+e.message)
                    e.printStackTrace()
                    Crashlytics.logException(e)
                }

            }
        }
    }

    @SuppressLint("HardwareIds")
    override fun onCreate() {
        super.onCreate()
        // Assigned first, because initFingerprint at the end of onCreate reads it.
        instancia = this
        // Must be set before any loadSetting or saveSetting call that encrypts or decrypts with
        // ANDROID_ID, such as the lock pattern read below.
        AesCipher.androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        try {
            baseDatos = Room.databaseBuilder(this, BaseDatos::class.java, "bDnB3YSVBe.jsndb").build()
            mSharedPreferences = getSharedPreferences("kPJJPo4ST1RwIF1e", Context.MODE_PRIVATE)
            // Set only when both the database and the preferences were created without an
            // exception.
            databaseReady = true
        } catch (e: Exception) {
            databaseReady = false
            AppLog.error("JSN_App", "Error al instanciar la base de datos")
            Crashlytics.logException(e)
        }
        analytics = FirebaseAnalytics.getInstance(this)
        // Blocks this thread until the account is loaded, so contrasenaUsuario is available to the
        // settings reads that follow.
        loadUserAndWait()
        // The sentinel for "no stored pattern" becomes null.
        lockPattern = loadSetting("pB0sPVxWyLotBg7").takeUnless { it == "nJ1azHc6mZJYesE" }
        // Only AppLog calls made after this line see logging switched off.
        AppLog.isLoggingEnabled = false
        analytics?.setAnalyticsCollectionEnabled(true)
        // screenCapturesAllowed is only ever raised here, never cleared.
        if (loadSetting("mCaRb21BbDjIw6b") == "v3IShKVmaW4e887") screenCapturesAllowed = true
        // Set from the stored value at startup; the billing calls below run after it is read.
        premiumUser = loadSetting("uPzib34h0Nvioix") == "v3IShKVmaW4e887"
        Crashlytics.setBool("Usuario Premium", premiumUser)

        Publicidad.incrementarInicios()
        // The billing client is initialised, then connected, then asked about the subscription, in
        // that order.
        billing.initBillingClient(this)
        billing.connectBillingClient()
        billing.checkPremiumSubscription()
        initFingerprint()
    }

    // Loads the stored user in the background and blocks until it is done
    private fun loadUserAndWait() {
        doAsync {
            try {
                // A missing config leaves the password and userId null, so userRegistered stays
                // false while userLoaded remains true.
                val cuenta = baseDatos.getConfigDao().getConfig()?.decryptData()
                // Assigned before the loadSetting call below, which uses it to decrypt
                // "sScX5BsxNeYjm5w".
                contrasenaUsuario = cuenta?.contrasena
                App.userId = cuenta?.correoElectronico
                userLoaded = true
                if (contrasenaUsuario != null && App.userId != null) userRegistered = true
                if (loadSetting("sScX5BsxNeYjm5w") == "fT7I5pNgFwQEcEC") alwaysAskPassword = false
                Crashlytics.setUserEmail(App.userId)
            } catch (e: Exception) {
                AppLog.error("JSN_App", "Error al cargar al usuario")
                Crashlytics.logException(e)
                userLoaded = false
            } finally {
                // Counting down in finally means the await below returns on the failure path as
                // well.
                initLatch.countDown()
            }
        }
        // Holds the calling thread, which is the one running onCreate, until the background block
        // finishes.
        initLatch.await()
    }

}
