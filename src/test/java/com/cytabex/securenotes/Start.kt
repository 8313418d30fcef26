package com.cytabex.securenotes

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import localdrive.LocalDriveServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start under Robolectric, its host: launches the manifest's launcher activity with the
 * real Application, follows each activity it starts, and for every screen prints its visible texts
 * and writes a PNG of it under target/start/. Run by `mvn -Pstart test` (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        // Drive and the sign-in service point at this machine: the local Drive replacement and a local account.
        LocalDriveServer.start()
        System.setProperty(GoogleSignIn.ACCOUNT_PROPERTY, System.getProperty(GoogleSignIn.ACCOUNT_PROPERTY, "usuario@local.example"))
        val context = RuntimeEnvironment.getApplication()
        println("Application: ${context.javaClass.name}")
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val out = File(System.getProperty("start.dir", "target/start")).apply { mkdirs() }
        var screen = 0
        while (intent != null && screen < 10) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
            ShadowLooper.idleMainLooper()
            screen++
            val name = activity.javaClass.simpleName
            println("== Screen $screen: $name ${intent.extras?.keySet()?.associateWith { intent!!.extras!!.get(it) } ?: ""}")
            val root = activity.window.decorView
            texts(root).forEach { println("   $it") }
            val file = File(out, "%02d-%s.png".format(screen, name))
            draw(root, file)
            println("   picture: ${file.path}")
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() } ?: view.hint?.toString()?.let { "[$it]" })
        else -> emptyList()
    }

    private fun draw(root: View, file: File) {
        val width = root.width.takeIf { it > 0 } ?: 480
        val height = root.height.takeIf { it > 0 } ?: 800
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
