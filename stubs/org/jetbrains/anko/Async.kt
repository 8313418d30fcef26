// Small replacement for the members of Anko this app calls: doAsync, uiThread and Context.runOnUiThread.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** The receiver of a [doAsync] task: a weak reference to the object that started it. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private val backgroundExecutor: ExecutorService by lazy {
    Executors.newCachedThreadPool { task -> Thread(task, "anko-async").apply { isDaemon = true } }
}

/**
 * Runs [task] on a background thread. A failure goes to [exceptionHandler] when one is given;
 * otherwise it is printed and kept in the returned Future.
 */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            if (exceptionHandler != null) return@submit exceptionHandler(t)
            t.printStackTrace()
            throw t
        }
    }
}

/**
 * Runs [f] on the main thread with the object that started the task, if it is still referenced;
 * returns false (and runs nothing) once it is gone.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() === Looper.getMainLooper()) f(ref) else mainHandler.post { f(ref) }
    return true
}

/** Runs [f] now on the main thread, or posts it there from any other thread. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() === Looper.getMainLooper()) f() else mainHandler.post { f() }
}
