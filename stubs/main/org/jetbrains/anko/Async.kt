// Stand-in for Anko's async helpers (org.jetbrains.anko, not served by any registry): only the
// members the app calls. doAsync runs the task on a background thread; uiThread posts to the main looper.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (error: Throwable) {
            exceptionHandler?.invoke(error) ?: throw error
        }
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.getMainLooper() == Looper.myLooper()) f(receiver) else Handler(Looper.getMainLooper()).post { f(receiver) }
    return true
}
