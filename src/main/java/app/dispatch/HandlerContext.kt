package app.dispatch

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/** The base of the dispatchers that run coroutines on a Handler's thread. */
typealias MainDispatcherBase = x5.HandlerDispatcher

/**
 * Runs coroutines on the thread of [handler]. The [immediate] one runs them at once when the caller
 * is already on that thread.
 */
@OptIn(InternalCoroutinesApi::class)
class HandlerContext private constructor(
    private val handler: Handler,
    private val name: String?,
    private val invokeImmediately: Boolean
) : MainDispatcherBase(null) {
    constructor(handler: Handler, name: String? = null) : this(handler, name, false)

    override val immediate: HandlerContext =
        if (invokeImmediately) this else HandlerContext(handler, name, true)

    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val resume = Runnable { continuation.resume(Unit) }
        handler.postDelayed(resume, timeMillis)
        continuation.invokeOnCancellation { handler.removeCallbacks(resume) }
    }

    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
        handler.postDelayed(block, timeMillis)
        return DisposableHandle { handler.removeCallbacks(block) }
    }

    override fun toString(): String = name ?: handler.toString()
}
