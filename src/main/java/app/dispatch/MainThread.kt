/*
 * Builds a main-thread dispatcher on an asynchronous handler for the main looper, and
 * createHandler decides how to obtain that handler on the running API level. If building it
 * throws, mainDispatcher is null.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

@JvmField
val mainDispatcher: MainDispatcherBase? = runCatching {
    HandlerContext(
        createHandler(Looper.getMainLooper(), true)
    )
}.getOrNull()

@Volatile
private var choreographer: Choreographer? = null

// Creates an asynchronous handler when requested, falling back to reflection before API 28
fun createHandler(looper: Looper, async: Boolean): Handler {
    if (async) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        }
        val declaredConstructor: Constructor<Handler> = try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java, Handler.Callback::class.java, Boolean::class.java
            )
        } catch (e: NoSuchMethodException) {
            return Handler(looper)
        }
        // Passes a null callback and true for the async flag, matching the (Looper, Callback,
        // Boolean) constructor found above.
        return declaredConstructor.newInstance(looper, null, true)
    }
    return Handler(looper)
}
