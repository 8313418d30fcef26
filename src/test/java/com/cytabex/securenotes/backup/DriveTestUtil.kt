package com.cytabex.securenotes.backup

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import com.cytabex.securenotes.activities.CuentaTestUtil.siguiente
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.SignInActivity
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import localdrive.LocalDriveServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The local Drive server and the sign-in account the tests use, and the user's side of the sign-in screen. */
object DriveTestUtil {
    const val CUENTA = "ana@correo.example"
    const val CARPETA = "application/vnd.google-apps.folder"
    lateinit var drive: LocalDriveServer

    fun iniciar() {
        drive = LocalDriveServer.start()
        System.setProperty(GoogleSignIn.ACCOUNT_PROPERTY, CUENTA)
    }

    fun detener() {
        drive.stop()
        System.clearProperty(GoogleSignIn.ACCOUNT_PROPERTY)
    }

    /** The served Drive client, to look at (or seed) what the app keeps in Drive. */
    fun cliente(): Drive = Drive.Builder(NetHttpTransport(), GsonFactory(), null).setRootUrl(drive.rootUrl).setApplicationName("test").build()

    fun copias(): List<File> = cliente().files().list().setQ("name contains 'jsn'").setOrderBy("createdTime").setFields("files(*)").execute().files

    /** The sign-in screen that AuxiliarGoogleSignIn opens: it runs, and its result goes back to AuxiliarGoogleSignIn. */
    fun elegirCuenta(desde: Activity) {
        val auxiliar = siguiente(desde)
        val pedido = shadowOf(auxiliar).nextStartedActivityForResult
        val pantalla = Robolectric.buildActivity(SignInActivity::class.java, pedido.intent).setup().get()
        shadowOf(auxiliar).receiveResult(pedido.intent, shadowOf(pantalla).resultCode, shadowOf(pantalla).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun dialogoVisible(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
}
